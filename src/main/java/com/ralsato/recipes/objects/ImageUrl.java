/*
 * An image reference with URL, comment, display order and default flag. It can build a Uri of the
 * plain URL or one with size and crop query parameters appended.
 */
package com.ralsato.recipes.objects;

import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageUrl {

	private String url;
	private String comment;
	private int displayOrder;
	
	private boolean isDefault;
	
	public ImageUrl () { }
	
	/**
	 * Builds a default image with comment "" and display order 1. It declares JSONException
	 * although nothing in the body throws it, so callers must still catch it.
	 */
	public ImageUrl (String url) throws JSONException { //default for now
		
		this.url = url;
		this.comment = "";
		displayOrder = 1;
		this.isDefault = true; 
	}
	
	/**
	 * Url and IsDefault are required and throw JSONException when missing. Comment falls back to
	 * "" and DisplayOrder to 0, so JSON-built images get order 0 where the URL constructor uses 1.
	 */
	public ImageUrl (JSONObject object) throws JSONException {
		
		this.url = object.getString("Url");
		this.comment = object.isNull("Comment") ? "" : object.getString("Comment");
		this.displayOrder = object.isNull("DisplayOrder") ? 0 : object.getInt("DisplayOrder");
		
		this.isDefault = object.getBoolean("IsDefault");
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}
	
	public Uri getUri() {
		return Uri.parse(this.url);
	}
	
	/**
	 * Appends the query string to the stored URL as is; for example url "img/a.jpg" with 200 and
	 * 150 gives "img/a.jpg?width=200&height=150&crop=auto&scale=both".
	 */
	public Uri getUri(int width, int height) {
		
		// append the requested size and cropping options to the image url
		return Uri.parse(this.url + "?width=" + width + "&height=" + height + "&crop=auto&scale=both");
	}

	public void setDisplayOrder(int displayOrder) {
		this.displayOrder = displayOrder;
	}

	public int getDisplayOrder() {
		return displayOrder;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getComment() {
		return comment;
	}

	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

	public boolean isDefault() {
		return isDefault;
	}  
	
}
