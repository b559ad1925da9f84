package com.loopj.android.image;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Replacement for loopj's android-smart-image-view, which cannot be had here: an ImageView that
 * loads an image from a url on a background thread and then shows it.
 */
public class SmartImageView extends ImageView
{
	public SmartImageView(Context context)
	{
		super(context);
	}

	public SmartImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public SmartImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public void setImageUrl(String url, SmartImageTask.OnCompleteListener completeListener)
	{
		// Thread per call; loopj uses a pool.
		new Thread(new SmartImageTask(this, url, completeListener)).start();
	}
}
