package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK, which cannot be had here: an empty request, since no ads
 * are served.
 */
public final class AdRequest
{
	private AdRequest()
	{
	}

	public static final class Builder
	{
		public AdRequest build()
		{
			return new AdRequest();
		}
	}
}
