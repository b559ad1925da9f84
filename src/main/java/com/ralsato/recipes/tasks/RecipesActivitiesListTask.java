/*
 * Loads a paged list of recent community activities into a ListView and fetches the next 30-item
 * page when the user scrolls to the bottom. The constructor picks one of four URL templates,
 * depending on whether a user id and a profile id are set; each has a %s slot for the page number.
 * The first page goes through the normal AsyncTask path: doInBackground fetches and parses it, and
 * onPostExecute binds an adapter and installs a scroll listener. Later pages run doInBackground
 * again on a plain thread through loadMoreActivities. The fields page, loadMore, loadingMore and
 * activities carry state between these runs, and new rows are appended on the UI thread.
 */
package com.ralsato.recipes.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.ralsato.recipes.ApplicationContext;
import com.ralsato.recipes.R;
import com.ralsato.recipes.RecentActivitiesAdapter;
import com.ralsato.recipes.classes.RecentActivity;
import com.ralsato.recipes.utils.ControlUtils;
import com.ralsato.recipes.utils.DeviceUtils;
import com.ralsato.recipes.utils.oAuthSigning;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONObject;

public class RecipesActivitiesListTask extends AsyncTask<Float, Integer, ArrayList<RecentActivity>> {
	
	private Activity activity;
 	private ProgressDialog progressDialog;
 	private ListView listView;
 	String urlStr;
 	View footerView;
 	RecentActivitiesAdapter adapter;
 	
 	
 	/**
 	 * The page number is 1-based and fills the %s in urlStr.
 	 */
 	int page = 1;
 	int userId;
 	Float[] loadMoreParams;
 	/**
 	 * loadMore is set true only when the first page comes back full. It is set false once a later
 	 * page returns fewer than 30 items or none.
 	 */
 	boolean loadMore;
 	/**
 	 * loadingMore is true while a next-page fetch is in progress, so the scroll listener does not
 	 * start another one.
 	 */
 	boolean loadingMore = false;
 	/**
 	 * activities holds only the most recently fetched page; each run replaces it.
 	 */
 	ArrayList<RecentActivity> activities = null;
 	
 	//Loads the next page when the list is scrolled to the bottom
 	private Runnable loadMoreActivities = new Runnable() {
	    // This runs on a worker thread. page is advanced before fetching so getData formats the
	    // new number; for example, page 1 becomes 2 and the request asks for page=2.
	    public void run() {
	        
	    	loadingMore = true;
	    	page++;
	    	doInBackground(loadMoreParams);
	    }
	};
 	
    public RecipesActivitiesListTask(Activity _activity, ProgressDialog _progressDialog, ListView bindListView, int intUserId, View footerView)
    {
        this.activity = _activity;
        this.progressDialog = _progressDialog;
        this.listView = bindListView;
        this.footerView = footerView;
        
        // The user filter is used when intUserId > 0, and the profile filter when
        // ApplicationContext.profileId() > 0. With both set, the path ends in
        // /ProfileId/{p}/UserId/{u}?page=%s&count=30.
        if(intUserId > 0){
        	
        	if(ApplicationContext.profileId() > 0)
        	{
        		this.urlStr = activity.getResources().getString(R.string.base_service_url) + "/recipeservice/json/recentactivities/TypeIds/9-10-11-12-19-20/ProfileId/" + ApplicationContext.profileId() + "/UserId/" + intUserId + "?page=%s&count=30";
        	}
            else
            {
            	this.urlStr = activity.getResources().getString(R.string.base_service_url) + "/recipeservice/json/recentactivities/TypeIds/9-10-11-12-19-20/UserId/" + intUserId  + "?page=%s&count=30";
            }
        }
        else
        {
        	if(ApplicationContext.profileId() > 0)
        	{
        		this.urlStr = activity.getResources().getString(R.string.base_service_url) + "/recipeservice/json/recentactivities/TypeIds/9-10-11-12-19-20/ProfileId/" + ApplicationContext.profileId() + "?page=%s&count=30";
        	}
            else
            {
            	this.urlStr = activity.getResources().getString(R.string.base_service_url) + "/recipeservice/json/recentactivities/TypeIds/9-10-11-12-19-20?page=%s&count=30";
            } 
        }
    }
    
    protected InputStream getData(Float[] params) throws Exception {
        
        HttpClient httpClient = DeviceUtils.getHttpClientWithTimeOut();
        // The "0" pattern prints page as a whole number with no grouping, so 1 becomes "1".
        DecimalFormat integerFormat = new DecimalFormat( "0" );
        String uri = String.format(urlStr, integerFormat.format(page));
        
        HttpGet getRequest = new HttpGet(new URI(oAuthSigning.signGetRequest(activity, uri)));
        getRequest.addHeader("Accept-Encoding", "gzip"); 
        
        HttpResponse response = httpClient.execute(getRequest);
        InputStream inputStream = response.getEntity().getContent();
        
        		
        Header contentEncoding = response.getFirstHeader("Content-Encoding");
        	// Only a gzip Content-Encoding, compared ignoring case, gets the decompressing
        	// wrapper.
        	if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
        		inputStream = new GZIPInputStream(inputStream);  	
        	}

