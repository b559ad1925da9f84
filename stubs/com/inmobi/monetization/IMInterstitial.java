package com.inmobi.monetization;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the InMobi SDK, which cannot be had here: serves no ads; loadInterstitial becomes
 * READY and reports onInterstitialLoaded, and show reports the screen shown and then dismissed,
 * each later on the main looper.
 */
public class IMInterstitial
{
	private Handler handler = new Handler(Looper.getMainLooper());
	private IMInterstitialListener interstitialListener;
	private State state = State.INIT;

	public IMInterstitial(Activity activity, String appId)
	{
	}

	public void setIMInterstitialListener(IMInterstitialListener listener)
	{
		interstitialListener = listener;
	}

	public State getState()
	{
		return state;
	}

	/**
	 * Never fails; InMobi can report onInterstitialFailed instead of becoming READY.
	 */
	public void loadInterstitial()
	{
		state = State.LOADING;
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				state = State.READY;
				if(interstitialListener!=null)
					interstitialListener.onInterstitialLoaded(IMInterstitial.this);
			}
		});
	}

	public void show()
	{
		state = State.ACTIVE;
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				if(interstitialListener!=null)
					interstitialListener.onShowInterstitialScreen(IMInterstitial.this);
			}
		});
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				state = State.INIT;
				if(interstitialListener!=null)
					interstitialListener.onDismissInterstitialScreen(IMInterstitial.this);
			}
		});
	}

	public static enum State
	{
		INIT, LOADING, READY, ACTIVE
	}
}
