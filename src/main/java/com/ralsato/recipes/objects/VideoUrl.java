/*
 * Holds a video link and its thumbnail image link, parsed from JSON or set by hand.
 */
package com.ralsato.recipes.objects;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoUrl {

	private String url;

	private String thumbnailImageUrl;

	public VideoUrl() {
	}

	public VideoUrl(JSONObject jsonObject) throws JSONException {

		// Url is required and throws JSONException when missing, whereas the thumbnail falls back
		// to an empty string.
		setUrl(jsonObject.getString("Url"));
		setThumbnailImageUrl(jsonObject.isNull("ThumbnailImageUrl") ? ""
				: jsonObject.getString("ThumbnailImageUrl"));
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public void setThumbnailImageUrl(String thumbnailImageUrl) {
		this.thumbnailImageUrl = thumbnailImageUrl;
	}

	public String getThumbnailImageUrl() {
		return thumbnailImageUrl;
	}
}
