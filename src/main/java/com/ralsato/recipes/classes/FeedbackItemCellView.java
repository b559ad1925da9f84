/*
 * Groups the widgets of one feedback row: rating bar, review and user name texts, review count and
 * image.
 */
package com.ralsato.recipes.classes;

import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

public class FeedbackItemCellView {

	public RatingBar rating;
	public TextView review;
	public TextView userName;
	public TextView reviewCount;
	public ImageView feedbackImage;
}
