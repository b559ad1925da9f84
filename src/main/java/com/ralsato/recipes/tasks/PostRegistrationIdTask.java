/*
 * Registers this device's push registration id with the user service, synchronously on the
 * caller's thread. Create builds an XML AndroidDevice body from ApplicationContext's user id and
 * registration id plus the lowercased app id. It posts the body to an OAuth-signed SSL URL, reads
 * the reply (gunzipping it when the server says so) and reports success as a Boolean.
 */
package com.ralsato.recipes.tasks;

import android.content.Context;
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

/**
 * This is not an AsyncTask: all the network work happens inside Create, on whichever thread calls
 * it.
 */
public class PostRegistrationIdTask {
	
	Context context;
 	String urlStr;
 	
    public PostRegistrationIdTask(Context con)
    {
        this.context = con;
        // The endpoint is fixed per instance from the SSL base URL resource.
        this.urlStr = context.getResources().getString(R.string.base_service_ssl_url) + "/userservice/json/registerandroiddevice";
    }
    
    public Boolean Create(){
    	DefaultHttpClient httpClient = DeviceUtils.getHttpClientWithTimeOut();
    	
    	String xmlString = "<AndroidDevice xmlns=\"http://recipes.example/types\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">";
		xmlString += "<UserId>" + ApplicationContext.userId() + "</UserId>";
		// The app id resource is lowercased before it is sent.
		xmlString += "<ApplicationId>" + context.getResources().getString(R.string.APP_ID).toLowerCase() + "</ApplicationId>";
		xmlString += "<RegistrationId>" + ApplicationContext.registrationId() + "</RegistrationId>";
		xmlString += "</AndroidDevice>";
		try{

	        HttpPost httpPost = new HttpPost(new URI(oAuthSigning.signPostRequest(context, urlStr)));
	        // Host, port and scheme come from the signed URI, so the request goes to the exact
	        // host that was signed.
	        HttpHost targetHost = new HttpHost(httpPost.getURI().getHost(), httpPost.getURI().getPort(), httpPost.getURI().getScheme());
	        httpPost.addHeader("Accept", "text/xml");
	        httpPost.addHeader("Content-Type", "application/xml");
	        
	        StringEntity entity = new StringEntity(xmlString, "UTF-8");
	        entity.setContentType("application/xml");
	        
	        httpPost.setEntity(entity);
	        
	        httpPost.addHeader("Accept-Encoding", "gzip"); 
	        
	        HttpResponse response = httpClient.execute(targetHost, httpPost);
	        InputStream inputStream=null;
	        
	        StringBuilder json = new StringBuilder();
	        inputStream = response.getEntity().getContent();
	        Header contentEncoding = response.getFirstHeader("Content-Encoding");
	        BufferedReader reader =null;
	        // The stream is wrapped for decompression only when Content-Encoding is gzip, compared
	        // ignoring case.
	        if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
	        	reader = new BufferedReader(new InputStreamReader(new GZIPInputStream(inputStream)));
	        } else {
			    reader = new BufferedReader(new InputStreamReader(inputStream));
			}
	        
	        String line = reader.readLine();
	        
			while (line != null) {
				json.append(line);
				line = reader.readLine();
			}
			reader.close();
			
			String responeseString =  json.toString();

			// Success means the reply contains no ErrorCode text at all. This test is broader than
			// the "ErrorCode":100 match in the other tasks, and an empty reply counts as success.
			return !responeseString.contains("ErrorCode") ? true : false;
	        
		}
		catch (Exception ex)
		{
			// Any exception, including a timeout, is logged under its class name and gives false.
			Log.e(ex.getClass().getName(), ex.getMessage(), ex);
			return false;
		}
    }

}
