/*
 * Posts a helpful vote for the recipe named by uniqueId as an XML Vote document to a signed SSL
 * service URL. doInBackground builds the body and sends it with gzip accepted. It reads the
 * response, decompressing if needed, and returns the raw text, or null on any failure. The execute
 * parameters are not read, and onPostExecute ignores the result.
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

public class LikeRecipeTask extends AsyncTask<Float, Void, String> {
	private Activity activity;
	String urlStr;
	String uniqueId;

	public LikeRecipeTask(Activity activity, String uniqueId) {
		this.activity = activity;
		this.uniqueId = uniqueId;
		
		urlStr = activity.getResources().getString(R.string.base_service_ssl_url) + "/recipeservice/json/voterecipe";
	}

	@Override
	protected String doInBackground(Float... unsued) {
		try {
			DefaultHttpClient httpClient = DeviceUtils.getHttpClientWithTimeOut();
			
			String xmlString = "<Vote xmlns=\"http://cookbook-service.example/types\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">";
			
        	// The user id element is included only when the id is positive; otherwise the vote is
        	// sent without it.
        	if(ApplicationContext.userId() > 0) xmlString += "<UserId>" + ApplicationContext.userId() + "</UserId>";

			// Every vote sent by this task is marked helpful; there is no path that sends false.
			xmlString += "<IsHelpful>true</IsHelpful>";
        	
        	xmlString += "<UniqueId>" + this.uniqueId + "</UniqueId>";

        	xmlString += "</Vote>";
        	
			
        	HttpPost httpPost = new HttpPost(new URI(oAuthSigning.signPostRequest(activity, urlStr)));
        	HttpHost targetHost = new HttpHost(httpPost.getURI().getHost(), httpPost.getURI().getPort(), httpPost.getURI().getScheme());
        	httpPost.addHeader("Accept", "text/xml");

        	httpPost.addHeader("Content-Type", "application/xml");
        	
        	StringEntity entity = new StringEntity(xmlString);        	
        	entity.setContentType("application/xml");
        	httpPost.setEntity(entity);
			
			// Asking for gzip means the response may come compressed, which is why the reader
			// below checks Content-Encoding.
			httpPost.addHeader("Accept-Encoding", "gzip");
		
			HttpResponse httpResponse = httpClient.execute(targetHost, httpPost);
			
            StringBuilder jsonReponse = new StringBuilder();
            InputStream instream = httpResponse.getEntity().getContent();
			
			BufferedReader in;
			Header contentEncoding = httpResponse.getFirstHeader("Content-Encoding");
			// The body is decompressed only when the server marks it gzip; otherwise it is read as
			// is.
			if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
            	in = new BufferedReader(new InputStreamReader(new GZIPInputStream(instream)));
		    } else {
		    	in = new BufferedReader(new InputStreamReader(instream));
		    }
			String line = in.readLine();
			while (line != null) {
				jsonReponse.append(line);
				line = in.readLine();
			}
			in.close();
			
			return jsonReponse.toString();	
		} catch(Exception e) {
			Log.e(e.getClass().getName(), e.getMessage(), e);	
		}
		
		// Reached only after an exception, so a null result means the vote request failed
		// somewhere.
		return null;
	}

	@Override
	protected void onProgressUpdate(Void... unsued) { }

	/**
	 * Empty, so neither the response text nor a null failure result reaches the UI.
	 */
	@Override
	protected void onPostExecute(String responseString) { }
}
