package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Google Mobile Ads SDK, which cannot be had here: serves no ads; loadAd reports
 * onAdLoaded and show reports onAdClosed, each later on the main looper.
 */
public class InterstitialAd
{
	private Handler handler = new Handler(Looper.getMainLooper());
	private AdListener adListener;

	public InterstitialAd(Context context)
	{
	}

	public void setAdUnitId(String adUnitId)
	{
	}

	public void setAdListener(AdListener listener)
	{
		adListener = listener;
	}

	public void loadAd(AdRequest request)
	{
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				if(adListener!=null)
					adListener.onAdLoaded();
			}
		});
	}

	/**
	 * Closes even unloaded; the SDK then shows nothing.
	 */
	public void show()
	{
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				if(adListener!=null)
					adListener.onAdClosed();
			}
		});
	}
}
