/*
 * Loads the current user's personalization info off the UI thread, using a copy on disk when one
 * exists. getData returns either the cached stream or the live response, which it gunzips if
 * needed and, when external storage is available, writes to the cache and reopens. doInBackground
 * reads that stream into a string and builds a PersonalizationInfo from its Value object.
 * onPostExecute only makes the bound list's items focusable, or shows a "No Results" toast, then
 * hides the progress dialog.
 */
package com.ralsato.recipes.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ListView;
import android.widget.Toast;

import com.ralsato.recipes.ApplicationContext;
import com.ralsato.recipes.R;
import com.ralsato.recipes.objects.PersonalizationInfo;
import com.ralsato.recipes.utils.BaseDiskCache;
import com.ralsato.recipes.utils.ControlUtils;
import com.ralsato.recipes.utils.DeviceUtils;
import com.ralsato.recipes.utils.oAuthSigning;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONObject;

public class PersonalizationInfoTask extends AsyncTask<Float, Integer, PersonalizationInfo> {
	
	private Activity activity;
 	private ProgressDialog progressDialog;
 	private ListView listView;
 	BaseDiskCache diskCache;
 	String urlStr;
 	
    public PersonalizationInfoTask(Activity _activity, ProgressDialog _progressDialog, ListView bindListView )
    {
        this.activity = _activity;
        this.progressDialog = _progressDialog;
        this.listView = bindListView;
        this.diskCache = new BaseDiskCache(activity);
        // The user id is captured when the task is constructed, so the URL names whoever was
        // signed in at that moment.
        this.urlStr = activity.getResources().getString(R.string.base_service_url) + "/UserService/Json/PersonalizationInfo/UserId/" + ApplicationContext.userId();
    }
    
    @Override
    protected void onPostExecute(PersonalizationInfo values) {
        
        if(values!=null)
        {
	        if(listView!=null)
	        {
	        	listView.setItemsCanFocus(true);
	        }
        }
        else
        {
        	
        	Toast.makeText(activity.getApplicationContext(), "No Results",
    			        Toast.LENGTH_SHORT).show();
        	
        }
        
        ControlUtils.hideProgressbar(progressDialog);
    }
    
    protected InputStream getData(Float[] params) throws Exception {
        
        InputStream inputStream=null;
        
    	// The cache key is the decimal string of the URL's hashCode. Because the URL contains the
    	// user id, each user gets a separate entry.
    	if(DeviceUtils.checkExternalStorageEnabled() && diskCache.exists(String.valueOf(urlStr.hashCode())))
        {
        	inputStream = diskCache.getInputStream(String.valueOf(urlStr.hashCode()));
        }
        else
        {
        
        	HttpClient httpClient = DeviceUtils.getHttpClientWithTimeOut();
        
	        Log.e(new URI(oAuthSigning.signGetRequest(activity, urlStr)).toString(), "oAuth String");
	        // The signed URL string is parsed into a URI for the GET. Accepting gzip lets the
	        // server compress the reply.
	        HttpGet getRequest = new HttpGet(new URI(oAuthSigning.signGetRequest(activity, urlStr)));
	        getRequest.addHeader("Accept-Encoding", "gzip"); 
	        
	        HttpResponse response = httpClient.execute(getRequest);
	        inputStream = response.getEntity().getContent();
	        Header contentEncoding = response.getFirstHeader("Content-Encoding");
	        if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
	        	// The stream is decompressed before it is stored, so the cache holds plain text
	        	// and later cache reads need no gzip handling.
	        	inputStream = new GZIPInputStream(inputStream);
	        	if(DeviceUtils.checkExternalStorageEnabled())
	        	{
	        		diskCache.store(String.valueOf(urlStr.hashCode()), inputStream);
	        		// From here on the caller reads the cached copy, not the network stream.
	        		inputStream = diskCache.getInputStream(String.valueOf(urlStr.hashCode()));
	        	}
	        }
	        else {
	       	 if(DeviceUtils.checkExternalStorageEnabled())
	       	 {
	       		 diskCache.store(String.valueOf(urlStr.hashCode()), inputStream);
	       		 inputStream = diskCache.getInputStream(String.valueOf(urlStr.hashCode()));
	       	 }
	        }
        }

        return inputStream;
    }

    @Override
	protected PersonalizationInfo doInBackground(Float... params) {
		
		PersonalizationInfo info=null;
		
		try {

				StringBuilder json = new StringBuilder();
      			
				BufferedReader reader = new BufferedReader(new InputStreamReader(getData(params)));
				String line = reader.readLine();
				
				while (line != null) {
					json.append(line);
					line = reader.readLine();
				}
				reader.close();
				
			
				String responeseString =  json.toString();
				
				// This uses the same substring error test as the login task: a reply containing
				// "ErrorCode":100 is not parsed, and the result stays null.
				if(!responeseString.contains("\"ErrorCode\":100"))
				{
				
					JSONObject jsonObj = new JSONObject(responeseString);
				
					// getJSONObject throws when Value is missing or is not an object. The catch
					// below turns that into a null result.
					if(jsonObj.getJSONObject("Value") != null){
						info = new PersonalizationInfo(jsonObj.getJSONObject("Value"));
					}
				}

		} catch (Exception e) {
			// Any failure leaves info null, and onPostExecute shows "No Results" for it.
			Log.e("Loading Personalization Steps","Loading Personalization Steps", e); 
		}

		return info;
	}


}
