/*
 * Fetches the ad list from the service in the background, builds one IAd per entry, and rotates
 * those ads inside one container. doInBackground reads the JSON from the disk cache or the network
 * and picks a class for each entry by its Type. onPostExecute destroys the previous set, sorts the
 * new one by priority, configures each ad with this object as its listener, and starts the
 * rotation at index 0. ShowNextAdRunnable advances currentAd cyclically after the current ad's
 * showFor seconds. Ad callbacks either reveal the current ad or push the next rotation step back.
 */
package ads;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.ralsato.recipes.R;
import com.ralsato.recipes.utils.BaseDiskCache;
import com.ralsato.recipes.utils.DeviceUtils;
import com.ralsato.recipes.utils.oAuthSigning;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONObject;

public class AdsManager extends AsyncTask<Integer,Void,ArrayList<IAd>> implements IAd.IAdListener
{
	private List<IAd> adsToShow;
	private int currentAd;
	private ShowNextAdRunnable runnable = new ShowNextAdRunnable();
	private Handler handler;
	private Activity activity;
	private ViewGroup parent;
	protected AdManagerListener mListener = null;
	BaseDiskCache diskCache;
	
	String urlStr;
	
	public AdsManager(Activity a,String uniqueId, View _parent)
	{
		handler = new Handler();
		activity = a;
		parent = (ViewGroup)_parent;
		diskCache = new BaseDiskCache(activity); 
		// With a unique id the URL asks for that recipe's ads; otherwise the general displayads
		// endpoint is used.
		if(uniqueId!=null && !uniqueId.isEmpty())
			urlStr = activity.getResources().getString(R.string.base_service_url)+"/advertiserservice/json/displayads/RecipeUniqueId/"+uniqueId;
		else
			urlStr = activity.getResources().getString(R.string.base_service_url)+"/advertiserservice/json/displayads";
	}

	public void setListener(AdManagerListener listener){mListener = listener;}
	
	/**
	 * Destroys every ad from the previous run and empties the list, then resets the rotation to
	 * the first ad and drops any pending step.
	 */
	private void init()
	{
		if(adsToShow !=null)
		{
			for (IAd ad : adsToShow)
			{
				ad.destroy();
			}
			adsToShow.clear();
		}
		handler.removeCallbacks(runnable);
		currentAd = 0;
		handler.removeCallbacks(runnable);
	}
	protected InputStream getData(Integer... params) throws Exception
	{
	    String uri = urlStr;

		InputStream instream = null;
		boolean loadFromNet = true;
		if(DeviceUtils.checkExternalStorageEnabled())
		{
			// The cache key is the URL hash, so any cached response is reused with no expiry and
			// the network is skipped; error replies are not kept.
			boolean exists = diskCache.exists(String.valueOf(uri.hashCode()));
			if(exists)
			{
				instream = diskCache.getInputStream(String.valueOf(uri.hashCode()));
				loadFromNet = false;
			}
		}
		if(loadFromNet)
		{
			HttpClient client = DeviceUtils.getHttpClientWithTimeOut();
			// Only the request URI is signed; the cache key hashes the unsigned URL, so the key
			// stays the same from one request to the next.
			HttpGet request = new HttpGet(new URI(oAuthSigning.signGetRequest(activity,uri)));
			request.addHeader("Accept-Encoding","gzip");
			HttpResponse response = client.execute(request);
			instream = response.getEntity().getContent(); 
			Header contentEncoding = response.getFirstHeader("Content-Encoding");
			// A gzip body is wrapped before it is stored, so the cache holds decompressed text and
			// a cached read needs no gzip handling.
			if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip"))
			{
				instream = new GZIPInputStream(instream);
				// After storing, the stream is reread from the cache file instead of from the
				// network response.
				if(DeviceUtils.checkExternalStorageEnabled() && response.getStatusLine().getStatusCode()==200)
				{
					diskCache.store(String.valueOf(uri.hashCode()),instream);
					instream = diskCache.getInputStream(String.valueOf(uri.hashCode()));
				}
			}
			else
			{
				if(DeviceUtils.checkExternalStorageEnabled() && response.getStatusLine().getStatusCode()==200)
				{
					diskCache.store(String.valueOf(uri.hashCode()),instream);
					instream = diskCache.getInputStream(String.valueOf(uri.hashCode()));
				}
			}
		}
		return instream;
	}
	
