/*
 * Adapts a list of RecentActivity items to community feed rows. Each row uses a holder that caches
 * its child views, and the item's type string picks a branch. Each branch sets the title text and
 * icon and shows or hides the description, rating, recipe image and recipe-name line. For types
 * that include a recipe image, it asks ImageLoader for a screen-width image and tags the image
 * view with the URL.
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

import com.ralsato.recipes.classes.RecentActivity;
import com.ralsato.recipes.utils.DeviceUtils;
import com.ralsato.recipes.utils.ImageLoader;
import com.ralsato.recipes.utils.StringUtils;

import java.util.ArrayList;

public class RecentActivitiesAdapter extends BaseAdapter {

	private Activity activity;
	public ArrayList<RecentActivity> activities;
	/**
	 * Static, so every instance shares one inflater, and each constructor replaces it with one
	 * from its own activity.
	 */
	private static LayoutInflater inflater = null;
	public ImageLoader imageLoader;
	
	public RecentActivitiesAdapter(Activity activity, ArrayList<RecentActivity> activities) {
        this.activities = activities;
		this.activity = activity;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader(activity.getApplicationContext());
    }
    
	public int getCount() {
	    return activities.size();
	}

	public Object getItem(int position) {
	    return activities.get(position);
	}
	
	/**
	 * The row position doubles as the id, so ids are not stable when the list changes.
	 */
	public long getItemId(int position) {
	    return position;
	}
	
	/**
	 * Only swaps the list reference; the attached view does not redraw until the adapter is
	 * notified of the change.
	 */
	public void setCollection(ArrayList<RecentActivity> items) 
	{
	    this.activities = items;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
	    View vi = convertView;

	    ActivityCellView holder;
	    // A new row is inflated and its child views cached in the tag once; a recycled row reuses
	    // the cached views.
	    if(convertView == null)
	    {
	    	vi = inflater.inflate(R.layout.activity, null);
	    	
	    	holder = new ActivityCellView();
	    	holder.title = (TextView) vi.findViewById(R.id.activityTitle);
	    	holder.image = (ImageView) vi.findViewById(R.id.activityImage);
	    	holder.recipeImage = (ImageView) vi.findViewById(R.id.activityRecipeImage);
			holder.rating = (RatingBar) vi.findViewById(R.id.activityRatingBar);
			holder.description = (TextView) vi.findViewById(R.id.activityDescription);
			holder.activityRecipeName = (TextView) vi.findViewById(R.id.activityRecipeName);
			
			vi.setTag(holder);
	    }
	    else {
	    	holder = (ActivityCellView) vi.getTag();
	    }
	    
		Resources res = activity.getResources();
		
	    if(position < activities.size() && activities != null) {
	    	final RecentActivity recentActivity = activities.get(position);
	    	// Type "11" uses the tip-added string with the user name, shows the tip text and tip
	    	// icon, and hides the rating, recipe image and recipe-name line.
	    	if(recentActivity.getType().equals("11")){
	    		holder.title.setText(Html.fromHtml(String.format(res.getString(R.string.community_user_added_this_tip), recentActivity.getUser().getUserName())));
		    	holder.description.setText(Html.fromHtml(recentActivity.getTip().getDescription()));
		    	holder.description.setVisibility(View.VISIBLE);
		    	holder.rating.setVisibility(View.GONE);
		    	holder.recipeImage.setVisibility(View.GONE);
		    	holder.image.setImageResource(R.drawable.tip);
		    	holder.activityRecipeName.setVisibility(View.GONE);
	    	}
	    	// Type "12" works like "11" but also shows the tip's helpful-vote count in the
	    	// recipe-name line.
	    	if(recentActivity.getType().equals("12")){
	    		holder.title.setText(Html.fromHtml(String.format(res.getString(R.string.community_likes_this_tip), recentActivity.getUser().getUserName())));
		    	holder.description.setText(Html.fromHtml(recentActivity.getTip().getDescription()));
		    	holder.description.setVisibility(View.VISIBLE);
		    	holder.rating.setVisibility(View.GONE);
		    	holder.recipeImage.setVisibility(View.GONE);
		    	holder.image.setImageResource(R.drawable.tip);
		    	holder.activityRecipeName.setVisibility(View.VISIBLE);
		    	holder.activityRecipeName.setText(Html.fromHtml(String.format(res.getString(R.string.community_likes), recentActivity.getTip().getHelpfulVotes())));
	    	}
	    	if(recentActivity.getType().equals("19")){
	    		holder.title.setText(Html.fromHtml(recentActivity.getCookingAnswer().getQuestion()));
	    		// The answer is shown only when both the answer and the answerer's name are
	    		// non-blank; it is followed by two line breaks and the answered-by text.
	    		if(StringUtils.IsNotNullOrBlank(recentActivity.getCookingAnswer().getAnswer()) && StringUtils.IsNotNullOrBlank(recentActivity.getCookingAnswer().getAnsweredByUserName())){
	    			holder.description.setText(Html.fromHtml(recentActivity.getCookingAnswer().getAnswer() + " <br/><br/>" + 
	    				String.format(res.getString(R.string.community_answered_by), recentActivity.getCookingAnswer().getAnsweredByUserName())));
			    	holder.description.setVisibility(View.VISIBLE);
	    		}
	    		else {
			    	holder.description.setVisibility(View.GONE);
			    	// The text is also cleared, so a recycled row keeps no earlier description
			    	// even though it is hidden.
			    	holder.description.setText("");
	    		}
		    	holder.rating.setVisibility(View.GONE);
		    	holder.recipeImage.setVisibility(View.GONE);
		    	holder.image.setImageResource(R.drawable.question);
		    	// A null or blank name hides the recipe line.
		    	if(StringUtils.IsNotNullOrBlank(recentActivity.getCookingAnswer().getRelatedToRecipeName())){
		    		holder.activityRecipeName.setVisibility(View.VISIBLE);
		    		holder.activityRecipeName.setText(Html.fromHtml(String.format(res.getString(R.string.community_tag_recipe), recentActivity.getCookingAnswer().getRelatedToRecipeName())));
		    		// The recipe-name view carries the related recipe's unique id in its tag.
		    		holder.activityRecipeName.setTag(recentActivity.getCookingAnswer().getRelatedRecipeUniqueId());
		    	}
		    	else holder.activityRecipeName.setVisibility(View.GONE);
	    	}
	    	// Type "9" uses the recipe-added string with the user name and food name, and shows
	    	// the recipe image only when a non-blank image URL exists.
	    	if(recentActivity.getType().equals("9")){
	    		holder.title.setText(Html.fromHtml(String.format(res.getString(R.string.community_user_added_recipe), recentActivity.getUser().getUserName(), recentActivity.getRecipe().getFoodName())));
		    	holder.description.setVisibility(View.GONE);
		    	holder.rating.setVisibility(View.GONE);
		    	holder.image.setImageResource(R.drawable.pinrecipe);
		    	if(recentActivity.getRecipe().getImageUrl() != null && StringUtils.IsNotNullOrBlank(recentActivity.getRecipe().getImageUrl().getUrl())) {
			    	holder.recipeImage.setVisibility(View.VISIBLE);
			    	String imageUrl = recentActivity.getRecipe().getImageUrl().getUrl();
					// check if we need to apply oriantated to the picture
					if (DeviceUtils.getDeviceWidth(activity) < DeviceUtils.getDeviceHeight(activity)) {
						imageUrl += "?width=" + DeviceUtils.getDeviceWidth(activity) + "&height=200px" + "&crop=auto&scale=both";
					}
					else {
						imageUrl += "?width=" + DeviceUtils.getDeviceWidth(activity) +"&height=200px"+"&crop=auto&scale=both";
					}
		    		// The image view's tag records the URL last requested for it, which changes as
		    		// the row is recycled.
		    		holder.recipeImage.setTag(imageUrl);

					imageLoader.DisplayImage(imageUrl, activity, holder.recipeImage, DeviceUtils.getDeviceWidth(activity), 200);
		    	}
		    	else holder.recipeImage.setVisibility(View.GONE);
		    	holder.activityRecipeName.setVisibility(View.GONE);
	    	}
	    	// Type "10" shows the feedback details and its rating on a five-star bar, with the
	    	// recipe image when a URL exists.
	    	if(recentActivity.getType().equals("10")){
	    		holder.title.setText(Html.fromHtml(String.format(res.getString(R.string.community_user_rated_recipe), recentActivity.getUser().getUserName(), recentActivity.getRecipe().getFoodName())));
		    	holder.description.setText(Html.fromHtml(recentActivity.getFeedback().getDetails()));
		    	holder.description.setVisibility(View.VISIBLE);
		    	holder.rating.setVisibility(View.VISIBLE);
		    	holder.rating.setRating(recentActivity.getFeedback().getRating());
		        // The star count is set after the rating value on every bind, so the bar always
		        // shows five stars.
		        holder.rating.setNumStars(5);
		    	if(recentActivity.getRecipe().getImageUrl() != null && StringUtils.IsNotNullOrBlank(recentActivity.getRecipe().getImageUrl().getUrl())) {
			    	holder.recipeImage.setVisibility(View.VISIBLE);
			    	String imageUrl = recentActivity.getRecipe().getImageUrl().getUrl();
					// check if we need to apply oriantated to the picture
					if (DeviceUtils.getDeviceWidth(activity) < DeviceUtils.getDeviceHeight(activity)) {
						imageUrl += "?width=" + DeviceUtils.getDeviceWidth(activity) + "&height=200px" + "&crop=auto&scale=both";
					}
					else {
						imageUrl += "?width=" + DeviceUtils.getDeviceWidth(activity) +"&height=200px"+"&crop=auto&scale=both";
					}
		    		holder.recipeImage.setTag(imageUrl);

					imageLoader.DisplayImage(imageUrl, activity, holder.recipeImage, DeviceUtils.getDeviceWidth(activity), 200);
		    	}
		    	else holder.recipeImage.setVisibility(View.GONE);
		    	
		    	holder.image.setImageResource(R.drawable.pinstar);
		    	holder.activityRecipeName.setVisibility(View.GONE);
	    	}
	    	// Type "20" uses the recipe-liked string and like icon, hiding the description and
	    	// rating.
	    	if(recentActivity.getType().equals("20")){
	    		holder.title.setText(Html.fromHtml(String.format(res.getString(R.string.community_user_likes_recipe), recentActivity.getUser().getUserName(), recentActivity.getRecipe().getFoodName())));
		    	holder.description.setVisibility(View.GONE);
		    	holder.rating.setVisibility(View.GONE);
		    	if(recentActivity.getRecipe().getImageUrl() != null && StringUtils.IsNotNullOrBlank(recentActivity.getRecipe().getImageUrl().getUrl())) {
			    	holder.recipeImage.setVisibility(View.VISIBLE);
			    	String imageUrl = recentActivity.getRecipe().getImageUrl().getUrl();
					// check if we need to apply oriantated to the picture
					if (DeviceUtils.getDeviceWidth(activity) < DeviceUtils.getDeviceHeight(activity)) {
						imageUrl += "?width=" + DeviceUtils.getDeviceWidth(activity) + "&height=200px" + "&crop=auto&scale=both";
					}
					else {
						imageUrl += "?width=" + DeviceUtils.getDeviceWidth(activity) +"&height=200px"+"&crop=auto&scale=both";
					}
		    		holder.recipeImage.setTag(imageUrl);

					imageLoader.DisplayImage(imageUrl, activity, holder.recipeImage, DeviceUtils.getDeviceWidth(activity), 200);
		    	}
		    	else holder.recipeImage.setVisibility(View.GONE);
		    	
		    	holder.image.setImageResource(R.drawable.like2x);
		    	holder.activityRecipeName.setVisibility(View.GONE);
	    	}
	    }
	    return vi;
	}
	
	/**
	 * Holds a row's child views so binding avoids repeated findViewById calls; it is stored as the
	 * row view's tag.
	 */
	public static class ActivityCellView {
	    public TextView title; 			
	    public TextView description;
	    public ImageView image; 	
	    public ImageView recipeImage;
		public RatingBar rating;
		public TextView activityRecipeName;
	}
}
