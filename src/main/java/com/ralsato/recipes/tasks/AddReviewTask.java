/*
 * Submits a recipe rating with an optional comment and, when a photo is given, uploads that photo
 * against the feedback record the rating created. doInBackground first posts a Rate XML body to
 * the signed SSL endpoint and parses the first feedback in the reply. Only if that succeeds and a
 * bitmap was supplied does it send a second request, a Base64 JPEG upload to the non-SSL base URL.
 * The progress dialog passed in is hidden on failure and again in onPostExecute. onPostExecute
 * closes the activity when the final reply carries no ErrorCode text.
 */
package com.ralsato.recipes.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.ralsato.recipes.ApplicationContext;
import com.ralsato.recipes.R;
import com.ralsato.recipes.classes.Feedback;
import com.ralsato.recipes.utils.ControlUtils;
import com.ralsato.recipes.utils.DeviceUtils;
import com.ralsato.recipes.utils.oAuthSigning;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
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
import org.json.JSONArray;
import org.json.JSONObject;

public class AddReviewTask extends AsyncTask<Float, Void, String>
{
	private Activity activity;
	String uniqueId, description;
	int rating;
    String urlStr;
    private ProgressDialog progressDialog;
    private Bitmap bitmap;
    
	/**
	 * A null bitmap skips the image upload entirely.
	 */
	public AddReviewTask(Activity activity, String uniqueId, int rating, String description
			, ProgressDialog progressDialog, Bitmap bitmap)
    {
        this.activity = activity;
        this.uniqueId = uniqueId;
        this.rating = rating;
        this.description = description;
        this.progressDialog = progressDialog; 
        this.bitmap = bitmap;
        // This is the endpoint for the rating; the image upload builds its own URL later.
        urlStr = activity.getResources().getString(R.string.base_service_ssl_url) + "/recipeservice/json/rate";
    }
	
	@Override
	protected String doInBackground(Float... unsued) {
		try {
			DefaultHttpClient httpClient = DeviceUtils.getHttpClientWithTimeOut();

			String xmlString = "<Rate xmlns=\"http://recipehost.example/types\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">";
			xmlString += "<UniqueId>" + uniqueId + "</UniqueId>";
			// Signed-in users, whose id is above zero, are identified by user id; otherwise the
			// device id is sent in the EmailAddress element.
			if(ApplicationContext.userId() > 0)
				xmlString += "<UserId>" + ApplicationContext.userId() + "</UserId>";
			else
				xmlString += "<EmailAddress>" + ApplicationContext.uniqueDeviceId() + "</EmailAddress>";
			xmlString += "<Rating>" + rating + "</Rating>";
			// user text is escaped so it cannot break the XML body
			xmlString += "<Comments>" + (description == null ? null : TextUtils.htmlEncode(description)) + "</Comments>";
			xmlString += "</Rate>";

			HttpPost httpPost = new HttpPost(new URI(oAuthSigning.signPostRequest(activity, urlStr)));
			HttpHost targetHost = new HttpHost(httpPost.getURI().getHost(), httpPost.getURI().getPort(), httpPost.getURI().getScheme());
			
			httpPost.addHeader("Accept", "text/xml");
            httpPost.addHeader("Content-Type","application/xml");
            
            StringEntity entity = new StringEntity(xmlString, "UTF-8");
            entity.setContentType("application/xml");
            httpPost.setEntity(entity);
            httpPost.addHeader("Accept-Encoding", "gzip");
            
            HttpResponse response = httpClient.execute(targetHost, httpPost);

			// receive response as inputStream
			StringBuilder json = new StringBuilder();
			InputStream instream = response.getEntity().getContent();
			
			BufferedReader reader = null;
			Header contentEncoding = response.getFirstHeader("Content-Encoding");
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
			
			String responseString = json.toString();
			Feedback feedback = null;
			
			// Only the exact text "ErrorCode":100 skips parsing. Other replies go to JSONObject,
			// and a missing or non-array Value makes getJSONArray throw, ending in the catch with
			// null.
			if(!responseString.contains("\"ErrorCode\":100"))
		    {
				JSONObject jsonObj = new JSONObject(responseString);
				if (jsonObj.getJSONArray("Value") != null)
				{
					JSONArray feedbackArray = jsonObj.getJSONArray("Value");
					
					// only the first returned feedback is used
					if (feedbackArray.length() > 0) {
						JSONObject object = feedbackArray.getJSONObject(0);
						feedback = new Feedback(object);
			    	}
				}
		    }
			
			// Both conditions are needed because the upload refers to the feedback id, so it
			// cannot run before a rating has been recorded.
			if (bitmap != null && feedback != null){
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				// Quality 100 keeps full JPEG quality, and the whole compressed image is held in
				// memory before encoding.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
				
				xmlString = "<UploadImage xmlns=\"http://recipehost.example/types\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">";
				xmlString += "<FeedbackId>" + feedback.getFeedbackId() + "</FeedbackId>";
				
				byte[] data = bos.toByteArray(); //bos is ByteArrayOutputStream object which holds Bitmap
				// Base64.DEFAULT inserts line breaks into the output, and those end up inside the
				// ImageContents element.
				String base64Image = Base64.encodeToString(data, Base64.DEFAULT);
				
				xmlString += "<ImageContents>" + base64Image + "</ImageContents>";
				xmlString += "</UploadImage>";

				// This upload URL uses base_service_url, not the ssl base, so the request
				// goes to the host that URL names.
				HttpPost httpPost1 = new HttpPost(new URI(oAuthSigning.signPostRequest(activity, activity.getResources().getString(R.string.base_service_url) + "/recipeservice/json/uploadimage")));
				HttpHost targetHost1 = new HttpHost(httpPost1.getURI().getHost(), httpPost1.getURI().getPort(), httpPost1.getURI().getScheme());
				
				httpPost1.addHeader("Accept", "text/xml");
	            httpPost1.addHeader("Content-Type","application/xml");
	            
	            StringEntity entity1 = new StringEntity(xmlString);
	            entity1.setContentType("application/xml");
	            httpPost1.setEntity(entity1);
	            
	            // The same client is reused; this request does not ask for gzip, so the reply is
	            // read below without decompression.
	            response = httpClient.execute(targetHost1, httpPost1);

				// receive response as inputStream
				json = new StringBuilder();
				reader = new BufferedReader( new InputStreamReader(response.getEntity().getContent()));
				line = reader.readLine();
				while (line != null) {
				    json.append(line);
				    line = reader.readLine();
				}
				reader.close();
			}
			
			// When an upload ran, this is the upload reply and the rating reply is discarded;
			// otherwise it is the rating reply.
			return json.toString();
			
		} catch (Exception e) {
	        // The dialog is hidden on failure from the background thread; onPostExecute then runs
	        // with null and hides it again.
	        ControlUtils.hideProgressbar(progressDialog);
	        Log.e(e.getClass().getName(), e.getMessage(), e);
	        return null;
		}
	}

	@Override
    protected void onProgressUpdate(Void... unsued) {

    }

    @Override
    protected void onPostExecute(String responseString) {
        ControlUtils.hideProgressbar(progressDialog);
        // The activity closes only for a non-null reply with no ErrorCode text anywhere in it, so
        // failures leave the user on the screen.
        if(responseString != null && !responseString.contains("ErrorCode"))
        	activity.finish();
    }
}
