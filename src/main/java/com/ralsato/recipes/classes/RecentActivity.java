/*
 * One entry of a recent-activity list, parsed from JSON. It holds an id and a type string plus up
 * to five optional nested objects: user, recipe, cooking tip, feedback and cooking answer. Each
 * nested object stays null when its key is missing or JSON null, so callers must null-check the
 * one they read. Nothing in this class ties the type string to which object is set.
 */
package com.ralsato.recipes.classes;

import com.ralsato.recipes.objects.CookingAnswer;
import com.ralsato.recipes.objects.CookingTip;
import com.ralsato.recipes.objects.Recipe;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class RecentActivity {
	private int activityId;
	
	public void setActivityId(int activityId) {
		this.activityId = activityId;
	}
	public int getActivityId() {
		return activityId;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getType() {
		return type;
	}
	private String type;
	private User user;
	
	/**
	 * ActivityId and Type are required and throw JSONException when missing. isNull is true for
	 * absent keys too, so a missing nested key yields null, not an exception. Any exception from a
	 * nested constructor, such as a ParseException from a date, propagates and fails the whole
	 * entry.
	 */
	public RecentActivity (JSONObject object) throws JSONException, ParseException {
		
		this.activityId = object.getInt("ActivityId");
		this.type = object.getString("Type");
		this.user = object.isNull("User") ? null : new User(object.getJSONObject("User")); 
		this.recipe = object.isNull("Recipe") ? null : new Recipe(object.getJSONObject("Recipe")); 
		this.tip = object.isNull("CookingTip") ? null : new CookingTip(object.getJSONObject("CookingTip")); 
    	this.feedback = object.isNull("Feedback") ? null : new Feedback(object.getJSONObject("Feedback"));
    	this.cookingAnswer = object.isNull("CookingAnswer") ? null : new CookingAnswer(object.getJSONObject("CookingAnswer"));
		
	} 
	
	public void setFeedback(Feedback feedback) {
		this.feedback = feedback;
	}
	public Feedback getFeedback() {
		return feedback;
	}
	
	public void setRecipe(Recipe recipe) {
		this.recipe = recipe;
	}
	public Recipe getRecipe() {
		return recipe;
	}
	private Recipe recipe;
	private Feedback feedback; 
	public void setUser(User user) {
		this.user = user;
	}
	public User getUser() {
		return user;
	}
	
	private CookingTip tip;
	public void setTip(CookingTip tip) {
		this.tip = tip;
	}
	
	public CookingTip getTip() {
		return tip;
	}

	public void setCookingAnswer(CookingAnswer cookingAnswer) {
		this.cookingAnswer = cookingAnswer;
	}
	public CookingAnswer getCookingAnswer() {
		return cookingAnswer;
	}
	private CookingAnswer cookingAnswer;
	
}
