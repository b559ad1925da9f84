/*
 * A cooking tip with id, description, the id of the ingredient it concerns and a helpful-vote
 * count, built empty or from JSON.
 */
package com.ralsato.recipes.objects;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class CookingTip {
	private int tipId;
	
	public void setTipId(int tipId) {
		this.tipId = tipId;
	}

	public int getTipId() {
		return tipId;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	public String getDescription() {
		return description;
	}

	private String description;
	private int forIngredientId;
	private int helpfulVotes;
	
	/**
	 * Leaves description null and all ints 0.
	 */
	public CookingTip () {}
	
	/**
	 * TipId is required and throws JSONException when missing, while the other keys fall back to
	 * "" or 0. ParseException is declared but never thrown here.
	 */
	public CookingTip(JSONObject object) throws JSONException, ParseException { 
    	
		this.tipId = object.getInt("TipId");
    	this.description = object.isNull("Description") ? "" : object.getString("Description");
    	this.forIngredientId = object.isNull("ForIngredientId") ? 0 : object.getInt("ForIngredientId");
    	this.helpfulVotes =  !object.isNull("HelpfulVotes") ? object.getInt("HelpfulVotes") : 0;
	}
	
	public void setForIngredientId(int forIngredientId) {
		this.forIngredientId = forIngredientId;
	}
	public int getForIngredientId() {
		return forIngredientId;
	}
	public void setHelpfulVotes(int helpfulVotes) {
		this.helpfulVotes = helpfulVotes;
	}
	public int getHelpfulVotes() {
		return helpfulVotes;
	}
	
}
