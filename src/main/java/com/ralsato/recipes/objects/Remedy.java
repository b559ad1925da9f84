/*
 * Holds one remedy entry, parsed from JSON or built by hand through the setters. RemedyId is the
 * only required key: name and description fall back to empty strings, and the ingredient id and
 * vote count fall back to zero.
 */
package com.ralsato.recipes.objects;

import org.json.JSONException;
import org.json.JSONObject;

public class Remedy {
	private int remedyId;
	private String name;
	private String description;
	private int ingredientId;
	private int helpfulVotes;

	public Remedy() {
	}

	public Remedy(JSONObject jsonObject) throws JSONException {
		setRemedyId(jsonObject.getInt("RemedyId"));
		setName(jsonObject.isNull("Name") ? "" : jsonObject.getString("Name"));
		setDescription(jsonObject.isNull("Description") ? "" : jsonObject
				.getString("Description"));
		// Zero here means either a missing key or an explicit zero; the two cannot be told apart
		// afterwards.
		setIngredientId(jsonObject.isNull("IngredientId") ? 0 : jsonObject
				.getInt("IngredientId"));
		helpfulVotes = jsonObject.isNull("HelpfulVotes") ? 0 : jsonObject
				.getInt("HelpfulVotes");
	}

	public void setRemedyId(int remedyId) {
		this.remedyId = remedyId;
	}

	public int getRemedyId() {
		return remedyId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public void setIngredientId(int ingredientId) {
		this.ingredientId = ingredientId;
	}

	public int getIngredientId() {
		return ingredientId;
	}

	public void setHelpfulVotes(int helpfulVotes) {
		this.helpfulVotes = helpfulVotes;
	}

	public int getHelpfulVotes() {
		return helpfulVotes;
	}
}
