/*
 * Binds favorite Recipe objects to rows of the favoriterecipecell layout. A new row gets a
 * RecipeCellView holder as its tag and one click listener, which opens recipe detail for whatever
 * uniqueId the holder holds at click time. getView writes each recipe's uniqueId into the holder
 * after filling the row, so a recycled row opens the recipe it currently shows. If the layout's
 * mainView is tagged with the string "tablet", the row shows preparation time without the clock
 * and uses the short review text.
 */
package com.ralsato.recipes;

import android.annotation.SuppressLint;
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
import com.ralsato.recipes.utils.Model;
import com.ralsato.recipes.utils.StringUtils;

import java.util.ArrayList;

public class FavoriteRecipesListAdapter extends BaseAdapter {
    private LayoutInflater inflater=null;
    public Activity activity;
    public ArrayList<Recipe> recipes;
    public ImageLoader imageLoader;

    public FavoriteRecipesListAdapter(Activity a, ArrayList<Recipe> recipe) {
        activity = a;
        recipes = recipe;
        inflater = (LayoutInflater)activity.getSystemService( Context.LAYOUT_INFLATER_SERVICE);
        imageLoader=new ImageLoader(activity.getApplicationContext());
    }

    @Override
    public int getCount() {
        return recipes.size();
    }

    @Override
    public Object getItem(int position) {
        return recipes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void startActivity(Recipe recipe) {

    }

    @SuppressLint("DefaultLocale")
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        RecipeCellView recipeView;
        if(convertView == null) {
            // Rows are inflated without a parent and made clickable and focusable, with the
            // platform's menu item background as press feedback.
            vi = inflater.inflate( R.layout.favoriterecipecell, null );
            vi.setClickable( true );
            vi.setFocusable( true );
            vi.setBackgroundResource( android.R.drawable.menuitem_background );

            // The listener is attached only once, when the row is created, so it reads the holder
            // from the row's tag rather than capturing the position.
            vi.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RecipeCellView recipeCellView = (RecipeCellView) v.getTag();
                    Model.goRecipeDetail( activity, false, recipeCellView.uniqueId );
                }
            });
            
            recipeView = new RecipeCellView();
            recipeView.recipeTitle = (TextView) vi.findViewById( R.id.recipeTitle );
            recipeView.recipeImage = (ImageView) vi.findViewById( R.id.recipeImage );
            recipeView.recipeVideo = (ImageView) vi.findViewById( R.id.recipeVideo );
            recipeView.recipeFoodIsSpicy = (ImageView) vi.findViewById( R.id.recipeFoodIsSpicy  );
            recipeView.recipeFoodIsHot = (ImageView) vi.findViewById( R.id.recipeFoodIsHot );
            recipeView.recipeFoodIsCold = (ImageView) vi.findViewById( R.id.recipeFoodIsCold );
            recipeView.recipeTimeAndServings = (TextView) vi.findViewById( R.id.recipeTimeAndServings );
            recipeView.recipeClock = (ImageView) vi.findViewById( R.id.recipeClock );
            recipeView.recipeRatingBar = (RatingBar) vi.findViewById( R.id.recipeRatingBar );
            recipeView.reviewCount = (TextView) vi.findViewById( R.id.reviewCount );
            // The holder's tag starts as null and is copied from mainView's own tag when the
            // layout has a mainView; that tag decides the tablet mode below.
            recipeView.tag = null;
            View mainView = vi.findViewById( R.id.mainView );

            if( mainView != null ) {
                recipeView.tag = mainView.getTag();
            }
            vi.setTag( recipeView );
        } else {
            recipeView = (RecipeCellView) vi.getTag();
        }
        
        if( position < recipes.size() && recipes != null ) {
            Recipe recipe = recipes.get( position );
            boolean bIsTablet = false;
            // Tablet mode is set only when that tag is exactly the string "tablet".
            if (recipeView.tag != null && recipeView.tag instanceof String && ((String) recipeView.tag).equals("tablet")) {
                bIsTablet = true;
            }
            if( recipe.getFoodName() != null && recipeView.recipeTitle != null ) {
                recipeView.recipeTitle.setText(Html.fromHtml(recipe.getFoodName()));
            }
            if( StringUtils.IsNotNullOrBlank( recipe.getPreparationTime() ) && recipeView.recipeTimeAndServings != null ) {
                // Both layouts show the preparation time; only the phone layout shows the clock
                // icon beside it.
                if( !bIsTablet ) {
                    recipeView.recipeTimeAndServings.setText(Html.fromHtml(recipe.getPreparationTime()));
                    recipeView.recipeClock.setVisibility(View.VISIBLE);
                } else {
                    recipeView.recipeClock.setVisibility(View.GONE);
                    recipeView.recipeTimeAndServings.setText(Html.fromHtml(recipe.getPreparationTime()));
                }
            } else {
                // With no preparation time, the text is cleared and the clock is hidden, so a
                // recycled row shows neither.
                recipeView.recipeTimeAndServings.setText( "" );
                recipeView.recipeClock.setVisibility(View.GONE);
            }

            if( recipeView.recipeImage != null ) {
                // A missing image object, or the literal string "null" as its URL, counts as no
                // image.
                if( recipe.getImageUrl() != null && !"null".equals( recipe.getImageUrl().getUrl() ) ) {
                    // A 200 by 200 cropped version is requested, and the loader is given
                    // recipe_default and a 160 by 160 size.
                    String imageUrl = recipe.getImageUrl().getUrl() + "?width=200&height=200&crop=auto&scale=both";  
                    recipeView.recipeImage.setTag( imageUrl );
                    imageLoader.DisplayImage(imageUrl, activity, recipeView.recipeImage, R.drawable.recipe_default, 160, 160 );
                } else {
                    // The default drawable is set directly so that a recycled row drops its
                    // previous recipe's image.
                    recipeView.recipeImage.setImageResource(R.drawable.recipe_default );
                }
            }

            // Each flag icon is set both shown and hidden, because recycled rows may carry the
            // last recipe's state.
            if( recipe.isHasVideo() ) {
                recipeView.recipeVideo.setVisibility( View.VISIBLE );
            } else {
                recipeView.recipeVideo.setVisibility( View.GONE );
            }
            if( recipe.isFoodIsCold()  ) {
                recipeView.recipeFoodIsCold.setVisibility( View.VISIBLE );
            } else {
                recipeView.recipeFoodIsCold.setVisibility( View.GONE );
            }
            if( recipe.isFoodIsHot() ) {
                recipeView.recipeFoodIsHot.setVisibility( View.VISIBLE );
            } else {
                recipeView.recipeFoodIsHot.setVisibility( View.GONE );
            }
            if( recipe.isFoodIsSpicy() ) {
                recipeView.recipeFoodIsSpicy.setVisibility( View.VISIBLE );
            } else {
                recipeView.recipeFoodIsSpicy.setVisibility( View.GONE );
            }

            if( recipeView.recipeRatingBar  != null ) {
                // The average rating is cast to float on a bar fixed at five stars.
                recipeView.recipeRatingBar.setRating((float) recipe.getAverageRating());
                recipeView.recipeRatingBar.setNumStars(5);
            }
            String reviews;

            Resources res = activity.getResources();
            if( recipeView.reviewCount != null ) {
                if( !bIsTablet ) {
                    // On phones the text depends on the count: a count of 4 uses the plural
                    // string, 1 uses the singular string, and 0 or less uses the zero string with
                    // no argument.
                    if (recipe.getNumberOfRatings() > 1) {
                        reviews = String.format(res.getString( R.string.recipe_plural_reviews), recipe.getNumberOfRatings());
                    } else if (recipe.getNumberOfRatings() == 1) {
                        reviews = String.format(res.getString( R.string.recipe_one_review), recipe.getNumberOfRatings());
                    } else {
                        reviews = String.format(res.getString( R.string.recipe_zero_reviews));
                    }
                } else {
                    // On tablets the short form is always used, with the raw count.
                    reviews = String.format(res.getString( R.string.recipe_reviews_short), recipe.getNumberOfRatings());
                }
                recipeView.reviewCount.setText(Html.fromHtml(reviews));
            }
            // Written last so that the click listener finds the id of the recipe now bound to this
            // row.
            recipeView.uniqueId = recipe.getUniqueId();
        }
        return vi;
    }
}
