/*
 * Parses a profile id and its list of category preferences from JSON, building each entry with
 * UserProfilePreference. A missing ProfileId becomes zero.
 */
package com.ralsato.recipes.objects;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserProfilePreferences {
	private int profileId;
	private ArrayList<UserProfilePreference> preferences;

	public UserProfilePreferences(JSONObject jsonObject) throws JSONException, ParseException {
		setProfileId(jsonObject.isNull("ProfileId") ? 0 : jsonObject.getInt("ProfileId"));
		// preferences stays null when the key is absent or null, but an empty array gives an empty
		// list, so callers must handle both.
		if (!jsonObject.isNull("Preferences")) {
			preferences = new ArrayList<UserProfilePreference>();
			JSONArray jsonArray = jsonObject.getJSONArray("Preferences");
			if (jsonArray.length() > 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					// Each element must be a JSON object, or the cast throws ClassCastException.
					UserProfilePreference preference = new UserProfilePreference((JSONObject) jsonArray.get(i));
					preferences.add(preference);
				}
			}
		}
	}

	public void setProfileId(int profileId) {
		this.profileId = profileId;
	}

	public int getProfileId() {
		return profileId;
	}
	public ArrayList<UserProfilePreference> getPreferences() {
		return preferences;
	}
}
