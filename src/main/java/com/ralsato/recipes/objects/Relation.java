/*
 * Links a related recipe to a label describing the link, both parsed from one JSON object.
 */
package com.ralsato.recipes.objects;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class Relation {
	private String by;
	private Recipe to;

	public Relation() {
	}

	/**
	 * A missing By takes the caller's default label. To is required and parsed as a Recipe, so its
	 * absence throws JSONException.
	 */
	public Relation(JSONObject jsonObject,String defaultBestWithStr) throws JSONException, ParseException {
		setBy(jsonObject.isNull("By") ? defaultBestWithStr :
			jsonObject.getString("By"));
		setTo(new Recipe(jsonObject.getJSONObject("To")));
	}

	public String getBy() {
		return by;
	}

	public void setBy(String by) {
		this.by = by;
	}

	public Recipe getTo() {
		return to;
	}

	public void setTo(Recipe to) {
		this.to = to;
	}
}
