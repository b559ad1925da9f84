/*
 * Holds the widgets of one recipe row: title, review count, rating bar, images and time/servings
 * text, plus the recipe's uniqueId string and a free tag object.
 */
package com.ralsato.recipes.classes;

import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

public class RecipeCellView {
	
	public TextView recipeTitle;
	public TextView reviewCount;
	public RatingBar recipeRatingBar;
	public ImageView recipeImage;
	public ImageView recipeFoodIsHot;
	public ImageView recipeFoodIsSpicy;
	public ImageView recipeFoodIsCold;
	public TextView recipeTimeAndServings;
	public ImageView recipeClock;
	public ImageView recipeVideo;
	/**
	 * A plain string, not a widget, copied into the row alongside its views.
	 */
	public String uniqueId;
	
	public Object tag; //use it to set additional objects to this view
}
