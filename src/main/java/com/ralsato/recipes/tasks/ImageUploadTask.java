/*
 * Uploads a bitmap as a JPEG, Base64-encoded inside an XML UploadImage document together with a
 * feedback id and comments. The document is POSTed to a signed SSL service URL. Upload runs on the
 * calling thread, reads the response body without keeping it, and logs any failure rather than
 * reporting it to the caller.
 */
package com.ralsato.recipes.tasks;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.ralsato.recipes.R;
import com.ralsato.recipes.utils.DeviceUtils;
import com.ralsato.recipes.utils.oAuthSigning;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.net.URI;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class ImageUploadTask {
	private Activity activity;
	Bitmap bitmap;
	String urlStr;
	int feedbackId;
	String comments;

	public ImageUploadTask(Activity activity, int feedbackId, String comments) {
		this.activity = activity;
		this.feedbackId = feedbackId;
		this.comments = comments;
		
		urlStr = activity.getResources().getString(R.string.base_service_ssl_url) + "/recipeservice/json/uploadimage";
	}

	public void Upload(Bitmap bitmap) {
		try {
			this.bitmap = bitmap;
			
			DefaultHttpClient httpClient = DeviceUtils.getHttpClientWithTimeOut();
			
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			// Quality 100 is the maximum JPEG quality, so this step does the least lossy
			// compression.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);

        	String xmlString = "<UploadImage xmlns=\"http://cookbook-service.example/types\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">";
        	xmlString += "<ImageContents>" + Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT) + "</ImageContents>";
        	
        	xmlString += "<FeedbackId>" + feedbackId +"</FeedbackId>";
        	// Comments are HTML-escaped so that characters such as < and & cannot break the XML;
        	// null comments become the text "null" through String.valueOf.
        	xmlString += "<Comments>" + TextUtils.htmlEncode(String.valueOf(comments)) + "</Comments>";
        	xmlString += "</UploadImage>";
        	
        	HttpPost httpPost = new HttpPost(new URI(oAuthSigning.signPostRequest(activity, urlStr)));
        	// The port is -1 when the signed URL names none, and HttpHost then uses the scheme's
        	// default port.
        	HttpHost targetHost = new HttpHost(httpPost.getURI().getHost(), httpPost.getURI().getPort(), httpPost.getURI().getScheme());
        	httpPost.addHeader("Accept", "text/xml");

        	httpPost.addHeader("Content-Type", "application/xml");
        	
        	StringEntity entity = new StringEntity(xmlString, "UTF-8");        	
        	entity.setContentType("application/xml");
        	httpPost.setEntity(entity);
			
			// The request goes to the host the signed URL names.
			HttpResponse httpResponse = httpClient.execute(targetHost, httpPost);
			
            // The body is drained line by line into the builder, and the builder is not used
            // further.
            StringBuilder jsonReponse = new StringBuilder();
			BufferedReader in = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));
			String line = in.readLine();
			while (line != null) {
				jsonReponse.append(line);
				line = in.readLine();
			}
			
			return;
        } catch(Exception e) {
			// Every failure, whether encoding, signing or network, ends here, and Upload returns
			// normally either way.
			Log.e(e.getClass().getName(), e.getMessage(), e);
        }
	}
}
