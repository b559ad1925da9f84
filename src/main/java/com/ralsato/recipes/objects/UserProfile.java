package com.ralsato.recipes.objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One personalization profile of a user. A null or missing ProfileId is stored as 0.
 */
public class UserProfile {

	private int profileId;

	public UserProfile(JSONObject jsonObject) throws JSONException {
		// A present value that is not a number makes getInt throw JSONException.
		this.profileId = jsonObject.isNull("ProfileId") ? 0 : jsonObject.getInt("ProfileId");
	}

	public int getProfileId() {
		return profileId;
	}
}