	@Override
	protected ArrayList<IAd> doInBackground(Integer... params)
	{
		ArrayList<IAd> iAds = null;
		
		try 
		{		
			StringBuilder json = new StringBuilder();
			BufferedReader reader = new BufferedReader(new InputStreamReader(getData(params)));
			for(String line= reader.readLine();line!=null; line = reader.readLine()){
		        json.append(line);
		    }
			reader.close();
			String responseString = json.toString();
			// Error code 100 returns null, which onPostExecute treats as an invalid list and
			// leaves the current ads in place; the reply is dropped from the cache so the next run
			// asks again.
			if(responseString.contains("\"ErrorCode\":100"))
			{
				diskCache.invalidate(String.valueOf(urlStr.hashCode()));
				return iAds;
			}
			else
			{
				JSONObject jsonObj = new JSONObject(responseString);
				if(jsonObj.getJSONArray("Value")!=null)
				{
					JSONArray iAdArray = jsonObj.getJSONArray("Value");
					iAds = new ArrayList<IAd>();
					// Type matching is exact and case-sensitive: "Admob", "InHouse" or "inMobi".
					for(int i=0;i<iAdArray.length();i++)
					{
						JSONObject adJson = iAdArray.getJSONObject(i);
						String type = adJson.getString("Type");
						IAd anAd = null;
						if(type.equals("Admob"))
						{
							anAd = new AdMobAd();							
						}
						else if(type.equals("InHouse"))
						{
							anAd = new InHouseAd();							
						}
						else if(type.equals("inMobi"))
						{
							anAd = new InMobiAd();
						}
						anAd.type = adJson.getString("Type");
						anAd.priority = adJson.getInt("Priority"); 
						anAd.refreshIn = adJson.getInt("RefreshInSeconds"); 
						anAd.showFor = adJson.getInt("ShowForSeconds");
						anAd.accountId = adJson.optString("AccountId");
						anAd.interstitialAccountId = adJson.optString("InterstitialAccountId");
						if(anAd instanceof InHouseAd)
						{
							InHouseAd inhouseAd = (InHouseAd)anAd;
							// In-house ads take their click target from Website and their image
							// from the second ImageUrls entry (index 1). Both values are
							// URL-decoded.
							inhouseAd.onClickUrl = URLDecoder.decode(adJson.getString("Website"));
							JSONArray imageUrls = adJson.getJSONArray("ImageUrls");
							inhouseAd.url = URLDecoder.decode(imageUrls.getJSONObject(1).getString("Url"));
						}
						if(anAd instanceof AdMobAd)
						{
							AdMobAd adMobAd = (AdMobAd)anAd;
							adMobAd.interstitialAccountId = adJson.optString("InterstitialAccountId");
						}
						iAds.add(anAd);
					}
				}
			}
		} 
		catch (Exception e) 
		{
			// A failure partway through the list returns the ads built so far; a failure before
			// the list exists returns null.
			Log.e("Ads", "Exception on loading Ads",e);
		}
		return iAds;
	}
	
