package com.inmobi.monetization;

import java.util.Map;

/**
 * Stand-in for the InMobi SDK, which cannot be had here: the interstitial callbacks the app
 * implements.
 */
public interface IMInterstitialListener
{
	public void onInterstitialLoaded(IMInterstitial ad);
	public void onInterstitialFailed(IMInterstitial ad, IMErrorCode errorCode);
	public void onInterstitialInteraction(IMInterstitial ad, Map<String, String> params);
	public void onShowInterstitialScreen(IMInterstitial ad);
	public void onDismissInterstitialScreen(IMInterstitial ad);
	public void onLeaveApplication(IMInterstitial ad);
}
