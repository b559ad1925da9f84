/*
 * Holds the full detail of one recipe, built from a JSON object in a single constructor pass. The
 * pass reads the scalar fields first, then each nested array, then the single nested objects, and
 * finally the like count. Nested entries are parsed by their own classes, including Recipe for
 * suggested and alternate recipes and Relation for related ones, which also receives the caller's
 * default label. Two values are derived during parsing rather than read: the main image URL and an
 * HTML allergen summary. Lists and nested objects stay null when their key is absent, so their
 * getters can return null.
 */
package com.ralsato.recipes.objects;

import com.ralsato.recipes.classes.Feedback;
import com.ralsato.recipes.classes.User;
import com.ralsato.recipes.utils.StringUtils;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecipeDetails {
	private String uniqueId;
	private int foodId;
	private String foodName;
	private String description;
	private String categories;
	private boolean isFavorite;

	private boolean foodIsSpicy;
	private boolean foodIsHot;
	private boolean foodIsCold;
	private boolean foodIsVeg;
	private boolean foodIsNonVeg;

	private int servings;
	private String preparationTime;
	private double calories;
	private double averageRating;
	private int numberOfRatings;
	private int noOfAlternateRecipes;
	private String instructions;
	private String tinyUrl;
	private String copyright;
	private VideoUrl videoUrl;
	private RevenueShareAdIds revenueShareAdIds;
	private User user;

	/**
	 * Main image URL, chosen from imageUrls by the constructor. It stays null when ImageUrls is
	 * absent, null or an empty array.
	 */
	private String imageUrl;
	private ArrayList<ImageUrl> imageUrls;
	private ArrayList<Feedback> feedbacks;
	private ArrayList<CookingTip> cookingTips;
	private ArrayList<Ingredient> ingredients;
	private ArrayList<SimpleCookingAnswer> answers;
	private ArrayList<Recipe> varitiesRecipes;
	private ArrayList<Recipe> suggestedRecipes;
	private ArrayList<Relation> relations;
	private ArrayList<Remedy> remedies;

	private int noOfLikes;

	/**
	 * HTML fragment of allergens built from the ingredients. It starts empty so the constructor
	 * can append to it, and getAllergens never returns null.
	 */
	private String allergens = "";

	public RecipeDetails() {
	}

	/**
	 * defaultBestWithStr is passed to each Relation as its label when the JSON gives none. Keys
	 * read with a plain getter (UniqueId, FoodId, FoodName, Description, Servings,
	 * PreparationTime, Instructions and NoOfLikes) are required: a missing one throws
	 * JSONException and no object is built. The other keys fall back to false, zero, an empty
	 * string or null.
	 */
	public RecipeDetails(JSONObject jsonObject, String defaultBestWithStr)
			throws JSONException, ParseException {

		setUniqueId(jsonObject.getString("UniqueId"));
		setFoodId(jsonObject.getInt("FoodId"));
		setFoodName(jsonObject.getString("FoodName"));
		setDescription(jsonObject.getString("Description"));
		setFoodIsHot(jsonObject.isNull("FoodIsHot") ? false : jsonObject
				.getBoolean("FoodIsHot"));
		setFoodIsSpicy(jsonObject.isNull("FoodIsSpicy") ? false : jsonObject
				.getBoolean("FoodIsSpicy"));
		setFoodIsCold(jsonObject.isNull("FoodIsCold") ? false : jsonObject
				.getBoolean("FoodIsCold"));
		setFoodIsNonVeg(jsonObject.isNull("FoodIsNonVeg") ? false : jsonObject
				.getBoolean("FoodIsNonVeg"));
		setFoodIsVeg(jsonObject.isNull("FoodIsVeg") ? false : jsonObject
				.getBoolean("FoodIsVeg"));
		setFavorite(jsonObject.isNull("IsFavorite") ? false : jsonObject
				.getBoolean("IsFavorite"));

		setServings(jsonObject.getInt("Servings"));
		setPreparationTime(jsonObject.getString("PreparationTime"));
		setCalories(jsonObject.isNull("Calories") ? 0 : jsonObject
				.getDouble("Calories"));
		setAverageRating(jsonObject.isNull("AverageRating") ? 0 : jsonObject
				.getDouble("AverageRating"));
		setNumberOfRatings(jsonObject.isNull("NoOfRatings") ? 0 : jsonObject
				.getInt("NoOfRatings"));
		setNoOfAlternateRecipes(jsonObject.isNull("NoOfAlternateRecipes") ? 0
				: jsonObject.getInt("NoOfAlternateRecipes"));
		setInstructions(jsonObject.getString("Instructions"));
		setTinyUrl(jsonObject.isNull("TinyUrl") ? ""
				: jsonObject.getString("TinyUrl"));
		setCopyright(jsonObject.isNull("Copyright") ? ""
				: jsonObject.getString("Copyright"));

		// Unlike the later lists, imageUrls is created only for a non-empty array, so an empty
		// ImageUrls leaves it null rather than empty.
		if (!jsonObject.isNull("ImageUrls")) {
			JSONArray jsonArray = jsonObject.getJSONArray("ImageUrls");
			if (jsonArray.length() > 0) {
				imageUrls = new ArrayList<ImageUrl>();
				// Each default image overwrites the previous choice, so when several are marked
				// default the last one wins. For example, defaults at positions 1 and 3 leave
				// position 3's URL.
				for (int i = 0; i < jsonArray.length(); i++) {
					// Each element must be a JSON object; otherwise the cast throws
					// ClassCastException, which propagates out of the constructor.
					ImageUrl image = new ImageUrl((JSONObject) jsonArray.get(i));
					imageUrls.add(image);
					if (image.isDefault()) {
						setImageUrl(image.getUrl());
					}
				}
				// Fall back to the first image when none is marked as default
				if (StringUtils.IsNullOrBlank(getImageUrl())) {
					// imageUrls holds at least one entry here because the array length was checked
					// above, so get(0) cannot go out of range.
					setImageUrl(imageUrls.get(0).getUrl());
				}
			}
		}

		// From here on, each list is created as soon as its key is present. An empty array
		// therefore yields an empty list, and only an absent or null key leaves the getter
		// returning null.
		if (!jsonObject.isNull("Feedbacks")) {
			feedbacks = new ArrayList<Feedback>();
			JSONArray jsonArray = jsonObject.getJSONArray("Feedbacks");
			if (jsonArray.length() > 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					Feedback feedback = new Feedback(
							(JSONObject) jsonArray.get(i));
					feedbacks.add(feedback);
				}
			}
		}

		if (!jsonObject.isNull("CookingTips")) {
			cookingTips = new ArrayList<CookingTip>();
			JSONArray jsonArray = jsonObject.getJSONArray("CookingTips");
			if (jsonArray.length() > 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					CookingTip tip = new CookingTip(
							(JSONObject) jsonArray.get(i));
					cookingTips.add(tip);
				}
			}
		}

		if (!jsonObject.isNull("Answers")) {
			answers = new ArrayList<SimpleCookingAnswer>();
			JSONArray jsonArray = jsonObject.getJSONArray("Answers");
			if (jsonArray.length() > 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					SimpleCookingAnswer answer = new SimpleCookingAnswer(
							(JSONObject) jsonArray.get(i));
					answers.add(answer);
				}
			}
		}

		if (!jsonObject.isNull("Ingredients")) {
			ingredients = new ArrayList<Ingredient>();
			JSONArray jsonArray = jsonObject.getJSONArray("Ingredients");
			if (jsonArray.length() > 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					Ingredient ingredient = new Ingredient(
							(JSONObject) jsonArray.get(i));
					ingredients.add(ingredient);
					// Appends one line per ingredient that has a related allergy, in ingredient
					// order. For example, allergy Nuts with description "50 g almonds" appends
					// "<b>Nuts</b> from 50 g almonds<br/>". The same allergy from two ingredients
					// appears twice.
					if (StringUtils.IsNotNullOrBlank(ingredient.getRelatedAllergy()))
						allergens += "<b>" + ingredient.getRelatedAllergy()
								+ "</b> from " + ingredient.getDescription() + "<br/>";
				}
			}
		}

		if (!jsonObject.isNull("SuggestedRecipes")) {
			suggestedRecipes = new ArrayList<Recipe>();
			JSONArray jsonArray = jsonObject.getJSONArray("SuggestedRecipes");
			if (jsonArray.length() > 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					Recipe suggestedRecipe = new Recipe((JSONObject) jsonArray.get(i));
					suggestedRecipes.add(suggestedRecipe);
				}
			}
		}
		if (!jsonObject.isNull("AlternateRecipes")) {
			varitiesRecipes = new ArrayList<Recipe>();
			JSONArray jsonArray = jsonObject.getJSONArray("AlternateRecipes");
			if (jsonArray.length() > 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					Recipe alternateRecipe = new Recipe((JSONObject) jsonArray.get(i));
					varitiesRecipes.add(alternateRecipe);
				}
			}
		}
		// Relations are parsed with the caller's default label, which is the constructor's only
		// use of defaultBestWithStr.
		if (!jsonObject.isNull("Relations")) {
			relations = new ArrayList<Relation>();
			JSONArray jsonArray = jsonObject.getJSONArray("Relations");
			if (jsonArray.length() > 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					Relation relation = new Relation(
							(JSONObject) jsonArray.get(i),defaultBestWithStr);
					relations.add(relation);
				}
			}
		}

		if (!jsonObject.isNull("Remedies")) {
			remedies = new ArrayList<Remedy>();
			JSONArray jsonArray = jsonObject.getJSONArray("Remedies");
			if (jsonArray.length() > 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					Remedy item = new Remedy((JSONObject) jsonArray.get(i));
					remedies.add(item);
				}
			}
		}

		categories = jsonObject.isNull("Categories") ? "" : jsonObject
				.getString("Categories");

		// VideoUrl, RevenueShareAdIds and User are left null when their key is absent, so callers
		// must check them before use.
		videoUrl = jsonObject.isNull("VideoUrl") ? null : new VideoUrl(
				jsonObject.getJSONObject("VideoUrl"));
		revenueShareAdIds = jsonObject.isNull("RevenueShareAdIds") ? null
				: new RevenueShareAdIds(
						jsonObject.getJSONObject("RevenueShareAdIds"));

		user = jsonObject.isNull("User") ? null : new User(
				jsonObject.getJSONObject("User"));

		// NoOfLikes is required and read last, so a response without it fails only after all
		// nested parsing has run.
		setNoOfLikes(jsonObject.getInt("NoOfLikes"));
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setFoodId(int foodId) {
		this.foodId = foodId;
	}

	public int getFoodId() {
		return foodId;
	}

	/**
	 * Strips every occurrence of "Recipes" on read: "Indian Recipes" becomes "Indian " with the
	 * space kept. Null or blank values pass through unchanged.
	 */
	public String getCategories() {
		return StringUtils.IsNotNullOrBlank(categories) ? categories.replace(
				"Recipes", "") : categories;
	}

	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}

	public String getUniqueId() {
		return uniqueId;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public void setFoodIsSpicy(boolean foodIsSpicy) {
		this.foodIsSpicy = foodIsSpicy;
	}

	public boolean isFoodIsSpicy() {
		return foodIsSpicy;
	}

	public void setFoodName(String foodName) {
		this.foodName = foodName;
	}

	public String getFoodName() {
		return foodName;
	}

	public void setFoodIsHot(boolean foodIsHot) {
		this.foodIsHot = foodIsHot;
	}

	public boolean isFoodIsHot() {
		return foodIsHot;
	}

	public void setFoodIsCold(boolean foodIsCold) {
		this.foodIsCold = foodIsCold;
	}

	public boolean isFoodIsCold() {
		return foodIsCold;
	}

	public void setFoodIsVeg(boolean foodIsVeg) {
		this.foodIsVeg = foodIsVeg;
	}

	public boolean isFoodIsVeg() {
		return foodIsVeg;
	}

	public void setFoodIsNonVeg(boolean foodIsNonVeg) {
		this.foodIsNonVeg = foodIsNonVeg;
	}

	public boolean isFoodIsNonVeg() {
		return foodIsNonVeg;
	}

	public void setFavorite(boolean isFavorite) {
		this.isFavorite = isFavorite;
	}

	public boolean isFavorite() {
		return isFavorite;
	}

	public void setServings(int servings) {
		this.servings = servings;
	}

	public int getServings() {
		return servings;
	}

	public void setPreparationTime(String preparationTime) {
		this.preparationTime = preparationTime;
	}

	/**
	 * Unlike Recipe, this returns the preparation time exactly as received, without abbreviating
	 * the units.
	 */
	public String getPreparationTime() {
		return preparationTime;
	}

	public void setCalories(double calories) {
		this.calories = calories;
	}

	public double getCalories() {
		return calories;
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

	public void setNoOfAlternateRecipes(int noOfAlternateRecipes) {
		this.noOfAlternateRecipes = noOfAlternateRecipes;
	}

	public int getNoOfAlternateRecipes() {
		return noOfAlternateRecipes;
	}

	/**
	 * Returns the HTML fragment built by the JSON constructor. It is empty when no ingredient has
	 * a related allergy or when the object came from the no-argument constructor.
	 */
	public String getAllergens() {
		return allergens;
	}

	public void setInstructions(String instructions) {
		this.instructions = instructions;
	}

	public String getInstructions() {
		return instructions;
	}

	/**
	 * Joins the ingredient descriptions, each followed by a newline: "1 egg" and "2 cups flour"
	 * give "1 egg\n2 cups flour\n". Returns an empty string when ingredients is null or empty.
	 */
	public String getIngredientsRaw() {
		String strings = "";
		if (getIngredients() != null && getIngredients().size() > 0)
			for (int i = 0; i < getIngredients().size(); i++)
				strings += getIngredients().get(i).getDescription() + "\n";
		return strings;
	}

	public ArrayList<Ingredient> getIngredients() {
		return ingredients;
	}

	public ArrayList<ImageUrl> getImageUrls() {
		return imageUrls;
	}

	public ArrayList<CookingTip> getCookingTips() {
		return cookingTips;
	}

	/**
	 * Searches the tips in order and returns the first one whose ingredient id equals forIngId.
	 * Returns null when there are no tips or none matches.
	 */
	public CookingTip getCookingTip(int forIngId) {
		CookingTip cookingTip = null;
		if (getCookingTips() != null)
			for (CookingTip cooking : getCookingTips())
				if (cooking.getForIngredientId() == forIngId) {
					cookingTip = cooking;
					break;
				}
		return cookingTip;
	}

	public ArrayList<SimpleCookingAnswer> getAnswers() {
		return answers;
	}

	public ArrayList<Feedback> getFeedbacks() {
		return feedbacks;
	}

	/**
	 * Returns the recipes parsed from AlternateRecipes, or null when that key was absent.
	 */
	public ArrayList<Recipe> getVarities() {
		return varitiesRecipes;
	}

	/**
	 * Returns the recipes parsed from SuggestedRecipes, or null when that key was absent.
	 */
	public ArrayList<Recipe> getSuggestions() {
		return suggestedRecipes;
	}

	public void setTinyUrl(String tinyUrl) {
		this.tinyUrl = tinyUrl;
	}

	public String getTinyUrl() {
		return tinyUrl;
	}

	public void setCopyright(String copyrightUrl) {
		this.copyright = copyrightUrl;
	}

	public String getCopyright() {
		return copyright;
	}

	public void setVideoUrl(VideoUrl videoUrl) {
		this.videoUrl = videoUrl;
	}

	public VideoUrl getVideoUrl() {
		return videoUrl;
	}

	public void setRevenueShareAdIds(RevenueShareAdIds revenueShareAdIds) {
		this.revenueShareAdIds = revenueShareAdIds;
	}

	public RevenueShareAdIds getRevenueShareAdIds() {
		return revenueShareAdIds;
	}

	public void setRemedies(ArrayList<Remedy> remedies) {
		this.remedies = remedies;
	}

	public ArrayList<Remedy> getRemedies() {
		return remedies;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public User getUser() {
		return user;
	}

	public void setNoOfLikes(int noOfLikes) {
		this.noOfLikes = noOfLikes;
	}

	public int getNoOfLikes() {
		return noOfLikes;
	}

	public ArrayList<Relation> getRelations() {
		return relations;
	}

	public void setRelations(ArrayList<Relation> relations) {
		this.relations = relations;
	}

}
