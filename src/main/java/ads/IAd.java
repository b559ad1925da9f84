/*
 * Common base for every ad network wrapper. AdsManager fills its public fields from the service
 * JSON and calls its lifecycle methods. refreshIn and showFor are in seconds, and a lower priority
 * is shown earlier.
 */
package ads;

import android.app.Activity;
import android.view.View;

public abstract class IAd 
{	
	public String accountId;
	public String type;
	public int priority;
	public int refreshIn;
	public int showFor;
	public View adView;	
	public String interstitialAccountId;
	
	public abstract void configure(Activity activity, IAdListener listener,View parent);
	public abstract void refresh();
	public abstract void stop();
	public abstract void destroy();
	
	public static interface IAdListener
	{
		public void onAdReady(IAd ad);
		public void onAdFailed(IAd ad);
	}
}
