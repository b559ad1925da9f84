/*
 * Binds a list of Recipe objects to rows built from the recipecell layout. getView inflates a row
 * once and caches its child views in a RecipeCellView stored as the row's tag. On reuse it takes
 * that holder back instead of searching the views again. A tag equal to "tablet" on the row's
 * mainView selects the tablet variant, which hides the clock icon and uses the short review text.
 * Images are loaded through an ImageLoader that each adapter creates from the application context.
 */
package com.ralsato.recipes;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ralsato.recipes.classes.RecipeCellView;
import com.ralsato.recipes.objects.Recipe;
import com.ralsato.recipes.utils.ImageLoader;
import com.ralsato.recipes.utils.StringUtils;

import java.util.ArrayList;

public class RecipesListAdapter extends BaseAdapter {

	/**
	 * Public and not copied, so changes made by callers show up in getCount and getView.
	 */
	public ArrayList<Recipe> recipesList;
	public Activity activity;
	public ImageLoader imageLoader;
	/**
	 * Each adapter keeps the inflater of its own activity.
	 */
	private LayoutInflater inflater = null;

	public RecipesListAdapter(Activity activity, ArrayList<Recipe> recipes) {
		this.activity = activity;
		recipesList = recipes;

		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		imageLoader = new ImageLoader(activity.getApplicationContext());

	}

	@Override
	public int getCount() {
		return recipesList.size();
	}

