/*
 * Wraps an InMobi 320x50 banner. configure initializes the SDK with accountId, creates the banner,
 * adds it centered in the inmobiContainer child of the given view, and forwards request success
 * and failure to the listener. refresh sets the banner's refresh interval to refreshIn and loads
 * it. stop sets the interval to -1 and halts loading, and destroy stops the banner, empties its
 * parent and drops the view.
 */
package ads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.inmobi.commons.InMobi;
import com.inmobi.monetization.IMBanner;
import com.inmobi.monetization.IMBannerListener;
import com.inmobi.monetization.IMErrorCode;
import com.ralsato.recipes.R;

import java.util.Map;

public class InMobiAd extends IAd
{
	private IAdListener listener;
	private ViewGroup adContainer;
	
	@Override
	public void configure(Activity activity,IAdListener listener,View v) 
	{
		if(adView==null)
		{	
			InMobi.initialize(activity,accountId);
			adView =  new IMBanner(activity, accountId, IMBanner.INMOBI_AD_UNIT_320X50);			
			this.listener = listener;
			
			// Converts dp to pixels with rounding; at density 2.0 the width is (int)640.5 = 640
			// and the height is (int)100.5 = 100.
			float scale = activity.getResources().getDisplayMetrics().density;
			int width = (int)(320 * scale +0.5f);
			int height = (int)(50 * scale +0.5f);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			
			((ViewGroup)v.findViewById(R.id.inmobiContainer)).addView(adView,layoutParams);
			((IMBanner)adView).setRefreshInterval(refreshIn);
			adContainer = (ViewGroup) v;

			((IMBanner)adView).setIMBannerListener(new IMBannerListener() {

				@Override
				public void onShowBannerScreen(IMBanner banner) 
				{
					adContainer.setVisibility(View.VISIBLE);					
				}
				
				@Override
				public void onLeaveApplication(IMBanner banner) {}
				
				@Override
				public void onDismissBannerScreen(IMBanner banner) {}
				
				@Override
				public void onBannerRequestFailed(IMBanner banner, IMErrorCode errorCode) 
				{
					listener.onAdFailed(InMobiAd.this);
				}
				
				@Override
				public void onBannerRequestSucceeded(IMBanner banner)
				{	
					// Success reports the ad ready and shows the shared container; AdsManager then
					// decides whether this banner stays visible.
					InMobiAd.this.listener.onAdReady(InMobiAd.this);
					adContainer.setVisibility(View.VISIBLE);
				}
				
				@Override
				public void onBannerInteraction(IMBanner banner,Map<String, String> params) {}
			});
		}
		
	}

	@Override
	public void refresh() 
	{
		((IMBanner)adView).setRefreshInterval(refreshIn);
		((IMBanner)adView).loadBanner();
	}

	/**
	 * The interval is set to -1 before loading stops, which replaces the refreshIn value that
	 * refresh set.
	 */
	@Override
	public void stop()
	{
		((IMBanner)adView).setRefreshInterval(-1);
		((IMBanner)adView).stopLoading();
	}

	@Override
	public void destroy()
	{
		try {
			if(adView!=null)
			{
				stop();
				((ViewGroup)adView.getParent()).removeAllViews();
				// Clearing adView lets a later configure build a new banner; refresh and stop must
				// not run after this, because they cast the now-null view.
				adView = null;
			}
		}catch(Throwable t){}
	}

}
