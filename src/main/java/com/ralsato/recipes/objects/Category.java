/*
 * A recipe category with id, name, image URL, a hierarchy category id and a selected flag. It is
 * built either from an id and a name or from a server JSON object, and the setters allow later
 * changes.
 */
package com.ralsato.recipes.objects;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class Category {
	private int categoryId;
	private String name;
	private String imageUrl;
	
	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	} 

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	/**
	 * Sets only id and name; imageUrl stays null, hierarchyCategoryId 0 and selected false.
	 */
	public Category(int categoryId, String name) {
		super();
		this.categoryId = categoryId;
		this.name = name;
	}

	/**
	 * Every key is optional, and a null or missing value falls back to 0, "" or false, so an empty
	 * object {} gives id 0, name "" and selected false. ParseException is declared, but nothing in
	 * this body throws it.
	 */
	public Category(JSONObject object) throws JSONException, ParseException {
		
		this.categoryId = object.isNull("CategoryId") ? 0 : object.getInt("CategoryId");
		this.name = object.isNull("Name") ? "" : object.getString("Name");
		this.imageUrl = object.isNull("ImageUrl") ? "" : object.getString("ImageUrl");
		this.hierarchyCategoryId = object.isNull("HierarchyCategoryId") ? 0 : object.getInt("HierarchyCategoryId");
		this.selected = object.isNull("Selected") ? false : object.getBoolean("Selected");
	}

	private int hierarchyCategoryId;
	private boolean selected;
	
	public void setHierarchyCategoryId(int hierarchyCategoryId) {
		this.hierarchyCategoryId = hierarchyCategoryId;
	}

	public int getHierarchyCategoryId() {
		return hierarchyCategoryId;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isSelected() {
		return selected;
	}
}
