/*
 * Signs a user in by email on a background thread, then saves the result and moves on to another
 * screen. doInBackground calls postData, which POSTs a small XML User document to an OAuth-signed
 * create-or-update URL. It reads the whole reply into one string and builds a User from the
 * entries of its Value array. onPostExecute then runs on the UI thread. On success it saves the
 * user id and email to the default shared preferences, may post the push registration id, and
 * opens the screen named by the launching intent's RedirectTo extra; on failure it shows a toast.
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
import com.ralsato.recipes.MainActivity;
import com.ralsato.recipes.R;
import com.ralsato.recipes.classes.User;
import com.ralsato.recipes.utils.ControlUtils;
import com.ralsato.recipes.utils.DeviceUtils;
import com.ralsato.recipes.utils.Model;
import com.ralsato.recipes.utils.StringUtils;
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

/**
 * Progress is Void, so no progress updates are published; the result is the signed-in User, or
 * null for any kind of failure.
 */
public class LoginTask extends AsyncTask<Float, Void, User> {
	
	private Activity activity;
	private ProgressDialog progressDialog;
 	String urlStr;
 	private String email;
 	
    public LoginTask(Activity _activity, String emailAddress, ProgressDialog _progressDialog)
    {
        this.activity = _activity;
        this.email = emailAddress;
        
        this.progressDialog = _progressDialog;
        // The URL is built once from the SSL base URL resource; postData signs it again on each
        // call.
        this.urlStr = activity.getResources().getString(R.string.base_service_ssl_url) + "/userservice/json/createorupdate";
    }
    
    @Override
    protected void onPostExecute(User values) {
       
        // A null value means the request, the read or the parse threw, or the reply carried error
        // code 100.
        if(values!=null)
        {
        	final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
    		
    		SharedPreferences.Editor editor = pref.edit();
        	
    		// The id and the email are written in two separate edits, each committed before any
    		// redirect starts.
    		editor.putInt("UserIdNumber",values.getUserId());
    		editor.commit();
    		
    		editor = pref.edit();
    		editor.putString("EmailAddress",email);
    		editor.commit();
    		
    		// This is the intent that started the login activity. Its RedirectTo extra names the
    		// screen to return to. Each check below compares it with one fixed string, so at most
    		// one branch runs. With no extra, or a value that matches nothing, no screen is
    		// started and the activity simply finishes.
    		Intent intent = activity.getIntent();
    		
    		//Post Registration ID if needed
			if (StringUtils.IsNotNullOrBlank(ApplicationContext.registrationId()) && ApplicationContext.userId() > 0) {
				// This only runs when a registration id is present and ApplicationContext already
				// reports a positive user id; Create does its post and read before returning.
				PostRegistrationIdTask postRegistrationIdTask = new PostRegistrationIdTask(activity);
				postRegistrationIdTask.Create();
			}
        	
        	//Go to previous screen
        	if(intent.getStringExtra("RedirectTo") != null && intent.getStringExtra("RedirectTo").equals("Favorites")){
        		Log.e("redirect to at login tasks", "favorites");
        		
        		//show user favorites
        			Intent i = new Intent(activity, MainActivity.class);
        			// Favorites and Personalize both reopen MainActivity and choose the fragment
        			// through the LaunchFragment extra.
        			i.putExtra("LaunchFragment", "Favorites");
        			activity.startActivity(i);
        		
        	}
        	
        	//Go to previous screen
        	if(intent.getStringExtra("RedirectTo") != null && intent.getStringExtra("RedirectTo").equals("Details")){
        		
        		//show recipe details
        			Model.goRecipeDetail(activity, false, intent.getStringExtra("UniqueId"));
        		
        	}
        	
        	//Go to previous screen
        	if(intent.getStringExtra("RedirectTo") != null && intent.getStringExtra("RedirectTo").equals("Community")){
        		
        		//show recent activity
        			Model.goToRecentActivity(activity, false, true);
        		
        	}

        	
        	//Go to previous screen
        	if(intent.getStringExtra("RedirectTo") != null && intent.getStringExtra("RedirectTo").equals("AskQuestion")){
        		
        		//show ask question
        			Model.goToAskQuestion(activity, false, intent.getStringExtra("UniqueId"), true);
        		
        	}
        	
        	//Go to previous screen
        	if(intent.getStringExtra("RedirectTo") != null && intent.getStringExtra("RedirectTo").equals("AddReview")){
        		
        		//show add review
        			Model.goRecipeAddReview(activity, false, intent.getStringExtra("UniqueId"), intent.getStringExtra("Name"));
        		
        	}
        	
        	//Go to previous screen
        	if(intent.getStringExtra("RedirectTo") != null && intent.getStringExtra("RedirectTo").equals("Basics")){
        		
        		//show cooking basics
        		Model.goToCookingBasics(activity, false);
        		
        	}
        	
        	//Go to previous screen
        	if(intent.getStringExtra("RedirectTo") != null && intent.getStringExtra("RedirectTo").equals("Personalize")){
        		
        		//show personalization
        		Intent i = new Intent(activity, MainActivity.class);
    			i.putExtra("LaunchFragment", "Personalize");
    			activity.startActivity(i);
        		
        	}
        }
        else
        {
        	
        	// This is reached when doInBackground returned null, for example after a timeout or an
        	// error-code reply.
        	Toast.makeText(activity.getApplicationContext(), "Login failed",
   			        Toast.LENGTH_SHORT).show();
        	
        }
        
        // Both paths end here, so the dialog is dismissed and the login screen closed whether or
        // not sign-in worked.
        ControlUtils.hideProgressbar(progressDialog);
        activity.finish();
        
    }
    
