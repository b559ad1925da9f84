package com.ralsato.recipes.utils;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Static helpers; none of them keeps state between calls.
 */
public class ControlUtils {
	/**
	 * Get remote image from the Internet
	 * @param imageUri
	 * @return bitmap image, or null if it could not be loaded
	 */
	public static Bitmap fetchImage(Uri imageUri) {
		Bitmap recipeImage = null;
		
		try {
			// Any failure, including a malformed URI or a network error, is caught below and turns
			// into a null return.
			HttpURLConnection connection=(HttpURLConnection)new URL(imageUri.toString()).openConnection();
			connection.setDoInput(true);
			
			connection.connect();
			
			InputStream input = connection.getInputStream();
			// decodeStream also returns null when the bytes are not a decodable image.
			recipeImage =BitmapFactory.decodeStream(input);
			input.close();
			connection.disconnect();
		} catch(Exception exception){
			Log.d("RemoteImageHandler", "fetchImage passed invalid URL: " +imageUri.toString());
		}
		return recipeImage;
	}
	
	public static void hideProgressbar(ProgressDialog myProgressDialog){
		if(myProgressDialog != null) {
		    // Errors from dismiss are swallowed on purpose so hiding a dialog can never throw to
		    // the caller.
		    try {
		    	myProgressDialog.dismiss();
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Hide image view and set its size to zero
	 * @param thumbnail
	 */
	public static void hideAndSetZeroSize(ImageView thumbnail){
		thumbnail.setVisibility(View.INVISIBLE);
		// Only the existing params object is changed; nothing here calls requestLayout, so the
		// zero size shows on the next layout pass.
		ViewGroup.LayoutParams params = thumbnail.getLayoutParams();
		params.height = 0;
		params.width = 0;
		
	}
}
