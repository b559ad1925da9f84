/*
 * Sends a cooking question about a recipe to the recipe service as an XML body and hands back the
 * raw response text. The constructor fixes the endpoint from the SSL base URL resource.
 * doInBackground then builds the XML, signs the URL through oAuthSigning and posts it with gzip
 * allowed. It reads the reply line by line, decompressing only when the server marks it gzip. Any
 * failure is logged and gives null, and both UI-thread callbacks are empty, so the result reaches
 * a caller only through the AsyncTask result.
 */
package com.ralsato.recipes.tasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;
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

public class AddCookingQuestionTask extends AsyncTask<Float, Void, String>
{
	Activity activity;
	String question, uniqueId;
    String urlStr;
    
	/**
	 * Reads the base URL from the activity's resources at construction, so the activity must
	 * already be usable when the task is created.
	 */
	public AddCookingQuestionTask(Activity activity, String question, String uniqueId)
    {
        this.activity = activity;
        this.question = question;
        this.uniqueId = uniqueId;
        urlStr = activity.getResources().getString(R.string.base_service_ssl_url) + "/recipeservice/json/createquestion";
    }
	
	@Override
	protected String doInBackground(Float... unsued) {
		DefaultHttpClient httpClient = DeviceUtils.getHttpClientWithTimeOut();
		
		String xmlString = "<CookingQuestion xmlns=\"http://recipehost.example/types\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">";
		// The user id is read when the task runs, not when it is built.
		xmlString += "<UserId>" + ApplicationContext.userId() + "</UserId>";
		// user text is escaped so it cannot break the XML body
		xmlString += "<Question>" + (question == null ? null : TextUtils.htmlEncode(question)) + "</Question>";
		// A null question becomes the literal text null inside the Question element, because the
		// ternary yields null and string concatenation prints it.
		xmlString += "<RelatedRecipeUniqueId>" + uniqueId + "</RelatedRecipeUniqueId>";
		xmlString += "<PostToActivity>true</PostToActivity>";
		xmlString += "</CookingQuestion>";

		try {
			// The signed string becomes the request URI; a malformed one throws URISyntaxException
			// and ends in the catch below.
			HttpPost httpPost = new HttpPost(new URI(oAuthSigning.signPostRequest(activity, urlStr)));
			// A URI with no explicit port reports -1, which HttpHost treats as the default port
			// for the scheme.
			HttpHost targetHost = new HttpHost(httpPost.getURI().getHost(), httpPost.getURI().getPort(), httpPost.getURI().getScheme());
			
			httpPost.addHeader("Accept", "text/xml");
            httpPost.addHeader("Content-Type","application/xml");
            
            // UTF-8 is given explicitly so non-ASCII question text is sent intact.
            StringEntity entity = new StringEntity(xmlString,"UTF-8");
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
			// readLine strips line breaks, so a multi-line reply is joined with nothing between
			// the lines.
			String line = reader.readLine();
			while (line != null) {
			    json.append(line);
			    line = reader.readLine();
			}
			reader.close();
			
			return json.toString();
			
		} catch (Exception e) {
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
