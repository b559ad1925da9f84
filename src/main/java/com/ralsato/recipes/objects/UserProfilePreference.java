/*
 * Holds one preference entry, a category id read from JSON, where a missing or null CategoryId
 * becomes zero. Instances can only be built from JSON because there is no no-argument constructor.
 */
package com.ralsato.recipes.objects;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfilePreference {

	private int categoryId;

	public UserProfilePreference(JSONObject jsonObject) throws JSONException, ParseException {
		setCategoryId(jsonObject.isNull("CategoryId") ? 0 : jsonObject.getInt("CategoryId"));
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public int getCategoryId() {
		return categoryId;
	}
}
