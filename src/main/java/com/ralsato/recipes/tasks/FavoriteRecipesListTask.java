/*
 * Loads the signed-in user's favorite recipes one page of 15 at a time from a JSON service and
 * binds them to a list that pages in more as the user scrolls. Responses are cached on external
 * storage under the hash of the request URL. The first page goes through AsyncTask: doInBackground
 * calls getData, parses the result, and onPostExecute creates the adapter and installs the scroll
 * listener. Later pages run loadMoreRecipes on a plain thread, which increments page and calls
 * doInBackground again; the results are then appended to the adapter on the UI thread. The fields
 * page, loadingMore, loadMore, recipes and adapter are shared across these threads and carry the
 * paging state.
 */
package com.ralsato.recipes.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.ralsato.recipes.ApplicationContext;
import com.ralsato.recipes.FavoriteRecipesListAdapter;
import com.ralsato.recipes.R;
import com.ralsato.recipes.objects.Recipe;
import com.ralsato.recipes.utils.BaseDiskCache;
import com.ralsato.recipes.utils.ControlUtils;
import com.ralsato.recipes.utils.DeviceUtils;
import com.ralsato.recipes.utils.StringUtils;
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

public class FavoriteRecipesListTask extends AsyncTask<Integer, Integer, ArrayList<Recipe>> {
	private ProgressDialog progressDialog;
	private AbsListView listView;
	Activity activity;
	FavoriteRecipesListAdapter adapter;
	
	BaseDiskCache diskCache;
	
	Integer[] loadMoreParams;
	/**
	 * One-based page number, used both in the request URL and in the 15 * page fullness check.
	 */
	int page = 1;
	/**
	 * True while a next-page fetch runs; it makes doInBackground hand its results to the UI thread
	 * instead of returning them to onPostExecute.
	 */
	boolean loadingMore = false;
	
	//Recipe object to store api response
	ArrayList<Recipe> recipes = null;
	/**
	 * Filled from the service's "Message" when it reports error code 100; a blank value becomes
	 * "No Results" when the toast is shown.
	 */
	String responseMessage = "";

	String countryUrlStr, regionUrlStr, urlStr;
    
	/**
	 * Runs on a plain thread and calls doInBackground directly, so the next page is fetched
	 * outside AsyncTask; loadingMore stays true until the UI-thread merge or a failed load clears
	 * it, blocking overlapping loads.
	 */
	private Runnable loadMoreRecipes = new Runnable() {
   		public void run() {
   			loadingMore = true;
   			page++;
   			doInBackground(loadMoreParams);  				
   		};
   	};
   	
	/**
	 * With no list view, onPostExecute binds nothing and no scroll paging is set up.
	 */
	public FavoriteRecipesListTask(Activity activity, ProgressDialog progressDialog) {
		this.activity = activity;
		this.progressDialog = progressDialog;
		
		diskCache = new BaseDiskCache(activity);
		// The template takes the user id and then the page, with the page size fixed at 15; for
		// user 42 on page 2 it becomes ".../Favorites/42?page=2&count=15".
		urlStr = activity.getResources().getString(R.string.base_service_url) + "/RecipeService/Json/Favorites/%s?page=%s&count=15";
	}
	
	View footerView;
	/**
	 * Set when the first page came back full, and cleared by the UI-thread merge once a page has
	 * fewer than 15 items; it gates further loads and the footer's visibility.
	 */
	boolean loadMore;
	public FavoriteRecipesListTask(Activity activity, ProgressDialog progressDialog, AbsListView bindListView) {
		this.activity = activity;
		this.progressDialog = progressDialog;
		this.listView = bindListView;
		
		LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		footerView = layoutInflater.inflate(R.layout.loadingmorefooter, null, false);
		// The footer is added here, before onPostExecute calls setAdapter; only ListView supports
		// footers, so other AbsListView types get none.
		if(this.listView instanceof ListView)
			((ListView)this.listView).addFooterView(footerView);
		
		diskCache = new BaseDiskCache(activity);
		urlStr = activity.getResources().getString(R.string.base_service_url) + "/RecipeService/Json/Favorites/%s?page=%s&count=15";
	}
	
