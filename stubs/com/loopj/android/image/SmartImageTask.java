package com.loopj.android.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Replacement for loopj's android-smart-image-view, which cannot be had here: reads the url's
 * bytes, decodes them into a bitmap and, on the main thread, sets it on the view and then calls
 * onComplete. As in loopj's view, onComplete is called even when the image could not be loaded.
 */
public class SmartImageTask implements Runnable
{
	private ImageView view;
	private String url;
	private OnCompleteListener completeListener;

	public SmartImageTask(ImageView view, String url, OnCompleteListener completeListener)
	{
		this.view = view;
		this.url = url;
		this.completeListener = completeListener;
	}

	@Override
	public void run()
	{
		Bitmap bitmap = null;
		try
		{
			// Fetches every time; loopj's WebImage caches images in memory and on disk.
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(10000);
			InputStream in = connection.getInputStream();
			try
			{
				bitmap = BitmapFactory.decodeStream(in);
			}
			finally
			{
				in.close();
				connection.disconnect();
			}
		}
		catch (Exception e)
		{
			Log.e("SmartImageTask", "Could not load image " + url, e);
		}
		final Bitmap result = bitmap;
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				if(result!=null)
					view.setImageBitmap(result);
				if(completeListener!=null)
					completeListener.onComplete();
			}
		});
	}

	public static abstract class OnCompleteListener
	{
		public abstract void onComplete();
	}
}
