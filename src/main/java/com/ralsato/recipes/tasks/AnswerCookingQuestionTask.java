/*
 * Posts an answer to a cooking question and reports whether the service accepted it. Unlike the
 * other tasks here, it is a plain class: Create runs the whole request on the calling thread and
 * blocks until the reply is read. The reply counts as success only when its text lacks ErrorCode,
 * and any exception, including a network failure, gives false.
 */
package com.ralsato.recipes.tasks;

import android.app.Activity;
import android.text.TextUtils;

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

public class AnswerCookingQuestionTask
{
	Activity activity;
	String urlStr;
    
	/**
	 * Only the activity is kept; it is used for its resources and for signing each request.
	 */
	public AnswerCookingQuestionTask(Activity activity)
    {
        this.activity = activity;
        urlStr = activity.getResources().getString(R.string.base_service_ssl_url) + "/recipeservice/json/answerquestion";
    }
	
	public Boolean Create(int questionId, String answer)
	{
		DefaultHttpClient httpClient = DeviceUtils.getHttpClientWithTimeOut();
		
		String xmlString = "<CookingAnswer xmlns=\"http://recipehost.example/types\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">";
		// questionId is written as given; nothing here checks that it refers to an existing
		// question.
		xmlString += "<QuestionId>" + questionId + "</QuestionId>";
		// user text is escaped so it cannot break the XML body
		xmlString += "<Answer>" + (answer == null ? null : TextUtils.htmlEncode(answer)) + "</Answer>";
		// The answering user is read at call time from ApplicationContext.
		xmlString += "<AnsweredByUserId>" + ApplicationContext.userId() + "</AnsweredByUserId>";
		xmlString += "</CookingAnswer>";

		try
		{
			HttpPost httpPost = new HttpPost(new URI(oAuthSigning.signPostRequest(activity, urlStr)));
			HttpHost targetHost = new HttpHost(httpPost.getURI().getHost(), httpPost.getURI().getPort(), httpPost.getURI().getScheme());
			
			httpPost.addHeader("Accept", "text/xml");
            httpPost.addHeader("Content-Type","application/xml");
            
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
			// The Accept-Encoding header lets the server compress; decompression runs only when
			// the server says it did.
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
			
			// This is a substring test, so any occurrence of ErrorCode in the reply counts as
			// failure.
			return !json.toString().contains("ErrorCode");
		}
		catch(Exception ex)
		{
			// The exception is dropped without logging, so callers only ever see false.
			return false;
		}
	}
}
