/*
 * Sends a "helpful" vote for one cooking-basics entry and returns what the service answers. The
 * constructor fixes the service URL on the calling thread. doInBackground runs on the worker
 * thread and works in this order: it builds an XML Vote document for the current user and entry,
 * signs the URL with oAuthSigning, and posts the XML with gzip allowed. It then reads the body,
 * unzipping it when the response is marked gzip. Any exception is shown as a toast through
 * runOnUiThread and logged, and the method falls through to null.
 */
package com.ralsato.recipes;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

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

/**
 * Posts a "helpful" vote for one cooking-basics entry on a worker thread and returns the raw
 * response body, or null when any step throws or the service answers with an error status.
 */
public class LikeBasicTask extends AsyncTask<Void, Void, String> {

	private Activity activity;
	/**
	 * Unsigned endpoint, built once from the base SSL URL resource; a signed copy is derived from
	 * it on every doInBackground call.
	 */
	String urlStr;
	int cookingBasicId;
	String description;

	public LikeBasicTask(Activity activity, int cookingBasicId) {
		this.activity = activity;
		this.cookingBasicId = cookingBasicId;
		urlStr = activity.getResources().getString(R.string.base_service_ssl_url) + "/recipeservice/json/VoteCookingBasic";
	}

	@Override
	protected void onProgressUpdate(Void... unsued) {

	}

	@Override
	protected String doInBackground(Void... unused) {
		try {
			String strJson = "";
			
			DefaultHttpClient httpClient = DeviceUtils.getHttpClientWithTimeOut();
			// The payload is built by string concatenation; only numeric values are inserted, so
			// no XML escaping is applied.
			String xmlString = "<Vote xmlns=\"http://recipes-service.example/types\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">";
			xmlString += "<UserId>"+ ApplicationContext.userId() + "</UserId>";
			xmlString += "<IsHelpful>true</IsHelpful>";
			xmlString += "<CookingBasicsId>"+ cookingBasicId + "</CookingBasicsId>";
			xmlString += "</Vote>";
			
			// A signed string that does not parse as a URI throws URISyntaxException, which lands
			// in the catch block below.
			HttpPost httpPost = new HttpPost(new URI(oAuthSigning.signPostRequest(activity, urlStr)));
			// getPort() is -1 when the signed URI has no explicit port, and HttpHost then uses the
			// scheme's default port.
			HttpHost targetHost = new HttpHost(httpPost.getURI().getHost(), httpPost.getURI().getPort(), httpPost.getURI().getScheme());
			httpPost.addHeader("Accept", "text/xml");
			httpPost.addHeader("Content-Type", "application/xml");
			            
			StringEntity entity = new StringEntity(xmlString);
			entity.setContentType("application/xml");
			httpPost.setEntity(entity);			
			httpPost.addHeader("Accept-Encoding","gzip");
			
			// The request goes to the host inside urlStr.
			HttpResponse response = httpClient.execute(targetHost,httpPost);		

			StringBuilder builder = new StringBuilder();					
			InputStream instream = response.getEntity().getContent();				
			BufferedReader reader = null;
			Header contentEncoding = response.getFirstHeader("Content-Encoding");
			// The comparison ignores case, so a header value of "GZIP" also selects the unzipping
			// reader.
			if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) 
			{					
				reader = new BufferedReader(new InputStreamReader(new GZIPInputStream(instream)));
			}
			else
			{
				reader = new BufferedReader(new InputStreamReader(instream));
			}		
		
			// readLine drops line terminators, so a body of "a\nb" comes back as "ab".
			String line = reader.readLine();

	        for (; line != null; line = reader.readLine()) 
	        {
	            builder.append(line);
	        }
	        reader.close();
	            
	        strJson = builder.toString();
	        
	        // An error status (a rejected signature, a server error) means the vote was not recorded.
	        if (response.getStatusLine().getStatusCode() != 200)
	        	return null;
	        return strJson;
			
		} catch (final Exception e) {
			// Toasts must be shown from the UI thread
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(activity.getApplicationContext(), e.getMessage(),Toast.LENGTH_LONG).show();
				}
			});
			Log.e(e.getClass().getName(), e.getMessage(), e);
		}
		return null;
	}

}
