/*
 * A cooking-basics entry: question and answer text, a like count, an image URL and an optional
 * nested Ingredient, all read from one JSON object.
 */
package com.ralsato.recipes.objects;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class CookingBasic {
	private int cookingBasicId;
	
	public void setCookingBasicId(int cookingBasicId) {
		this.cookingBasicId = cookingBasicId;
	}
	public int getCookingBasicId() {
		return cookingBasicId;
	}
	public void setQuestion(String question) {
		this.question = question;
	}
	public String getQuestion() {
		return question;
	}
	public void setAnswer(String answer) {
		this.answer = answer;
	}
	public String getAnswer() {
		return answer;
	}
	/**
	 * Every key is optional: ids and likes fall back to 0 and text to "". The ParseException in
	 * the signature is declared but not thrown by this body.
	 */
	public CookingBasic(JSONObject object) throws JSONException, ParseException {
		
		this.cookingBasicId = object.isNull("CookingBasicId") ? 0 : object.getInt("CookingBasicId");
    	this.setQuestion(object.isNull("Question") ? "" : object.getString("Question"));
		this.setAnswer(object.isNull("Answer") ? "" : object.getString("Answer"));
        // Same null-to-default rule as the other lines, written with the test negated.
        this.likes = !object.isNull("Likes") ? object.getInt("Likes") : 0;
        this.setImageUrl(object.isNull("ImageUrl") ? "" : object.getString("ImageUrl"));
		// The nested object goes through Ingredient(JSONObject). A null or missing value leaves
		// the ingredient null, so getIngredient must be null-checked.
		this.ingredient = object.isNull("Ingredient") ? null : new Ingredient(object.getJSONObject("Ingredient"));
	}
	public void setLikes(int likes) {
		this.likes = likes;
	}
	public int getLikes() {
		return likes;
	}
	private String question;
	private String answer;
	private int likes;
	
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	
	private String imageUrl;
	
	public void setIngredient(Ingredient ingredient) {
		this.ingredient = ingredient;
	}
	public Ingredient getIngredient() {
		return ingredient;
	}
	
	private Ingredient ingredient;
	
}
