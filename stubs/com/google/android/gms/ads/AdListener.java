package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK, which cannot be had here: the callbacks the app
 * overrides, all empty by default.
 */
public abstract class AdListener
{
	public void onAdLoaded()
	{
	}

	public void onAdFailedToLoad(int errorCode)
	{
	}

	public void onAdClosed()
	{
	}
}
