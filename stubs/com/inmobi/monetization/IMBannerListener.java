package com.inmobi.monetization;

import java.util.Map;

/**
 * Stand-in for the InMobi SDK, which cannot be had here: the banner callbacks the app implements.
 */
public interface IMBannerListener
{
	public void onBannerRequestSucceeded(IMBanner banner);
	public void onBannerRequestFailed(IMBanner banner, IMErrorCode errorCode);
	public void onBannerInteraction(IMBanner banner, Map<String, String> params);
	public void onShowBannerScreen(IMBanner banner);
	public void onDismissBannerScreen(IMBanner banner);
	public void onLeaveApplication(IMBanner banner);
}
