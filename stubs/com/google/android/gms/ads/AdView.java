package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/**
 * Stand-in for the Google Mobile Ads SDK, which cannot be had here: serves no ads; the banner is
 * an empty view, and each loadAd reports onAdLoaded later on the main looper.
 */
public class AdView extends FrameLayout
{
	private Handler handler = new Handler(Looper.getMainLooper());
	private AdListener adListener;
	private Runnable loaded = new Runnable()
	{
		@Override
		public void run()
		{
			if(adListener!=null)
				adListener.onAdLoaded();
		}
	};

	public AdView(Context context)
	{
		super(context);
	}

	public void setAdUnitId(String adUnitId)
	{
	}

	public void setAdSize(AdSize adSize)
	{
	}

	public void setAdListener(AdListener listener)
	{
		adListener = listener;
	}

	/**
	 * Never fails here; the SDK can report onAdFailedToLoad.
	 */
	public void loadAd(AdRequest request)
	{
		handler.post(loaded);
	}

	/**
	 * Drops a load report still waiting on the main looper.
	 */
	public void destroy()
	{
		handler.removeCallbacks(loaded);
	}
}
