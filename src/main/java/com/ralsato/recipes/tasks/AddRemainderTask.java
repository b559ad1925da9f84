/*
 * Registers a reminder for a recipe with the recipe service and returns the raw response text. The
 * constructor fixes the endpoint from the SSL base URL. doInBackground builds the XML body from
 * the current user id, the recipe id, the schedule string and the feedback flag. It posts that
 * body to the OAuth-signed URL and reads the reply, unzipping it when the Content-Encoding header
 * says gzip. Every step sits inside one try, so an error anywhere, even while building the body,
 * is logged and yields null. The UI callbacks do nothing.
 */
package com.ralsato.recipes.tasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.ralsato.recipes.ApplicationContext;
import com.ralsato.recipes.R;
import com.ralsato.recipes.utils.DeviceUtils;
import com.ralsato.recipes.utils.oAuthSigning;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class AddRemainderTask extends AsyncTask<Float, Void, String>
{
	private Activity activity;
	boolean alertMe;
	String urlStr, uniqueId, scheduledOn;
    
	public AddRemainderTask(Activity activity, String uniqueId, String scheduledOn, boolean alertMe)
    {
        this.activity = activity;
        this.uniqueId = uniqueId;
        this.scheduledOn = scheduledOn;
        this.alertMe = alertMe;
        urlStr = activity.getResources().getString(R.string.base_service_ssl_url) + "/recipeservice/json/createremainder";
    }
	
	@Override
	protected String doInBackground(Float... unsued) {
		try {
			DefaultHttpClient httpClient = DeviceUtils.getHttpClientWithTimeOut();

			String xmlString = "<CreateRemainder xmlns=\"http://recipehost.example/types\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">";
			xmlString += "<UserId>" + ApplicationContext.userId() + "</UserId>";
			xmlString += "<UniqueId>" + uniqueId + "</UniqueId>";
			// scheduledOn is passed through exactly as the caller supplied it; nothing here checks
			// or reformats it.
			xmlString += "<ScheduledOn>" + scheduledOn + "</ScheduledOn>";
			// The boolean maps to the literal text true or false in RemindForFeedback.
			if (alertMe)
				xmlString += "<RemindForFeedback>true</RemindForFeedback>";
			else
				xmlString += "<RemindForFeedback>false</RemindForFeedback>";
			xmlString += "</CreateRemainder>";

			HttpPost httpPost = new HttpPost(new URI(oAuthSigning.signPostRequest(activity, urlStr)));
			// Host, port and scheme are taken from the signed URI, so the request goes wherever
			// the signed URL points.
			HttpHost targetHost = new HttpHost(httpPost.getURI().getHost(), httpPost.getURI().getPort(), httpPost.getURI().getScheme());
			
			httpPost.addHeader("Accept", "text/xml");
            httpPost.addHeader("Content-Type","application/xml");
            
            // No charset is passed here, so the entity uses the library default encoding rather
            // than UTF-8.
            StringEntity entity = new StringEntity(xmlString);
            entity.setContentType("application/xml");
            httpPost.setEntity(entity);
            httpPost.addHeader("Accept-Encoding", "gzip");
            
            HttpResponse response = httpClient.execute(targetHost, httpPost);

			// receive response as inputStream
			StringBuilder json = new StringBuilder();
			InputStream instream = response.getEntity().getContent();
			
			BufferedReader reader = null;
			Header contentEncoding = response.getFirstHeader("Content-Encoding");
			// Decompression happens only for a gzip Content-Encoding, compared case-insensitively;
			// any other or missing header reads the stream as is.
			if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
			   reader = new BufferedReader(new InputStreamReader(new GZIPInputStream(instream)));
			} else {
			   reader = new BufferedReader(new InputStreamReader(instream));
			}
			String line = reader.readLine();
			while (line != null) {
			    json.append(line);
			    line = reader.readLine();
			}
			reader.close();
			
			return json.toString();
			
		} catch (Exception e) {
	        // The log tag is the exception class name, and the null return is what get() on this
	        // task yields.
	        Log.e(e.getClass().getName(), e.getMessage(), e);
	        return null;
		}
	}

	@Override
    protected void onProgressUpdate(Void... unsued) {

    }

    @Override
    protected void onPostExecute(String responseString) {
    	
    }

}
