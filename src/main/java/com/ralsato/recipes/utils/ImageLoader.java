package com.ralsato.recipes.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads images by url into ImageViews off the UI thread, through a memory cache shared by all
 * loaders and a file cache.
 */
public class ImageLoader {

	/**
	 * The budget is an eighth of the heap limit, in bytes: a 64 MB limit allows 8 MB of bitmaps.
	 */
	private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			// Counts the bytes of pixel data, so a 100 x 100 ARGB_8888 bitmap counts 40000.
			return bitmap.getRowBytes() * bitmap.getHeight();
		}
	};

	private BaseDiskCache fileCache;

	public ImageLoader(Context context) {
		fileCache = new BaseDiskCache(context, "images");
	}

	public void DisplayImage(String url, Activity activity, ImageView imageView, int w, int h) {
		DisplayImage(url, activity, imageView, 0, w, h);
	}

	/**
	 * Shows the default resource (when not 0) until the image at url, scaled to about w x h, is
	 * loaded, and keeps it when loading fails. A result is dropped when the view's tag names
	 * another url by the time it arrives.
	 */
	public void DisplayImage(final String url, final Activity activity, final ImageView imageView,
			final int defaultResId, final int w, final int h) {
		// The key is the url alone, so a bitmap decoded for one w x h is reused for any other
		// size.
		Bitmap cached = memoryCache.get(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		if (defaultResId != 0) {
			imageView.setImageResource(defaultResId);
		}
		AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			public void run() {
				final Bitmap bitmap = getBitmap(url, w, h);
				// A failed load is not cached, so the next call for the url tries again.
				if (bitmap != null) {
					memoryCache.put(url, bitmap);
				}
				activity.runOnUiThread(new Runnable() {
					public void run() {
						Object tag = imageView.getTag();
						// A null tag means the caller does not track reuse of the view, so the
						// result is always shown.
						if (tag != null && !url.equals(tag)) {
							return;
						}
						if (bitmap != null) {
							imageView.setImageBitmap(bitmap);
						} else if (defaultResId != 0) {
							imageView.setImageResource(defaultResId);
						}
					}
				});
			}
		});
	}

	public void clearCache() {
		memoryCache.evictAll();
		fileCache.clear();
	}

	/**
	 * The image from the file cache, downloaded into it first when missing; null on failure.
	 */
	private Bitmap getBitmap(String url, int w, int h) {
		// The key is the url's hash in decimal, which may start with a minus sign.
		String key = String.valueOf(url.hashCode());
		try {
			if (!fileCache.exists(key)) {
				HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
				connection.setDoInput(true);
				connection.connect();
				// store closes the stream and logs its own failures; a failed store then makes
				// decodeFile return null.
				fileCache.store(key, connection.getInputStream());
				connection.disconnect();
			}
			Bitmap bitmap = decodeFile(fileCache.getFile(key), w, h);
			if (bitmap == null) {
				// Not an image: drop the file so the next request downloads again.
				fileCache.invalidate(key);
			}
			return bitmap;
		} catch (Exception e) {
			Log.d("ImageLoader", "Could not load " + url, e);
			return null;
		}
	}

	/**
	 * Decodes the file with the largest power-of-two subsampling that keeps it at least w x h.
	 */
	private static Bitmap decodeFile(File file, int w, int h) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), bounds);
		int sampleSize = 1;
		// For a 1000 x 800 file and w = h = 200, 4 gives 250 x 200 and 8 would give 125 x 100, so
		// 4 is used. A w or h of 0 keeps the full size.
		while (w > 0 && h > 0 && bounds.outWidth / (sampleSize * 2) >= w
				&& bounds.outHeight / (sampleSize * 2) >= h) {
			sampleSize *= 2;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(file.getPath(), options);
	}
}
