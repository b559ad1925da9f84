package com.ralsato.recipes.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Static helpers that turn images into drawables of a given size, and fetch images by URL.
 */
public class ImageUtils {

	/**
	 * The resource as a Drawable with bounds of w x h, ready for setCompoundDrawables.
	 */
	public static Drawable CropImage(Context context, int resId, int w, int h) {
		Drawable drawable = context.getResources().getDrawable(resId);
		drawable.setBounds(0, 0, w, h);
		return drawable;
	}

	/**
	 * The bitmap scaled to cover w x h, its centre cut out at w x h, as a Drawable with those
	 * bounds.
	 */
	public static Drawable CropImage(Context context, Bitmap bitmap, int w, int h) {
		float scale = Math.max((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
		// Math.max stops rounding from giving a side below w or h, so the crop stays inside the
		// scaled bitmap.
		int scaledWidth = Math.max(w, Math.round(bitmap.getWidth() * scale));
		int scaledHeight = Math.max(h, Math.round(bitmap.getHeight() * scale));
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
		// The offsets centre the crop: a 400 x 200 bitmap into 100 x 100 scales by 0.5 to 200 x
		// 100 and is cut from x = 50.
		Bitmap cropped = Bitmap.createBitmap(scaled, (scaledWidth - w) / 2, (scaledHeight - h) / 2, w, h);
		BitmapDrawable drawable = new BitmapDrawable(context.getResources(), cropped);
		drawable.setBounds(0, 0, w, h);
		return drawable;
	}

	/**
	 * Downloads the image at the url; null when the bytes are not an image.
	 */
	public static Bitmap GetDrawable(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setDoInput(true);
		connection.connect();
		InputStream input = connection.getInputStream();
		try {
			return BitmapFactory.decodeStream(input);
		} finally {
			// The stream is closed and the connection released even when decoding throws.
			input.close();
			connection.disconnect();
		}
	}
}
