package com.ralsato.recipes.classes;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user of the service: id, name, picture and whether the signed-in user follows them.
 */
public class User {
	private int userId;
	private String userName;
	private String imageUrl;
	private boolean isFollower;

	/**
	 * Leaves the id at 0, both strings null and isFollower false.
	 */
	public User() { }

	/**
	 * isFollower stays false with this constructor.
	 */
	public User(int userId, String userName, String imageUrl) {
		this.userId = userId;
		this.userName = userName;
		this.imageUrl = imageUrl;
	}

	/**
	 * Every key is optional: a missing id becomes 0, strings become "" and IsFollower becomes false.
	 */
	public User(JSONObject object) throws JSONException {
		
		// isNull is true both for a missing key and for a JSON null; a present value that is not a
		// number makes getInt throw JSONException.
		this.userId = object.isNull("UserId") ? 0 : object.getInt("UserId");
		this.userName = object.isNull("UserName") ? "" : object.getString("UserName");
		this.imageUrl = object.isNull("ImageUrl") ? "" : object.getString("ImageUrl");
		this.isFollower = object.isNull("IsFollower") ? false : object.getBoolean("IsFollower");
	}

	public int getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public boolean isFollower() {
		return isFollower;
	}
}
