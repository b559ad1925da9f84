/*
 * Shows an image ad from the app's own list in a view that already exists in the layout. configure
 * finds the inhouse view inside the given container and makes a click open onClickUrl in
 * WebViewActivity. refresh loads url into that view as a SmartImageView, and on completion it
 * shows the container and view and reports the ad ready. It never reports failure, and stop and
 * destroy do nothing, so the rotation moves on only through the manager's timer.
 */
package ads;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.loopj.android.image.SmartImageTask;
import com.loopj.android.image.SmartImageView;
import com.ralsato.recipes.R;
import com.ralsato.recipes.WebViewActivity;

public class InHouseAd extends IAd
{
	private IAdListener listener;
	private ViewGroup adContainer;
	public String url;
	public String onClickUrl;
	
	@Override
	public void configure(final Activity activity,IAdListener listener,View v)
	{
		if(adView==null)
		{	
			ViewGroup parent = ((ViewGroup)v); 
			adView = parent.findViewById(R.id.inhouse);
			this.listener = listener;
			adContainer = (ViewGroup)v;
			adView.setOnClickListener(new View.OnClickListener()
			{				
				@Override
				public void onClick(View arg0) 
				{
					Intent browser = new Intent(activity,WebViewActivity.class);
					browser.putExtra("Url",onClickUrl);
					activity.startActivity(browser);
				}
			});
		}
	}

	/**
	 * Must follow configure, since it uses the view, container and listener set there.
	 */
	@Override
	public void refresh()
	{
		((SmartImageView)adView).setImageUrl(url,new SmartImageTask.OnCompleteListener() {
			
			@Override
			public void onComplete()
			{
				adContainer.setVisibility(View.VISIBLE);
				listener.onAdReady(InHouseAd.this);
				adView.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void stop()
	{
		
	}

	@Override
	public void destroy()
	{
		
	}
	
}