	@Override
	protected void onPostExecute(ArrayList<IAd> ads) 
	{
		// init destroys and clears the previous ads here, before the new list is checked for null.
		init();
		adsToShow = ads;
		if(adsToShow!=null)
		{
			// Sorts in ascending order, so the lowest Priority is shown first; for example,
			// priorities 3, 1, 2 become 1, 2, 3.
			Collections.sort(adsToShow, new Comparator<IAd>() {

				@Override
				public int compare(IAd lhs, IAd rhs) 
				{
					return lhs.priority-rhs.priority;
				}
			});
			for (IAd ad : adsToShow)
			{
				ad.configure(activity,this,parent);
			}
			handler.removeCallbacks(runnable);
			if(!adsToShow.isEmpty())
			{
				// showAds refreshes ad 0 and schedules the rotation, then showOnlyAd(0) hides
				// every other ad that already has a view.
				showAds();
				showOnlyAd(0);
			}
			// The listener receives one valid result at most, because it is cleared after the
			// first call.
			if(mListener!=null)
			{
				mListener.onTaskResult(ads);
				mListener = null;
			}
		}
		else
		{
			Log.i("Ads", "Invalid list of Ads");
		}
		
	}
	
	/**
	 * Stops the rotation and destroys every ad but keeps the list; a later onPostExecute would
	 * call destroy on them again through init.
	 */
	public void cleanup()
	{
		handler.removeCallbacks(runnable);
		if(adsToShow!=null)
		{
			for (IAd ad : adsToShow) 
			{
				ad.destroy();
			}
		}
	}
	
	/**
	 * Refreshes only the current ad, stops the rest, and schedules the next turn; showFor 20 posts
	 * the next step 20000 ms later. Removing callbacks first keeps at most one step pending.
	 */
	private void showAds()
	{
		handler.removeCallbacks(runnable);
		adsToShow.get(currentAd).refresh();
		for(int i=0;i<adsToShow.size();i++)
		{
			if(i!=currentAd)
			{
				adsToShow.get(i).stop();
			}
		}
		handler.postDelayed(runnable, adsToShow.get(currentAd).showFor*1000);
	}
	
	private class ShowNextAdRunnable implements Runnable
	{
		@Override
		public void run()
		{			
			// Wraps around, so with 3 ads the index runs 0, 1, 2, 0.
			currentAd++;
			if(currentAd>=adsToShow.size())
				currentAd = 0;
			showAds();
		}
	}

	/**
	 * Only the ad at currentAd is revealed, and a late load from an ad whose turn has passed is
	 * ignored. equals is the default identity comparison, since no ad class overrides it.
	 */
	@Override
	public void onAdReady(IAd ad)
	{
		for(int i=0;i<adsToShow.size();i++)
		{
			if(adsToShow.get(i).equals(ad) && i==currentAd)
			{
				showOnlyAd(i);
				break;
			}
		}
	}

	@Override
	public void onAdFailed(IAd ad) 
	{
		for(int i=0;i<adsToShow.size();i++)
		{
			if(adsToShow.get(i).equals(ad))
			{
				if(i==currentAd)
				{
					handler.removeCallbacks(runnable);
					// The next ad is asked for after the failed ad's refreshIn seconds, so failures
					// do not repeat requests without pause.
					handler.postDelayed(runnable, ad.refreshIn*1000);
				}
			}
		}		
	}
	
	/**
	 * Shows the ad at pos, then hides and stops all the others, skipping ads that have no view
	 * yet. Each ad view's own parent is toggled too unless that parent is the shared container, so
	 * the AdMob and InMobi holder layouts follow their ad.
	 */
	private void showOnlyAd(int pos)
	{
		if(adsToShow!=null)
		{
			for(int i=0;i<adsToShow.size();i++)
			{
				View adView = adsToShow.get(i).adView;
				if(adView!=null)
				{
					if(pos==i)
					{
						if(adView!=null)
						{
							View p = (View)adView.getParent(); 
							if(p!=null && !parent.equals(p) )
							{
								p.setVisibility(View.VISIBLE);
							}
							adView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						adView.setVisibility(View.GONE);
						if(!adView.getParent().equals(parent))
							((ViewGroup)adView.getParent()).setVisibility(View.GONE);
						adsToShow.get(i).stop();
					}
				}
			}
		}
	}

	/**
	 * Receives the ad list once, after the first non-null load.
	 */
	public static interface AdManagerListener 
	{
		public void onTaskResult(Object taskResult);
	}
}
