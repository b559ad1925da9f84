/*
 * Wraps an AdMob banner as an IAd. configure builds one AdView inside the admobContainer child of
 * the given view and forwards load results to the listener. refresh requests a new ad. Each
 * successful load shows the outer container and schedules another refresh after refreshIn seconds,
 * so the banner keeps reloading itself until stop or destroy removes the pending callback.
 * configure must run before stop or destroy, since both use the handler it creates.
 */
package ads;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.ralsato.recipes.R;

public class AdMobAd extends IAd
{
	private Handler handler;
	private RefreshRunnable runnable = new RefreshRunnable();
	private ViewGroup adsContainer;
	
	public void configure(final Activity activity,final IAdListener listener,View v)
	{		
		ViewGroup parent = (ViewGroup) ((ViewGroup)v).findViewById(R.id.admobContainer);
		adsContainer = (ViewGroup)v;
		// The view and listener are built only once, but adsContainer is replaced on every call.
		if(adView==null)
		{
			handler = new Handler();			
			adView = new AdView(activity);
			((AdView)adView).setAdUnitId(accountId);
			((AdView)adView).setAdSize(AdSize.BANNER);
								
			((AdView)adView).setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() 
				{
					adsContainer.setVisibility(View.VISIBLE);
					listener.onAdReady(AdMobAd.this);					
					// refreshIn is in seconds, so a value of 30 posts the reload 30000 ms later.
					// Every load schedules the next one, which forms the refresh loop.
					handler.postDelayed(runnable, refreshIn*1000);
				}
				
				@Override
				public void onAdFailedToLoad(int errorcode)
				{
					listener.onAdFailed(AdMobAd.this);
				}
			});
			parent.addView(adView);
		}				
	}
	
	public void refresh()
	{
		if(adView!=null)
			((AdView)adView).loadAd(new AdRequest.Builder().build());
	}
	
	public void stop()
	{
		handler.removeCallbacks(runnable);
	}
	
	public void destroy()
	{
		// Removing all children of the banner's parent clears the whole admobContainer. Any
		// exception is swallowed, so the pending refresh below is still removed.
		try {
			if(adView!=null)
			{
				((AdView)adView).destroy();
				((ViewGroup)adView.getParent()).removeAllViews();
				// Clearing adView lets a later configure build a fresh banner, and it turns
				// refresh into a no-op.
				adView = null;
			}
		}catch(Throwable t){}
		handler.removeCallbacks(runnable);
	}
	
	private class RefreshRunnable implements Runnable
	{
		public void run() 
		{
			AdMobAd.this.refresh();				
		}				
	}
	
}
