package com.inmobi.commons;

import android.content.Context;

/**
 * Stand-in for the InMobi SDK, which cannot be had here: serves no ads, so there is nothing to
 * initialize.
 */
public final class InMobi
{
	private InMobi()
	{
	}

	public static void initialize(Context context, String appId)
	{
	}
}