	@Override
	public Object getItem(int position) {
		return recipesList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row's position doubles as its id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		RecipeCellView cellView;
		View vi = convertView;
		if (convertView == null) {
			vi = inflater.inflate(R.layout.recipecell, null);
			cellView = new RecipeCellView();

			cellView.recipeTitle = (TextView) vi.findViewById(R.id.recipeTitle);
			cellView.recipeImage = (ImageView) vi.findViewById(R.id.recipeImage);
			cellView.recipeVideo = (ImageView) vi.findViewById(R.id.recipeVideo);

			cellView.recipeFoodIsSpicy = (ImageView) vi
					.findViewById(R.id.recipeFoodIsSpicy);
			cellView.recipeFoodIsHot = (ImageView) vi
					.findViewById(R.id.recipeFoodIsHot);
			cellView.recipeFoodIsCold = (ImageView) vi
					.findViewById(R.id.recipeFoodIsCold);

			cellView.recipeTimeAndServings = (TextView) vi
					.findViewById(R.id.recipeTimeAndServings);
			cellView.recipeClock = (ImageView) vi.findViewById(R.id.recipeClock);

			cellView.reviewCount = (TextView) vi.findViewById(R.id.reviewCount);

			cellView.recipeRatingBar = (RatingBar) vi.findViewById(R.id.recipeRatingBar);

			// Cleared first, so a layout without a mainView, or with no tag on it, counts as the
			// non-tablet variant.
			cellView.tag = null;
			/* The layout variant (e.g. "tablet") is read from the tag of the main view */
			View viewWithTag = vi.findViewById(R.id.mainView);
			if (viewWithTag != null) {
				cellView.tag = viewWithTag.getTag();
			}
			vi.setTag(cellView);
		} else {
			// A recycled view carries the holder that was set when it was first inflated.
			cellView = (RecipeCellView) vi.getTag();
		}
		if (position < recipesList.size() && recipesList != null) {

			Recipe recipe = recipesList.get(position);
			boolean isTablet = false;

			if (cellView.tag != null && cellView.tag instanceof String
					&& ((String) cellView.tag).equals("tablet")) {
				isTablet = true;
			}

			if (recipe.getFoodName() != null && cellView.recipeTitle != null)
				cellView.recipeTitle.setText(Html.fromHtml(recipe.getFoodName()));

			if (cellView.recipeImage != null) {
				// A URL equal to the string "null" is handled like a missing image and gets the
				// default drawable. For example, a URL of img/a.jpg is requested as
				// img/a.jpg?width=200&height=200&crop=auto&scale=both, with 160 by 160 passed to
				// the loader.
				if (recipe.getImageUrl() != null
						&& !"null".equals(recipe.getImageUrl().getUrl())) {
					String img = recipe.getImageUrl().getUrl() + "?width=" + 200
							+ "&height=" + 200 + "&crop=auto&scale=both";
					// The requested URL is recorded on the image view before loading starts.
					cellView.recipeImage.setTag(img);
					imageLoader.DisplayImage(img, activity, cellView.recipeImage,
							R.drawable.recipe_default, 160, 160);
				} else {
					// Set the image for default placeholder
					cellView.recipeImage
							.setImageResource(R.drawable.recipe_default);
				}
			}
			if (StringUtils.IsNotNullOrBlank(recipe.getPreparationTime())
					&& cellView.recipeTimeAndServings != null) {
				// Both variants show the preparation time; only the phone layout shows the clock
				// icon beside it.
				if (!isTablet) {
					cellView.recipeTimeAndServings.setText(Html.fromHtml(recipe
							.getPreparationTime()));
					cellView.recipeClock.setVisibility(View.VISIBLE);
				} else {
					cellView.recipeClock.setVisibility(View.GONE);
					cellView.recipeTimeAndServings.setText(Html.fromHtml(recipe
							.getPreparationTime()));
				}
			} else {
				cellView.recipeTimeAndServings.setText("");
				cellView.recipeClock.setVisibility(View.GONE);
			}

			// Each icon's visibility is set in both branches, so a recycled row never keeps the
			// previous recipe's icons.
			if (recipe.isHasVideo()) {
				cellView.recipeVideo.setVisibility(View.VISIBLE);
			} else {
				cellView.recipeVideo.setVisibility(View.GONE);
			}

			if (recipe.isFoodIsCold()) {
				cellView.recipeFoodIsCold.setVisibility(View.VISIBLE);
			} else {
				cellView.recipeFoodIsCold.setVisibility(View.GONE);
			}

			if (recipe.isFoodIsHot()) {
				cellView.recipeFoodIsHot.setVisibility(View.VISIBLE);
			} else {
				cellView.recipeFoodIsHot.setVisibility(View.GONE);
			}

			if (recipe.isFoodIsSpicy()) {
				cellView.recipeFoodIsSpicy.setVisibility(View.VISIBLE);
			} else {
				cellView.recipeFoodIsSpicy.setVisibility(View.GONE);
			}

			if (cellView.reviewCount != null) {
				Resources res = activity.getResources();
				String reviews;
				if (!isTablet) {
					// On phones the count picks the string: above 1 uses the plural format,
					// exactly 1 the single-review format, and 0 or below the zero-review text with
					// no count. For example, 3 ratings fill recipe_plural_reviews with 3. Tablets
					// always fill recipe_reviews_short with the count.
					if (recipe.getNumberOfRatings() > 1) {
						reviews = String.format(
								res.getString(R.string.recipe_plural_reviews),
								recipe.getNumberOfRatings());
					} else if (recipe.getNumberOfRatings() == 1) {
						reviews = String.format(
								res.getString(R.string.recipe_one_review),
								recipe.getNumberOfRatings());
					} else {
						reviews = String.format(res
								.getString(R.string.recipe_zero_reviews));
					}
				} else {
					reviews = String.format(
							res.getString(R.string.recipe_reviews_short),
							recipe.getNumberOfRatings());
				}
				cellView.reviewCount.setText(Html.fromHtml(reviews));
			}

			/* To set the rating star */
			if (cellView.recipeRatingBar != null) {
				// The average rating is cast to float, and the bar is fixed at five stars.
				cellView.recipeRatingBar.setRating((float) recipe.getAverageRating());
				cellView.recipeRatingBar.setNumStars(5);
			}
		}
		return vi;
	}

}
