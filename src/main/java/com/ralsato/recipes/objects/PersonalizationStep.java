package com.ralsato.recipes.objects;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One step of the personalization screen: a title and the categories to choose from.
 */
public class PersonalizationStep {
	private String title;
	private ArrayList<Category> categories;

	/**
	 * A missing Title becomes ""; a missing Categories array gives an empty list.
	 */
	public PersonalizationStep(JSONObject object) throws JSONException, ParseException {
		
		this.title = object.isNull("Title") ? "" : object.getString("Title");
		// The list is created even when Categories is absent, so getCategories never returns null.
		this.categories = new ArrayList<Category>();
		
		if(!object.isNull("Categories")) {
			JSONArray cats = object.getJSONArray("Categories");
			for (int i = 0; i < cats.length(); i++) {
				// Every element must be a JSON object for this cast; categories keep the array's
				// order.
				categories.add(new Category((JSONObject)cats.get(i)));
			}
		}
	}

	public String getTitle() {
		return title;
	}

	public ArrayList<Category> getCategories() {
		return categories;
	}
}
