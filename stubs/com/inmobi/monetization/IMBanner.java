package com.inmobi.monetization;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/**
 * Stand-in for the InMobi SDK, which cannot be had here: serves no ads; the banner is an empty
 * view, and each loadBanner reports onBannerRequestSucceeded later on the main looper. It does not
 * reload by itself.
 */
public class IMBanner extends FrameLayout
{
	public static final int INMOBI_AD_UNIT_320X50 = 15;

	private Handler handler = new Handler(Looper.getMainLooper());
	private IMBannerListener bannerListener;
	private Runnable succeeded = new Runnable()
	{
		@Override
		public void run()
		{
			if(bannerListener!=null)
				bannerListener.onBannerRequestSucceeded(IMBanner.this);
		}
	};

	public IMBanner(Activity activity, String appId, int adSize)
	{
		super(activity);
	}

	public void setIMBannerListener(IMBannerListener listener)
	{
		bannerListener = listener;
	}

	public void setRefreshInterval(int interval)
	{
	}

	/**
	 * Never fails; InMobi can report onBannerRequestFailed instead.
	 */
	public void loadBanner()
	{
		handler.post(succeeded);
	}

	/**
	 * Drops a load report still waiting on the main looper.
	 */
	public void stopLoading()
	{
		handler.removeCallbacks(succeeded);
	}
}
