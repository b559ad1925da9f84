package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK, which cannot be had here: only the BANNER size the app
 * asks for; no ads are served.
 */
public final class AdSize
{
	public static final AdSize BANNER = new AdSize();

	private AdSize()
	{
	}
}