    /**
     * Drops only the cache entry for the current page's URL; other pages stay cached.
     */
    public void ClearCache() {
    	// Pattern "0" prints the page as a plain integer with no grouping or decimals.
    	DecimalFormat decimalFormat = new DecimalFormat("0");
    	String uri = String.format(urlStr, Integer.toString(ApplicationContext.userId()), decimalFormat.format(page));
    	
    	diskCache.invalidate(String.valueOf(uri.hashCode()));
	}

	/**
	 * When the URL is cached, returns the cached copy at once and starts a thread that refetches
	 * it and overwrites the cache for the next load; otherwise it fetches, caches if possible and
	 * returns the body.
	 */
	protected InputStream getData(Integer[] params) throws Exception {
		InputStream instream;

		DecimalFormat decimalFormat = new DecimalFormat("0");
    	String uri = String.format(urlStr, Integer.toString(ApplicationContext.userId()), decimalFormat.format(page));
    	
		// The cache is used only while external storage is available; otherwise every call goes to
		// the network.
		if (DeviceUtils.checkExternalStorageEnabled()
				&& diskCache.exists(String.valueOf(uri.hashCode()))) {
			
			//serve the cached copy and refresh the cache in the background
			Runnable loadListInBackground = new Runnable() {
		 		public void run() {
		 			try {
		 				HttpClient httpClient = DeviceUtils.getHttpClientWithTimeOut();
		 			
		 				HttpGet httpGet = new HttpGet(new URI(oAuthSigning.signGetRequest(activity, uri)));
		 				httpGet.addHeader("Accept-Encoding", "gzip");

		 				
						HttpResponse response = httpClient.execute(httpGet);
						InputStream instream = response.getEntity().getContent();
					
						InputStream inputStream;
						Header contentEncoding = response.getFirstHeader("Content-Encoding");
						// Gzip bodies are decompressed before storing, so the cache always holds
						// plain JSON.
						if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
			    			inputStream = new GZIPInputStream(instream);
			    			if(DeviceUtils.checkExternalStorageEnabled()) diskCache.store(String.valueOf(uri.hashCode()), inputStream);
		                } else {
		                  	if(DeviceUtils.checkExternalStorageEnabled()) diskCache.store(String.valueOf(uri.hashCode()), instream);
		                }
		 			} catch (Exception e) { }
					
	            	Log.i("Recipes", "Async loaded recipes");
		 		};
		 	};
		 	Thread thread =  new Thread(null, loadListInBackground);
		 	thread.start();
			
		 	instream = diskCache.getInputStream(String.valueOf(uri.hashCode()));
		} else {
			HttpClient httpClient = DeviceUtils.getHttpClientWithTimeOut();
			
			HttpGet httpGet = new HttpGet(new URI(oAuthSigning.signGetRequest(activity, uri)));
			httpGet.addHeader("Accept-Encoding", "gzip");
			
			HttpResponse response = httpClient.execute(httpGet);
			instream = response.getEntity().getContent();

			InputStream inputStream;
			Header contentEncoding = response.getFirstHeader("Content-Encoding");
			if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
            	inputStream = new GZIPInputStream(instream);
            	instream = inputStream;
            	if(DeviceUtils.checkExternalStorageEnabled()) { 
            		diskCache.store(String.valueOf(uri.hashCode()), inputStream);
            		// The network stream is consumed by store, so the body is reread from the
            		// cache; without external storage the decompressed network stream is
            		// returned.
            		instream = diskCache.getInputStream(String.valueOf(uri.hashCode()));
            	}
		    } else {
		    	if(DeviceUtils.checkExternalStorageEnabled()) {
		    		diskCache.store(String.valueOf(uri.hashCode()), instream);
		    		instream = diskCache.getInputStream(String.valueOf(uri.hashCode()));
		    	}
		    }
		}
		
		return instream;
	}
	
	@Override
	protected void onPostExecute(ArrayList<Recipe> recipes) {
		if (recipes != null) {
			adapter = new FavoriteRecipesListAdapter(activity, recipes);
			if (this.listView != null) {
				this.listView.setAdapter(adapter);
				if (this.listView instanceof ListView)
					((ListView) listView).setItemsCanFocus(true);
				
				listView.setOnScrollListener(new AbsListView.OnScrollListener() {
					public void onScrollStateChanged(AbsListView view, int scrollState) {	}
					public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
						// The total includes the footer row. With 15 recipes plus the footer (16
						// rows), first visible 11 and 5 visible give 16, which triggers a load.
						int lastInScreen = firstVisibleItem + visibleItemCount;
						
						if ((lastInScreen == totalItemCount) && !(loadingMore) && loadMore) {
							// Set here on the UI thread so that scroll events arriving before the
							// thread starts cannot launch a second load.
							loadingMore = true;
							Thread thread =  new Thread(null, loadMoreRecipes);
		    				
		    				thread.start();
						}
						
						if(!loadMore) footerView.setVisibility(View.GONE);						
					}
				});
			}
		}
		else { 
			if(!StringUtils.IsNotNullOrBlank(responseMessage)) responseMessage = "No Results";
			Toast.makeText(activity.getApplicationContext(), responseMessage, Toast.LENGTH_SHORT).show();
		}
		ControlUtils.hideProgressbar(progressDialog);
	}
	
	@Override
	protected ArrayList<Recipe> doInBackground(Integer... params) {
		// Merges a fetched page into the existing adapter and must run on the UI thread. It clears
		// loadingMore last, so the next scroll load can start only after the merge.
		Runnable returnRes = new Runnable() {
	   		public void run() {
		   		int position = listView.getSelectedItemPosition();
				if(recipes != null && recipes.size() > 0) {
					for (int i=0; i<recipes.size(); i++) {
						adapter.recipes.add(recipes.get(i));
					}
				}
				
				listView.setSelection(position);
				
				// A short page marks the end. For example, 7 items on page 3 stops further loads
				// and hides the footer at the next scroll.
				if (recipes == null || recipes.size() < 15)
					loadMore = false;
				
	   			adapter.notifyDataSetChanged();
	   			
				loadingMore = false;
	   		}
		};
		
		try {
			StringBuilder jsonReponse = new StringBuilder();
			BufferedReader in = new BufferedReader(new InputStreamReader(getData(params)));
			String line = in.readLine();
			while (line != null) {
				jsonReponse.append(line);
				line = in.readLine();
			}
			in.close();
			String responseString = jsonReponse.toString();

			// Error code 100 is detected by a raw substring match before parsing; the service's
			// message is then kept and an empty list is used.
			if(!responseString.contains("\"ErrorCode\":100")) {
				JSONObject jsonResponse = new JSONObject(responseString);
				
				if (jsonResponse.getJSONArray("Value") != null) {
					JSONArray jsonRecipes = jsonResponse.getJSONArray("Value");
				
					// The field is replaced with just this page's items; returnRes appends these
					// to the adapter's list.
					recipes = new ArrayList<Recipe>();
					for (int i = 0; i < jsonRecipes.length(); i++) {
						JSONObject recipeJsonObject = jsonRecipes.getJSONObject(i);
						Recipe recipe = new Recipe(recipeJsonObject);
						recipes.add(recipe);
					}
				}
			} else {
				JSONObject jsonResponse = new JSONObject(responseString);
				responseMessage = jsonResponse.getString("Message");
				
				recipes = new ArrayList<Recipe>();
			}
			
			// A next-page run defers to the UI thread. On the first page, paging is enabled only
			// if exactly 15 * page items came back, which means 15 when page is 1.
			if (loadingMore)
				activity.runOnUiThread(returnRes);
	    	else if((recipes != null) && (recipes.size() == 15 * page))
	    		loadMore = true;
		} catch (Exception e) { 
			Log.e("Favorite Recipes", "Exception on loading favorite recipes", e);
			// A failed next page is asked for again at the next scroll to the end.
			if (loadingMore) {
				page--;
				loadingMore = false;
			}
		}
		
		return recipes;
	}
}
