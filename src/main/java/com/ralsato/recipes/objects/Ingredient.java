/*
 * An ingredient with id, name, image URL, description, an is-ingredient flag, a related allergy
 * and wiki text, built empty or from JSON. getDisplayName and toString derive display text from
 * the name.
 */
package com.ralsato.recipes.objects;

import com.ralsato.recipes.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Ingredient {
	private int ingredientId;
	private String name;
	private String imageUrl;
	private String description;
	private boolean isIngredient;
	private String relatedAllergy;
	private String wiki;
	
	public Ingredient() { }
	
	/**
	 * IngredientId and IsIngredient are set only when present, so they stay 0 and false otherwise.
	 * Every text field falls back to "", so a parsed ingredient never has null strings.
	 */
	public Ingredient(JSONObject object) throws JSONException { 
    	
		if(!object.isNull("IngredientId")) 
			this.setIngredientId(object.getInt("IngredientId"));
		
    	this.setName(object.isNull("Name") ? "" : object.getString("Name"));
    	this.setRelatedAllergy(object.isNull("RelatedAllergy") ? "" : object.getString("RelatedAllergy"));
    	this.setDescription(object.isNull("Description") ? "" : object.getString("Description"));		
    	this.setImageUrl(object.isNull("ImageUrl") ? "" : object.getString("ImageUrl"));
		
		if(!object.isNull("IsIngredient")) 
			this.setIsIngredient(object.getBoolean("IsIngredient"));
		
		this.setWiki(object.isNull("Wiki") ? "" : object.getString("Wiki"));
	}

	public void setIngredientId(int ingredientId) {
		this.ingredientId = ingredientId;
	}

	public int getIngredientId() {
		return ingredientId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
	
	public String getDisplayName() {
		// Keeps the text before the first comma, so "Tomato, chopped" gives "Tomato" and a name
		// with no comma comes back whole. When StringUtils.IsNullOrBlank reports the name, the
		// result is "".
		return StringUtils.IsNullOrBlank(this.name) ? "" : this.name.split(",")[0];
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getImageUrl() {
		return imageUrl;
	}
	
	@Override
	public String toString() {
		// Lower-cases with the default locale, so "Basil" gives "basil".
		return this.name.toLowerCase( );
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}
	
	public void setIsIngredient(boolean isIngredient) {
		this.isIngredient = isIngredient;
	}

	public boolean isIngredient() {
		return isIngredient;
	}

	public void setRelatedAllergy(String relatedAllergy) {
		this.relatedAllergy = relatedAllergy;
	}

	public String getRelatedAllergy() {
		return relatedAllergy;
	}

	public String getWiki() {
		return wiki;
	}

	public void setWiki(String wiki) {
		this.wiki = wiki;
	}

}
