/*
 * Data holder for one feedback entry: id, text, author id and name, image URL, creation date and
 * rating. It can be built from a server JSON object, from every value passed directly, or empty
 * and filled through setters.
 */
package com.ralsato.recipes.classes;

import com.ralsato.recipes.utils.Extensions;

import java.text.ParseException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Feedback {
	private int feedbackId;
	private String details;
	
	public void setFeedbackId(int feedbackId) {
		this.feedbackId = feedbackId;
	}
	public int getFeedbackId() {
		return feedbackId;
	}
	public void setDetails(String details) {
		this.details = details;
	}
	public String getDetails() {
		return details;
	}
	
	private int userId;
	private String userName;
	private String imageUrl;
	private Date created;
	private int rating;
	
	/**
	 * Leaves the strings and date null and the ints 0 until the setters are called.
	 */
	public Feedback () {}
	
	/**
	 * FeedbackId, UserId, UserName, Created and Rating are required, and a missing key throws
	 * JSONException. Details and FeedbackImageUrl become "" when null or missing, so those two
	 * getters never return null for a parsed entry.
	 */
	public Feedback (JSONObject object) throws JSONException, ParseException {
			
    	this.feedbackId = object.getInt("FeedbackId");
    	this.details = object.isNull("Details") ? "" : object.getString("Details");
    	this.userId = object.getInt("UserId");
    	this.userName = object.getString("UserName");
    	this.imageUrl = object.isNull("FeedbackImageUrl") ? "" : object.getString("FeedbackImageUrl");
    	// The date string goes through Extensions.ConvertJSONStringToDate, and this constructor
    	// declares the ParseException it may throw.
    	this.created = Extensions.ConvertJSONStringToDate(object.getString("Created")); 
    	this.rating = object.getInt("Rating");
	}
	
	/**
	 * Stores the arguments as given, with no null-to-empty mapping as in the JSON constructor;
	 * note that rating comes before created in the parameter list.
	 */
	public Feedback (
			int feedbackId, 
			String details, 
			int userId, 
			String userName, 
			String imageUrl, 
			int rating,
			Date created) {
		
		this.feedbackId = feedbackId;
    	this.details = details;
    	this.userId = userId;
    	this.userName = userName;
    	this.imageUrl = imageUrl;
    	this.created = created;
    	this.rating = rating;
	}
	
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public int getUserId() {
		return userId;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getUserName() {
		return userName;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setCreated(Date created) {
		this.created = created;
	}
	public Date getCreated() {
		return created;
	}

	public void setRating(int rating) {
		this.rating = rating;
	}

	public int getRating() {
		return rating;
	}
	
}
