/*
 * Loads the full ingredient list from one fixed service URL and attaches it to an
 * AutoCompleteTextView as dropdown suggestions. getData serves the response from the
 * external-storage cache, keyed by the URL's hash, whenever an entry exists; otherwise it fetches,
 * caches and returns it. Unlike the favorites loader, it does not refresh a cached copy, so the
 * list stays as first cached until that entry is removed. doInBackground parses the "Value" array
 * into Ingredient objects, and onPostExecute binds them or shows "No Results", then hides the
 * progress dialog.
 */
package com.ralsato.recipes.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Toast;

import com.ralsato.recipes.R;
import com.ralsato.recipes.objects.Ingredient;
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

public class IngredientsListFetchTask extends AsyncTask<Integer, Integer, ArrayList<Ingredient>> {
	private ProgressDialog progressDialog;
	AutoCompleteTextView autoCompleteView;
	Activity activity;
	
	
	BaseDiskCache diskCache;
	String urlStr, regionUrlStr;
	/**
	 * Holds the last list bound by onPostExecute, for callers that need the Ingredient objects; it
	 * stays null until a load succeeds.
	 */
	public ArrayList<Ingredient> ingObjects;
	
	public IngredientsListFetchTask(Activity activity, AutoCompleteTextView autoCompleteView, ProgressDialog progressDialog) {
		this.activity = activity;
		this.progressDialog = progressDialog;
		this.autoCompleteView = autoCompleteView;
		
		diskCache = new BaseDiskCache(activity);
		
		urlStr = activity.getResources().getString(R.string.base_service_url) + "/recipeservice/json/ingredientslist";
	}

	/**
	 * The key never varies, so every instance shares a single cache entry.
	 */
	protected InputStream getData(Integer[] params) throws Exception {
		InputStream instream;
		
		String uri = urlStr;
		
		if (DeviceUtils.checkExternalStorageEnabled()
				&& diskCache.exists(String.valueOf(uri.hashCode()))) {
			instream = diskCache.getInputStream(String.valueOf(uri.hashCode()));
		} else {
			HttpClient httpClient = DeviceUtils.getHttpClientWithTimeOut();
			
			HttpGet httpGet = new HttpGet(new URI(oAuthSigning.signGetRequest(activity, uri)));
			httpGet.addHeader("Accept-Encoding", "gzip");
			
			HttpResponse response = httpClient.execute(httpGet);
			instream = response.getEntity().getContent();

			InputStream inputStream;
			Header contentEncoding = response.getFirstHeader("Content-Encoding");
			// Decompresses gzip responses before storing, so the cache holds plain JSON. The
			// consumed network stream is then replaced by a fresh read from the cache.
			if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
            	inputStream = new GZIPInputStream(instream);
            	instream = inputStream;
            	if(DeviceUtils.checkExternalStorageEnabled()) { 
            		diskCache.store(String.valueOf(uri.hashCode()), inputStream);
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
	protected void onPostExecute(ArrayList<Ingredient> ingredients) {
		// A null list comes from any exception or from an error-code-100 response.
		if(ingredients != null) {			
			ingObjects = ingredients;
			ArrayAdapter<Ingredient> adapter = new ArrayAdapter<Ingredient>(activity, android.R.layout.simple_dropdown_item_1line, ingredients);
    	    // Suggestions appear only after three characters have been typed.
    	    autoCompleteView.setThreshold(3);
    	    autoCompleteView.setAdapter(adapter);
		} else { 
			Toast.makeText(activity.getApplicationContext(), "No Results", Toast.LENGTH_SHORT).show();
		}
		ControlUtils.hideProgressbar(progressDialog);
	}

	@Override
	protected ArrayList<Ingredient> doInBackground(Integer... params) {
		ArrayList<Ingredient> ingredients = null;
		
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

			// Error code 100 is detected by substring; in that case the list stays null and no
			// message is kept.
			if(!responseString.contains("\"ErrorCode\":100")) {
				JSONObject jsonResponse = new JSONObject(responseString);
				
				if (jsonResponse.getJSONArray("Value") != null) {
					JSONArray jsonIngredients = jsonResponse.getJSONArray("Value");
				
					ingredients = new ArrayList<Ingredient>();
					for (int i = 0; i < jsonIngredients.length(); i++) {
						JSONObject jsonObj = jsonIngredients.getJSONObject(i);
						Ingredient ing = new Ingredient(jsonObj);
						ingredients.add(ing);
					}
				}
			}
		} catch (Exception e) {
			// The error is only logged; the null result drives the "No Results" toast.
			Log.e("Ingredients", "Exception on loading ingredients", e);
		}
		
		return ingredients;
	}

}
