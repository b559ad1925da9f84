/*
 * Fetches one page of cooking answers for the current user from the recipe web service and shows
 * them in a list, swapping in a hint table when nothing could be loaded. doInBackground reads the
 * body from getData, which fills the user id and page into the URL, sends a signed GET and
 * decompresses when the server reports gzip; nothing is cached on disk. The parsed answers reach
 * onPostExecute on the UI thread, which binds a new adapter and switches visibility between the
 * list and the hint.
 */
package com.ralsato.recipes.tasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TableLayout;

import com.ralsato.recipes.ApplicationContext;
import com.ralsato.recipes.CookingAnswersListAdapter;
import com.ralsato.recipes.R;
import com.ralsato.recipes.objects.CookingAnswer;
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

public class CookingAnswersListTask extends AsyncTask<Integer, Integer, ArrayList<CookingAnswer>> {
	
	CookingAnswersListAdapter adapter;
	
	/**
	 * Page number put into the URL; starts at 1 and is not changed within this class.
	 */
	int page = 1;
	boolean loadingMore = false;
	Boolean isCacheable = false;
	Activity activity;
	private ListView listView;
	String urlStr;
	TableLayout cookingHint;

	public CookingAnswersListTask(Activity activity, ListView bindListView, TableLayout cookingHint) {
		this.activity = activity;
		this.listView = bindListView;
		this.cookingHint = cookingHint;
		// Template with two %s slots, filled in getData with the user id first and the page
		// second.
		this.urlStr = activity.getResources().getString(R.string.base_service_url) + "/RecipeService/Json/Answers/%s?page=%s";
	}
	
	protected InputStream getData(Integer... progress) throws Exception {
		 // DecimalFormat("0") prints the page as a plain integer with no grouping, so 1200 becomes
		 // "1200".
		 DecimalFormat integerFormat = new DecimalFormat("0");
		 
		 // With user id 42 and page 1 the URL ends in /Answers/42?page=1 before it is signed.
		 String urlInserts =  String.format(urlStr, Integer.toString(ApplicationContext.userId()), integerFormat.format(this.page));
		 isCacheable = true;
		 
		 HttpClient httpClient = DeviceUtils.getHttpClientWithTimeOut();
		 HttpGet httpGet = new HttpGet(new URI (oAuthSigning.signGetRequest(activity, urlInserts)));
		 httpGet.addHeader("Accept-Encoding","gzip");
		 HttpResponse response = httpClient.execute(httpGet);
		 InputStream instream = response.getEntity().getContent();
		 Header contentEncoding = response.getFirstHeader("Content-Encoding");
		 // Decompress only when the server actually answered with gzip content encoding.
		 if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
		 instream = new GZIPInputStream(instream);
		 }
		 return  instream;
	 }
	
	@Override
	protected void onPostExecute(ArrayList<CookingAnswer> answers) {
		// A non-null list, even an empty one, hides the hint and shows the list; null hides the
		// list and shows the hint.
		if(answers !=null){
			 adapter = new CookingAnswersListAdapter(activity,answers);
			if (listView != null) {
				// set your list view to use the new adapter
				listView.setAdapter(adapter);
				listView.setItemsCanFocus(true);
				listView.setVisibility(View.VISIBLE);
				cookingHint.setVisibility(View.GONE);
			}
		}else{
			listView.setVisibility(View.GONE);
			cookingHint.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected ArrayList<CookingAnswer> doInBackground(Integer... progress) {
		 ArrayList<CookingAnswer> answers = null;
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
		     JSONObject jsonObj;
		     // A body containing "ErrorCode":100 counts as an error and leaves the result null, as
		     // does a missing "Value" array, which makes getJSONArray throw.
		     if(!responseString.contains("\"ErrorCode\":100"))
			 {
			     jsonObj = new JSONObject(responseString);
			     if(jsonObj.getJSONArray("Value") != null)
			     {
				     JSONArray answerArray = jsonObj.getJSONArray("Value");
				     answers  = new ArrayList<CookingAnswer>();
		
				     JSONObject object;
				     for (int i = 0; i < answerArray.length(); i++) {
				      object = answerArray.getJSONObject(i);
				      answers.add(new CookingAnswer(object));
				     }
			     }
			 } 
		 }
		 catch (Exception e) {
		     // After logging, null is returned if the failure came before the list was created,
		     // otherwise the partly filled list.
		     Log.e("Cooking Question and Answers", "Exception on loading Cooking Question and Answers",e);
		 }
		    return answers; 
	}

}
