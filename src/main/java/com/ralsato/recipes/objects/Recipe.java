/*
 * Holds the summary of one recipe as used in lists. It is filled either through setters or from a
 * JSON object whose keys map directly onto the fields. The JSON constructor treats every key as
 * optional: a missing or JSON-null key leaves an empty string, zero, false or, for the image,
 * null. So a sparse object never throws for a missing key, though a present value of the wrong
 * type still does. The preparation time is stored as received and is shortened only when it is
 * read.
 */
package com.ralsato.recipes.objects;

import com.ralsato.recipes.utils.StringUtils;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class Recipe {
	
	private String uniqueId;
	private String foodName;
	private ImageUrl imageUrl;
	private double averageRating;
	private int numberOfRatings;
	private String preparationTime;
	
	private boolean hasVideo;
	private boolean foodIsCold;
	private boolean foodIsHot;
	private boolean foodIsSpicy;
	
	public Recipe() {
	}
	
	/**
	 * Builds a summary from one JSON object. RecipeDetails uses it for suggested and alternate
	 * recipes, and Relation uses it for its target recipe.
	 */
	public Recipe(JSONObject jsonObject) throws JSONException, ParseException {
		uniqueId = jsonObject.isNull("UniqueId") ? "" : jsonObject.getString("UniqueId");
		foodName = jsonObject.isNull("FoodName") ? "" : jsonObject.getString("FoodName");
		// The image is the only field without a non-null fallback, so callers of getImageUrl must
		// handle null.
		imageUrl = jsonObject.isNull("ImageUrl") ? null
				: new ImageUrl(jsonObject.getJSONObject("ImageUrl"));
		preparationTime = jsonObject.isNull("PreparationTime") ? "" : jsonObject.getString("PreparationTime");
		numberOfRatings = jsonObject.isNull("NoOfRatings") ? 0 : jsonObject.getInt("NoOfRatings");
		averageRating = jsonObject.isNull("AverageRating") ? 0: jsonObject.getDouble("AverageRating");
		setHasVideo(jsonObject.isNull("HasVideo") ? false : jsonObject.getBoolean("HasVideo"));
		setFoodIsCold(jsonObject.isNull("FoodIsCold") ? false : jsonObject.getBoolean("FoodIsCold"));
		setFoodIsSpicy(jsonObject.isNull("FoodIsSpicy") ? false : jsonObject.getBoolean("FoodIsSpicy"));
		setFoodIsHot(jsonObject.isNull("FoodIsHot") ? false : jsonObject.getBoolean("FoodIsHot"));
	}

	public void setFoodName(String foodName) {
		this.foodName = foodName;
	}

	public String getFoodName() {
		return foodName;
	}

	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}

	public String getUniqueId() {
		return uniqueId;
	}

	public ImageUrl getImageUrl() {
		return imageUrl;
	}

	public void setNumberOfRatings(int numberOfRatings) {
		this.numberOfRatings = numberOfRatings;
	}

	public int getNumberOfRatings() {
		return numberOfRatings;
	}

	public void setAverageRating(double averageRating) {
		this.averageRating = averageRating;
	}

	public double getAverageRating() {
		return averageRating;
	}

	public void setPreparationTime(String preparationTime) {
		this.preparationTime = preparationTime;
	}

	/**
	 * Abbreviates units on read only, so the stored value stays as received. For example, "1 hour
	 * 20 mins" is returned as "1 h 20 m". Null or blank values are returned unchanged.
	 */
	public String getPreparationTime() {
		return StringUtils.IsNotNullOrBlank(preparationTime) ? preparationTime.replace("mins",
				"m").replace("hour", "h") : preparationTime;
	}

	public void setHasVideo(boolean hasVideo) {
		this.hasVideo = hasVideo;
	}

	public boolean isHasVideo() {
		return hasVideo;
	}

	public boolean isFoodIsCold() {
		return foodIsCold;
	}

	public void setFoodIsCold(boolean foodIsCold) {
		this.foodIsCold = foodIsCold;
	}

	public boolean isFoodIsHot() {
		return foodIsHot;
	}

	public void setFoodIsHot(boolean foodIsHot) {
		this.foodIsHot = foodIsHot;
	}

	public boolean isFoodIsSpicy() {
		return foodIsSpicy;
	}

	public void setFoodIsSpicy(boolean foodIsSpicy) {
		this.foodIsSpicy = foodIsSpicy;
	}
}
