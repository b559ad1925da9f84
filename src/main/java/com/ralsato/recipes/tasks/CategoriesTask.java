/*
 * Loads recipe categories from the recipe web service in the background and binds the children of
 * one parent category to a list view. The constructor fixes the request URL, adding the profile id
 * when it is positive. doInBackground reads the body through getData, which either serves it from
 * the disk cache or downloads it, decompresses it if gzip, and caches it first. Parsing replaces
 * the application-wide category list with every category returned, while only matching ones go
 * into the result. onPostExecute, on the UI thread, sets the adapter or shows a toast, then hides
 * the progress dialog.
 */
package com.ralsato.recipes.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.ralsato.recipes.ApplicationContext;
import com.ralsato.recipes.CategoriesAdapter;
import com.ralsato.recipes.R;
import com.ralsato.recipes.objects.Category;
import com.ralsato.recipes.utils.BaseDiskCache;
import com.ralsato.recipes.utils.ControlUtils;
import com.ralsato.recipes.utils.DeviceUtils;
import com.ralsato.recipes.utils.oAuthSigning;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONObject;

public class CategoriesTask extends AsyncTask<Float, Integer, ArrayList<Category>> {

	private Activity activity;
	private ProgressDialog progressDialog;
	private AbsListView listView;
	/**
	 * Parent category whose children are returned; with 0 or less nothing is added to the result
	 * list, though the application-wide list is still filled.
	 */
	private int hierarchyCategoryId = 0;
    BaseDiskCache diskCache;
	/**
	 * Request URL, also used as the cache key through its hashCode rendered as a string, so the
	 * profile URL and the plain URL get separate entries.
	 */
	String urlStr;

	public CategoriesTask(Activity activity, ProgressDialog progressDialog, AbsListView bindListView,int hierarchyCategoryId) {
		this.activity = activity;
		this.progressDialog = progressDialog;
		this.listView = bindListView;
		this.hierarchyCategoryId = hierarchyCategoryId;
		this.diskCache = new BaseDiskCache(activity);
		if(ApplicationContext.profileId() > 0){
			this.urlStr = activity.getResources().getString(R.string.base_service_url) + "/RecipeService/Json/Categories/ProfileId/" + ApplicationContext.profileId();
		}else{
			this.urlStr = activity.getResources().getString(R.string.base_service_url) + "/RecipeService/Json/Categories";
		}
	}
	
	/**
	 * Prefers the cached body; after a download with external storage available, the body
	 * (decompressed if the server sent gzip) is stored and reopened from the cache, otherwise the
	 * network stream is returned directly.
	 */
	protected InputStream getData(Float... progress) throws Exception {
		
	     InputStream instream = null;
	     if(DeviceUtils.checkExternalStorageEnabled() && diskCache.exists(String.valueOf(urlStr.hashCode())))
	     {
	    	 instream = diskCache.getInputStream(String.valueOf(urlStr.hashCode()));
	     }else{
			 HttpClient httpClient = DeviceUtils.getHttpClientWithTimeOut();
			 HttpGet httpGet = new HttpGet(new URI (oAuthSigning.signGetRequest(activity, urlStr)));
			 httpGet.addHeader("Accept-Encoding","gzip");
			 HttpResponse response = httpClient.execute(httpGet);
			 instream = response.getEntity().getContent();
			 Header contentEncoding = response.getFirstHeader("Content-Encoding");
			 
			 // Only the server's Content-Encoding decides decompression, since the Accept-Encoding
			 // header is just a request the server may ignore.
			 if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
				instream = new GZIPInputStream(instream);
				// Storage is checked again because the else branch is also reached when storage is
				// enabled but the entry is simply missing.
				if(DeviceUtils.checkExternalStorageEnabled())
				{
				 diskCache.store(String.valueOf(urlStr.hashCode()), instream);
		    	 instream = diskCache.getInputStream(String.valueOf(urlStr.hashCode()));
				}
			 }else if(DeviceUtils.checkExternalStorageEnabled())
			 {
			 diskCache.store(String.valueOf(urlStr.hashCode()), instream);
   	    	 instream = diskCache.getInputStream(String.valueOf(urlStr.hashCode()));
			 }
	     }
	     return instream;
	 }
	
	@Override
	protected void onPostExecute(ArrayList<Category> categories) {
		// Null means the download, error check or parse failed; an empty list still gets an
		// adapter and shows no rows.
		if(categories !=null){
			CategoriesAdapter  adapter = new CategoriesAdapter(activity,categories);
			if (listView != null) {
				// set your list view to use the new adapter
				listView.setAdapter(adapter);
				// setItemsCanFocus exists only on ListView, not on AbsListView, hence the
				// instanceof check.
				if(listView instanceof ListView){
					((ListView)listView).setItemsCanFocus(true);
				}
			}
		}else{
			Toast.makeText(activity.getApplicationContext(), "No Results", Toast.LENGTH_SHORT).show();
		}
		ControlUtils.hideProgressbar(progressDialog);
	}

	@Override
	protected ArrayList<Category> doInBackground(Float... progress) {
		 ArrayList<Category> categories = null;
		 try {
			 StringBuilder json = new StringBuilder();
		     BufferedReader in = new BufferedReader(new InputStreamReader(getData(progress)));
		
		     String line = in.readLine();
		     while (line != null ) {
		         json.append(line);
		         line= in.readLine();
		     }
		     in.close();
		
		     String responseString = json.toString();
		     Log.e("Response string ", responseString +"");
		     JSONObject jsonObj;
		     // A body containing "ErrorCode":100 is treated as an error response and leaves the
		     // result null.
		     if(!responseString.contains("\"ErrorCode\":100"))
			 {
			     jsonObj = new JSONObject(responseString);
			     // org.json's getJSONArray throws when "Value" is missing or not an array, so that
			     // case ends in the catch below.
			     if(jsonObj.getJSONArray("Value") != null)
			     {
				     JSONArray categoryArray = jsonObj.getJSONArray("Value");
				     // The application-wide list is replaced before the loop, so afterwards it
				     // holds every category in this response.
				     categories = new ArrayList<Category>();
				     Category temp;
				     JSONObject object;
				     ((ApplicationContext)activity.getApplicationContext()).categories = new ArrayList<Category>();
				     for (int i = 0; i < categoryArray.length(); i++) {
				      object = categoryArray.getJSONObject(i);
				      temp = new Category(object);
				      ((ApplicationContext)activity.getApplicationContext()).categories.add(temp);
				      // With hierarchyCategoryId 3, a category whose parent id is 3 goes into both
				      // lists, one with parent 5 only into the application-wide list.
				      if(this.hierarchyCategoryId > 0 &&  temp.getHierarchyCategoryId() == hierarchyCategoryId)
				       {
				    	  categories.add(temp);
				       }  
				     }
			     }
			 }
		 }
		 catch (Exception e) {
		     // The method then returns null if the failure came before the list was created, or
		     // the list as filled so far.
		     Log.e("Loading Categories", "Loading Categories",e);
		 }
		    return categories;
	}

}
