/*
 * Loads cooking basics from the recipe web service, either a random set of 30 or, when a keyword
 * is given, 5 keyword matches, and shows them in a list where tapping an item offers to like it.
 * The constructor picks the URL template, and getData fills in the page, signs and sends the GET,
 * and decompresses gzip responses. doInBackground parses the "Value" array into CookingBasic
 * objects. onPostExecute, on the UI thread, binds the adapter, installs the click handler and
 * hides the optional progress dialog. Clicking asks a signed-in user to confirm and then runs
 * LikeBasicTask, otherwise it opens SignupActivity.
 */
package com.ralsato.recipes.tasks;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralsato.recipes.ApplicationContext;
import com.ralsato.recipes.CookingBasicsListAdapter;
import com.ralsato.recipes.LikeBasicTask;
import com.ralsato.recipes.R;
import com.ralsato.recipes.SignupActivity;
import com.ralsato.recipes.objects.CookingBasic;
import com.ralsato.recipes.utils.ControlUtils;
import com.ralsato.recipes.utils.DeviceUtils;
import com.ralsato.recipes.utils.StringUtils;
import com.ralsato.recipes.utils.UrlEncoder;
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

public class CookingBasicsListTask extends AsyncTask<Integer, Integer, ArrayList<CookingBasic>> {
	
	CookingBasicsListAdapter adapter;
	
	/**
	 * Page number put into the URL's only %s slot; starts at 1 and is not changed within this
	 * class.
	 */
	int page = 1;
	boolean loadingMore = false;
	Boolean isCacheable = false;
	Activity activity;
	private ListView listView;
	private ProgressDialog progressDialog;
	String urlStr;

	public CookingBasicsListTask(Activity activity, ListView bindListView, String keyword, ProgressDialog progressDialog) {
		this.activity = activity;
		this.listView = bindListView;
		this.progressDialog = progressDialog;
		// Default template asks for 30 random basics per page.
		this.urlStr = activity.getResources().getString(R.string.base_service_url) + "/RecipeService/Json/CookingBasics/random?page=%s&count=30";
		// A non-blank keyword replaces the template with a keyword search of 5 per page; the
		// keyword is encoded so spaces and other reserved characters stay valid in the path.
		if(StringUtils.IsNotNullOrBlank(keyword)){
			this.urlStr = activity.getResources().getString(R.string.base_service_url) + "/RecipeService/Json/CookingBasics/Keyword/" + UrlEncoder.encodeURI(keyword) + "?page=%s&count=5";
		}
	}
	
	protected InputStream getData(Integer... progress) throws Exception {
		 DecimalFormat integerFormat = new DecimalFormat("0");
		 
		 // The URL only has a placeholder for the page number
		 String urlInserts =  String.format(urlStr, integerFormat.format(this.page));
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
	protected void onPostExecute(ArrayList<CookingBasic> basics) {
		// A null result means loading or parsing failed; an empty list still gets an adapter and a
		// visible, empty list.
		if(basics !=null){
			 adapter = new CookingBasicsListAdapter(activity,listView,basics);
			if (listView != null) {
				// set your list view to use the new adapter
				listView.setAdapter(adapter);
				listView.setItemsCanFocus(true);
				listView.setVisibility(View.VISIBLE);
				// A new click listener replaces any earlier one each time results arrive.
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
						// The item comes from the list's adapter, so it is the CookingBasic shown
						// at the tapped position.
						final CookingBasic basic = (CookingBasic)listView.getItemAtPosition(position);
						// Liking needs a positive user id and a positive basic id; if either is
						// not positive, the user is sent to the signup screen instead.
						if(ApplicationContext.userId() > 0 && basic.getCookingBasicId()> 0)
						{
							AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			
							builder.setTitle("Like This?")
							       .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
							           public void onClick(DialogInterface dialog, int id) {
							        	   // Yes starts a new LikeBasicTask for this basic's id,
							        	   // while No only closes the dialog.
							        	   new LikeBasicTask(activity, basic.getCookingBasicId()).execute();
							           }
							       })
							       .setNegativeButton("No", new DialogInterface.OnClickListener() {
							           public void onClick(DialogInterface dialog, int id) {
							               dialog.cancel();
							           }
							       });

							AlertDialog alert = builder.create();
							
							// Display the alert dialog on interface
							alert.show();
						}else
						{
							Intent intent = new Intent(activity, SignupActivity.class);
		        			// The "RedirectTo" extra carries "Basics" for SignupActivity to read.
		        			intent.putExtra("RedirectTo", "Basics");
			        		activity.startActivity(intent);
						}
					}
				});
			}
			
			
		}else{
			// On failure the list is hidden rather than left showing earlier rows.
			listView.setVisibility(View.GONE);
		}
		// The progress dialog is optional, so it is hidden only when one was passed to the
		// constructor.
		if(progressDialog != null)
		{
			ControlUtils.hideProgressbar(progressDialog);
		}
	}

	@Override
	protected ArrayList<CookingBasic> doInBackground(Integer... progress) {
		 ArrayList<CookingBasic> basics = null;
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
		     // A body containing "ErrorCode":100 counts as an error and leaves the result null; a
		     // missing "Value" array makes getJSONArray throw, which also ends in the catch.
		     if(!responseString.contains("\"ErrorCode\":100"))
			 {
			     jsonObj = new JSONObject(responseString);
			     if(jsonObj.getJSONArray("Value") != null)
			     {
				     JSONArray basicArray = jsonObj.getJSONArray("Value");
				     basics  = new ArrayList<CookingBasic>();
		
				     JSONObject object;
				     for (int i = 0; i < basicArray.length(); i++) {
				      object = basicArray.getJSONObject(i);
				      basics.add(new CookingBasic(object));
				     }
			     }
			 } 
		 }
		 catch (Exception e) {
		     // After logging, null is returned if the failure came before the list was created,
		     // otherwise the partly filled list.
		     Log.e("Cooking Basics", "Exception on loading Cooking Basics",e);
		 }
		    return basics; 
	}

}
