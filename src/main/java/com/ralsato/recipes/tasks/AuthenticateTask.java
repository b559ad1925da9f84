/*
 * Checks a security code with the user service and, on success, saves the code and may open the
 * personalize screen. doInBackground calls postData, which posts the user id and escaped code to
 * the signed SSL authenticate endpoint and returns the response stream. doInBackground then reads
 * the JSON and builds a User from the Value array. onPostExecute treats any non-null User as a
 * correct code and stores it in default shared preferences. It then follows a RedirectTo extra of
 * Personalize, shows a toast and hides the progress dialog.
 */
package com.ralsato.recipes.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.ralsato.recipes.ApplicationContext;
import com.ralsato.recipes.PersonalizeActivity;
import com.ralsato.recipes.R;
import com.ralsato.recipes.classes.User;
import com.ralsato.recipes.utils.ControlUtils;
import com.ralsato.recipes.utils.DeviceUtils;
import com.ralsato.recipes.utils.oAuthSigning;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class AuthenticateTask extends AsyncTask<Float, Void, User> 
{
	private Activity activity;
	private String securityCode;
	private ProgressDialog progressDialog;
	String urlStr;
    
	/**
	 * securityCode is kept as given and is escaped only when the body is built.
	 */
	public AuthenticateTask(Activity activity, String securityCode, ProgressDialog progressDialog)
    {
        this.activity = activity;
        this.securityCode = securityCode;
        this.progressDialog = progressDialog;
        urlStr = activity.getResources().getString(R.string.base_service_ssl_url) + "/userservice/json/authenticate";
    }
	
	@Override
	protected void onPostExecute(User authenticateResults)
	{	
		if(authenticateResults != null)
		{
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
    		SharedPreferences.Editor editor = pref.edit();
    		// The code is saved only after a successful check, under the key SecurityCode.
    		editor.putString("SecurityCode", this.securityCode);
	    	editor.commit();
	    	
	    	Intent intent = activity.getIntent();
	    	// The redirect target comes from the intent that started this activity; only the exact
	    	// value Personalize is acted on.
	    	if(intent.getStringExtra("RedirectTo") != null && intent.getStringExtra("RedirectTo").equals("Personalize"))
	    	{
	    		Intent personalizeIntent = new Intent(activity,PersonalizeActivity.class);
	            activity.startActivity(personalizeIntent);
	    	}
			Toast.makeText(activity.getApplicationContext(), "correct Code", Toast.LENGTH_SHORT).show();
		}
		else
			Toast.makeText(activity.getApplicationContext(), "Incorrect Code", Toast.LENGTH_SHORT).show();
		
		// The dialog is hidden on both outcomes.
		ControlUtils.hideProgressbar(progressDialog);
	}
	
	/**
	 * Returns the raw response body, or null when sending fails; params are not used.
	 */
	protected InputStream postData(Float[] params) throws Exception
	{
        // Create a new HttpClient and Post Header
		InputStream inputSteam = null;
		DefaultHttpClient httpClient = DeviceUtils.getHttpClientWithTimeOut();
		
		String xmlString = "<User xmlns=\"http://recipehost.example/types\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">";
		xmlString += "<UserId>" + ApplicationContext.userId() + "</UserId>";
		// user text is escaped so it cannot break the XML body
		xmlString += "<SecurityCode>" + (securityCode == null ? null : TextUtils.htmlEncode(securityCode)) + "</SecurityCode>";
		xmlString += "</User>";

		// The request is built from the string directly, so a bad URL throws
		// IllegalArgumentException here, outside the try, and propagates to doInBackground.
		HttpPost httpPost = new HttpPost(oAuthSigning.signPostRequest(activity, urlStr));
		HttpHost targetHost = new HttpHost(httpPost.getURI().getHost(), httpPost.getURI().getPort(), httpPost.getURI().getScheme());
		
		httpPost.addHeader("Accept", "text/xml");
        httpPost.addHeader("Content-Type","application/xml");

        try
        {
            StringEntity entity = new StringEntity(xmlString,"UTF-8");
            entity.setContentType("application/xml");
            httpPost.setEntity(entity);
            
            HttpResponse response = httpClient.execute(targetHost, httpPost);			
			// The stream is returned unread; the caller reads and closes it.
			inputSteam = response.getEntity().getContent();
        }
        catch(final Exception ex)
        {
        	// The toast is shown from the UI thread. After a failure this returns null, and the
        	// reader in doInBackground then throws and is caught there.
        	activity.runOnUiThread(new Runnable() {
        		@Override
        		public void run() {
        			Toast.makeText(activity.getApplicationContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
        		}
        	});
        }
        
		return inputSteam;
    }

    @Override
    protected User doInBackground(Float... params) {
    	User user = null;
    	try
        {        	
        	StringBuilder json = new StringBuilder();
        	BufferedReader reader = new BufferedReader( new InputStreamReader(postData(params)));
			String line = reader.readLine();
			while (line != null) {
			    json.append(line);
			    line = reader.readLine();
			}
			
			String responseString = json.toString();
			
		    // Only the exact text "ErrorCode":100 counts as a rejected code. Any other reply is
		    // parsed, and a missing Value array throws into the catch.
		    if(!responseString.contains("\"ErrorCode\":100"))
		    {
		    	JSONObject jsonObj = new JSONObject(responseString);
		    	JSONArray userArray = jsonObj.getJSONArray("Value");
		    	// With an empty Value array this no-argument User is returned, and onPostExecute
		    	// still treats it as a correct code.
		    	user = new User();
		    	// Each element replaces the previous User, so only the last entry is kept.
		    	for (int i = 0; i < userArray.length(); i++) {
		        	JSONObject object = userArray.getJSONObject(i);
		        	user = new User(object.getInt("UserId"), object.getString("UserName")
		        			, object.getString("ImageUrl"));
		    	}
		    }
			
			return user;
			
        }catch (Exception e) {
            // Any failure here, including a null stream from postData or malformed JSON, is logged
            // and ends in a null User.
            Log.e("Signup failed", "Signup failed", e);
        }
		// This is reached only after an exception, and then returns null.
		return null;
    }
}