    protected InputStream postData(Float[] params) throws Exception {
        
        DefaultHttpClient httpClient = DeviceUtils.getHttpClientWithTimeOut();
        
        String xmlString = "<User xmlns=\"http://recipes.example/types\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">";
		xmlString += "<EmailAddress>" + (email != null ? TextUtils.htmlEncode(email) : email) + "</EmailAddress>";
		xmlString += "<CreateFirstProfile>true</CreateFirstProfile>";
		xmlString += "</User>";
        
        // The URL is signed first. Host, port and scheme are then taken from the signed URI so the
        // client gets an explicit target host.
        HttpPost httpPost = new HttpPost(oAuthSigning.signPostRequest(activity, urlStr));
        HttpHost targetHost = new HttpHost(httpPost.getURI().getHost(), httpPost.getURI().getPort(), httpPost.getURI().getScheme());
        httpPost.addHeader("Accept", "text/xml");
        httpPost.addHeader("Content-Type", "application/xml");
        
        InputStream inputStream=null;
        try {
        	
        	// The body is encoded as UTF-8 and labelled application/xml, matching the Content-Type
        	// header set above.
        	StringEntity entity = new StringEntity(xmlString, "UTF-8");
            entity.setContentType("application/xml");
            
        	httpPost.setEntity(entity);
        	
        	// On failure this returns null, and the reader in doInBackground then throws, which is
        	// logged there. The Toast is shown from the UI thread.
        	HttpResponse response = httpClient.execute(targetHost, httpPost);
        	inputStream = response.getEntity().getContent();
        } catch (final Exception e) {
        	activity.runOnUiThread(new Runnable() {
        		@Override
        		public void run() {
        			Toast.makeText(activity.getApplicationContext(), e.getMessage(),
    			        Toast.LENGTH_SHORT).show();
        		}
        	});
        }

        return inputStream;
    }
    
    @Override
	protected User doInBackground(Float... params) {
		
		User user = null;
		
		try {

			
			// The reply is joined line by line with the line breaks dropped, which JSON parsing
			// tolerates.
			StringBuilder json = new StringBuilder();
      			
			BufferedReader reader = new BufferedReader(new InputStreamReader(postData(params)));
			String line = reader.readLine();
			
			while (line != null) {
				json.append(line);
				line = reader.readLine();
			}
			reader.close();
			
		
			String responeseString =  json.toString();
			
			// This is a plain substring test. Any reply containing "ErrorCode":100 written with no
			// spaces counts as a failed login, and user stays null without parsing.
			if(!responeseString.contains("\"ErrorCode\":100"))
			{
			
				JSONObject jsonObj = new JSONObject(json.toString());
			
				JSONArray array = jsonObj.getJSONArray("Value");
			
				// user starts as an empty User, so a Value array with no entries still gives a
				// non-null result. When there are several entries, the last one wins.
				user = new User();
				
				for (int i = 0; i < array.length() ; i++) {
					
					JSONObject object = array.getJSONObject(i);
					user = new User(object.getInt("UserId"), object.getString("UserName"), object.getString("ImageUrl"));
					
				}
				
			}
			

		} catch (Exception e) {
			Log.e("Signup failed","Signup failed",e); 
			// Any exception, such as a network error or a missing UserId, UserName or ImageUrl
			// key, ends in null, which onPostExecute reports as "Login failed".
			user = null;
		}

		return user;
	}


}