        return inputStream;
    }
    
    @Override
    protected void onPostExecute(ArrayList<RecentActivity> values) {
        
        if(values!=null)
        {
        	// The adapter is built from the first page only; later pages are appended to its
        	// activities list.
        	adapter = new RecentActivitiesAdapter(activity, values);
        	if(listView!=null)
	        {
	        	listView.setAdapter(adapter);
	 	        listView.setItemsCanFocus(true);
	 	        //Scroll detector
	 	        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
	 	            public void onScrollStateChanged(AbsListView view, int scrollState) {
	 
	 	            }
	 	            public void onScroll(AbsListView view,
	 	                    int firstVisibleItem, int visibleItemCount,
	 	                    int totalItemCount) {
	 	 
	 	                // For example, firstVisibleItem 20, visibleItemCount 10 and totalItemCount
	 	                // 30 give lastInScreen 30, which equals the total, so the bottom row is on
	 	                // screen.
	 	                int lastInScreen = firstVisibleItem + visibleItemCount;
	 	                //is the bottom visible
	 	                if((lastInScreen == totalItemCount) && !(loadingMore) && loadMore){
	 	                	// Scroll events fire again and again, so the loadingMore flag is what
	 	                	// limits this to one load at a time; it is set before the thread starts.
	 	                	loadingMore = true;
	 	                	Thread thread =  new Thread(null, loadMoreActivities);
	 	                     thread.start();
	 	                }
	 	                
	 	               if(!loadMore)
	 	                {
	 	                	// This check runs on every scroll event, so the footer disappears on
	 	                	// the first scroll after paging ends.
	 	                	footerView.setVisibility(View.GONE);
	 	                }
	 	            }
	 	        });
	        }
        }
        else
        {
        	
        	// null reaches here when the first-page fetch or parse threw.
        	Toast.makeText(activity.getApplicationContext(), "No Activity",
   			        Toast.LENGTH_SHORT).show();
        	
        }
        
        // The dialog is hidden on both paths.
        ControlUtils.hideProgressbar(progressDialog);
        
    }

	@Override
	protected ArrayList<RecentActivity> doInBackground(Float... params) {
		
		//Only used on load more
		Runnable returnRes =  new Runnable() {
	        // returnRes runs on the UI thread after a load-more fetch. It appends the new page to
	        // the adapter's list, ends paging when the page is short, refreshes the list, and then
	        // clears loadingMore.
	        public void run() {
	            // The selected position is read before the rows are appended and set again
	            // afterwards.
	            int position = listView.getSelectedItemPosition();
	            if(activities != null && activities.size() > 0){
	            	for(int i=0;i<activities.size();i++)
	            	{
	            		adapter.activities.add(activities.get(i));
	            	}
	            }
	            	listView.setSelection(position);
	            	
	            // A page with fewer than 30 items is treated as the last one; for example, 12
	            // items stops further loads.
	            if(activities==null || activities.size() < 30)
	            {
	            	loadMore = false;
	            }
	            
	            adapter.notifyDataSetChanged();
	            // loadingMore is cleared only after the rows are in place, so the listener cannot
	            // start another fetch until then.
	            loadingMore = false;
	        }
	    };
	    
			
		try {

			StringBuilder json = new StringBuilder();
  			
			BufferedReader reader = new BufferedReader(new InputStreamReader(getData(params)));
			String line = reader.readLine();
			
			while (line != null) {
				json.append(line);
				line = reader.readLine();
			}
			reader.close();
			
			JSONObject jsonObj = new JSONObject(json.toString());
		
			// getJSONArray throws rather than returning null when Value is missing, so that case
			// goes to the catch below.
			if(jsonObj.getJSONArray("Value") != null){
			
				JSONArray activityArray = jsonObj.getJSONArray("Value");
			
				//a page holds at most 30 activities
				activities = new ArrayList<RecentActivity>();
				
				for (int i = 0; i < activityArray.length() ; i++) {
					
					JSONObject object = activityArray.getJSONObject(i);
					activities.add(new RecentActivity(object));
						
				}
			
			}
			
			// loadingMore tells the two kinds of run apart. A load-more run hands its page to
			// returnRes on the UI thread, while the first run returns its page to onPostExecute.
			if(loadingMore){
	        	activity.runOnUiThread(returnRes);
			}
			else{
		        // On the first run page is 1, so paging turns on only when exactly 30 items came
		        // back (30 == 1 * 30); a shorter first page means there is nothing more to load.
		        if(activities != null && activities.size() == page * 30){
		        	loadMore = true;
		        }
			}

		} catch (Exception e) {
			Log.e("Loading activities","Exception loading activities", e); 
			// A failed next page is asked for again at the next scroll to the end.
			if(loadingMore){
				// The page number is stepped back so the retry asks for the same page; for
				// example, a failed page 3 resets page to 2, and the next attempt increments it to
				// 3 again.
				page--;
				loadingMore = false;
			}
		}

		return activities;
	}


}
