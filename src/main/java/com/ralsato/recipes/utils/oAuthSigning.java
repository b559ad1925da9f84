/*
 * Signs request URLs with OAuth 1 HMAC-SHA1 and puts the OAuth parameters into the query string.
 * Each call builds a new consumer from the lowercased APP_ID and APP_SECRET string resources, and
 * lowercases the URL before signing. GET signing hands the URL straight to the consumer. POST
 * signing wraps the URL in UrlStringPostRequestAdapter so the signature is computed for the POST
 * method, then reads the signed URL back. Every method returns an empty string if signing throws.
 */
package com.ralsato.recipes.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.ralsato.recipes.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.http.HttpRequest;
import oauth.signpost.signature.HmacSha1MessageSigner;
import oauth.signpost.signature.QueryStringSigningStrategy;

public class oAuthSigning {
	
public static String signGetRequest(Activity mActivity,String url){
	
		String signedurlreturn = "";
		

		// The key and secret are lowercased before use, and no consumer state is kept between
		// calls.
		OAuthConsumer mConsumer = new CommonsHttpOAuthConsumer(mActivity.getResources().getString(R.string.APP_ID).toLowerCase(), mActivity.getResources().getString(R.string.APP_SECRET).toLowerCase());
		mConsumer.setMessageSigner(new HmacSha1MessageSigner());
		mConsumer.setSigningStrategy(new QueryStringSigningStrategy());
	try{
		// The whole URL is lowercased, query values included, so a parameter Name=Soup is signed
		// and sent as name=soup.
		signedurlreturn = mConsumer.sign(url.toLowerCase());
       }catch(Exception e){
            Log.e("oAuth Signing failed", "oAuth Signing failed", e);
        }
		
		return signedurlreturn;
	}
	 public static String signPostRequest(Activity mActivity,String url) {

	        String queryString = "";
	        OAuthConsumer mConsumer = new CommonsHttpOAuthConsumer(mActivity.getResources().getString(R.string.APP_ID).toLowerCase(), mActivity.getResources().getString(R.string.APP_SECRET).toLowerCase());
	        mConsumer.setMessageSigner(new HmacSha1MessageSigner());
	        mConsumer.setSigningStrategy(new QueryStringSigningStrategy());
	        try {
	            HttpRequest postRequest = new UrlStringPostRequestAdapter(url.toLowerCase());

	            mConsumer.sign(postRequest);
	            // Signing has written the signed URL back through setRequestUrl, so this returns
	            // the URL with the oauth_ parameters appended.
	            queryString = postRequest.getRequestUrl();
	            return  queryString;
	        }catch(Exception e){
	            Log.e("oAuth Signing failed","oAuth Signing failed", e);
	        }

	        return "";
	    }
	 
	 /**
	  * Same steps as the Activity overload, but this one accepts any Context.
	  */
	 public static String signPostRequest(Context mContext,String url) {

	        String queryString = "";
	        OAuthConsumer mConsumer = new CommonsHttpOAuthConsumer(mContext.getResources().getString(R.string.APP_ID).toLowerCase(), mContext.getResources().getString(R.string.APP_SECRET).toLowerCase());
	        mConsumer.setMessageSigner(new HmacSha1MessageSigner());
	        mConsumer.setSigningStrategy(new QueryStringSigningStrategy());
	        try {
	            HttpRequest postRequest = new UrlStringPostRequestAdapter(url.toLowerCase());

	            mConsumer.sign(postRequest);
	            queryString = postRequest.getRequestUrl();
	            return  queryString;
	        }catch(Exception e){
	            Log.e("oAuth Signing failed","oAuth Signing failed", e);
	        }

	        return "";
	    }
	 
	    /**
	     * A minimal HttpRequest over a bare URL string. It reports POST, ignores headers, and has
	     * no body or content type, so only the method and the URL are offered for signing.
	     */
	    public static class UrlStringPostRequestAdapter implements HttpRequest {
	        private String url;

	        public UrlStringPostRequestAdapter(String url) {
	            this.url = url;
	        }

	        public String getMethod() {
	            return "POST";
	        }

	        public String getRequestUrl() {
	            return url;
	        }

	        public void setRequestUrl(String url){
	            this.url=url;
	        }
	        public void setHeader(String name, String value) {
	        }

	        public String getHeader(String header) {
	            return null;
	        }

	        public Map<String, String> getAllHeaders() {
	            return Collections.emptyMap();
	        }

	        public InputStream getMessagePayload() throws IOException {
	            return null;
	        }

	        public String getContentType() {
	            return null;
	        }

	        /**
	         * Returns the URL string itself, since no underlying request object exists.
	         */
	        public Object unwrap() {
	            return url;
	        }
	    }
}
