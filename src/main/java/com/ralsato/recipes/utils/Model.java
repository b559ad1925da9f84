package com.ralsato.recipes.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.ralsato.recipes.AddReviewActivity;
import com.ralsato.recipes.CategoriesActivity;
import com.ralsato.recipes.CategoryRecipesActivity;
import com.ralsato.recipes.CategoryTab;
import com.ralsato.recipes.CookingAnswersActivity;
import com.ralsato.recipes.CookingBasicsActivity;
import com.ralsato.recipes.FavoriteRecipesActivity;
import com.ralsato.recipes.HubActivity;
import com.ralsato.recipes.MainActivity;
import com.ralsato.recipes.MyKitchenActivity;
import com.ralsato.recipes.NewestRecipesActivity;
import com.ralsato.recipes.PersonalizeActivity;
import com.ralsato.recipes.PopularRecipesActivity;
import com.ralsato.recipes.RecentActivityActivity;
import com.ralsato.recipes.RecipeDetailsActivity;
import com.ralsato.recipes.SearchActivity;
import com.ralsato.recipes.VideoPlayerActivity;

/**
 * Static class for all activity navigation
 *
 */
public class Model {

    /**
     * Switch to homepage activity
     * @param context from which view actively calls
     */
    public static void goHome(Context context) {
        //Case if called from MainActivity
        if(context instanceof MainActivity){
            // Inside MainActivity no new activity starts; the menu is shown in place.
            MainActivity mainActivity=(MainActivity)context;
            mainActivity.showMenu();
        }

        //Case if fragment is called by any linear activity
        else {
            Intent intent = new Intent(context, MainActivity.class);
            // CLEAR_TOP drops the activities above an existing MainActivity so back does not
            // return to them.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            context.startActivity(intent);
        }
    }

    /**
     * Does nothing unless the context is a MainActivity; addToBack is never read.
     */
    public static void goFavorites(Context context,boolean addToBack){
        if(context instanceof MainActivity){
            MainActivity mainActivity=(MainActivity)context;
            FavoriteRecipesActivity favoriteFm=new FavoriteRecipesActivity();
            mainActivity.switchContent(favoriteFm);
        }
    }


    public static void goCategoryRecipes(Context context, int categoryId, String categoryName, int typeId, boolean isMenu,
                                         boolean addToBack) {
     
    	//Case if fragment is called by fragment or Menu fragment
        if(context instanceof MainActivity){
            MainActivity mainActivity=(MainActivity)context;

            // Set to 1 before CategoryTab is built; goSearchRecipes sets 0 for the same fragment,
            // so the value tells the two uses apart.
            GlobalVarClass.getInstance().setValue(1);

          CategoryTab catfm = new CategoryTab();

            Bundle data = new Bundle();//Use bundle to pass data
            data.putBoolean("IS_CATEGORY_RECIPE", true);
            data.putInt("CATEGORY_ID", categoryId);
            data.putString("CATEGORY_NAME", categoryName);
            // A typeId of 0 leaves CATEGORY_TYPEID out of the bundle, while the intent branch
            // always sends TypeId, 0 included.
            if(typeId !=0){
                data.putInt("CATEGORY_TYPEID", typeId);
            }
            catfm.setArguments(data);
            mainActivity.switchContent(catfm);
        }

        //Case if fragment is called by linear activity
        else {
            Intent intent = new Intent(context, CategoryRecipesActivity.class);
            // Extra keys differ from the bundle keys in the fragment branch (CategoryId against
            // CATEGORY_ID); each receiver reads its own set.
            intent.putExtra("CategoryId", categoryId);
            intent.putExtra("Name",categoryName);
            intent.putExtra("TypeId",typeId);
            // Animation is suppressed only when the call comes from the menu.
            if(isMenu)
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            context.startActivity(intent);
        }
    }

    public static void playVideo(Context context,String videoPlayerUrl,String uniqueId) {
    
    	Intent i = new Intent(context, VideoPlayerActivity.class);
        
        i.putExtra("VideoUrl", videoPlayerUrl);
        i.putExtra("UniqueId", uniqueId);
        context.startActivity(i);
    }


    public static void goSearchRecipes(Context context, boolean isMenu, boolean addToBack) {
    
    	//Case if fragment is called by fragment or Menu fragment
    	if(context instanceof MainActivity){
            MainActivity mainActivity=(MainActivity)context;
            // 0 marks search mode; the bundle is left empty, so CategoryTab gets no category keys.
            GlobalVarClass.getInstance().setValue(0);

            CategoryTab catfm = new CategoryTab();
            Bundle data = new Bundle();
            catfm.setArguments(data);
            mainActivity.switchContent(catfm);
        }
    	
    	//Case if fragment is called by linear activity
        else {
            Intent intent = new Intent(context, SearchActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            context.startActivity(intent);
        }
    }

    /**
     * Switch to MyKitchen view
     * @param context
     */
    public static void goMyKitchen(Context context) {
        if(context instanceof MainActivity){
            MainActivity mainActivity=(MainActivity)context;
            mainActivity.switchContent(new MyKitchenActivity());
        }
        //Case if fragment is called by linear activity
        else {
            Intent intent = new Intent(context, MyKitchenActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            context.startActivity(intent);
        }
    }

    /**
     * Switch to Community home page
     * @param context
     */
    public static void goToRecentActivity(Context context, boolean isMenu, boolean addToBack) {
        if (context instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) context;
            // -1 and an empty name are passed where the other overload gives a specific user.
            mainActivity.switchContent(new RecentActivityActivity(-1,""));
        } else {
            // Outside MainActivity, MainActivity is launched and told by LaunchFragment which
            // fragment to show.
            Intent intent = new Intent(context, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.putExtra("LaunchFragment", "Community");
            context.startActivity(intent);
        }
    }

    /**
     *  Shows the community activity of the given user
     * @param context
     * @param noAnimation
     * @param userId
     * @param userName
     * @param addToBack
     */
    public static void goToRecentActivity(Context context,
                                          boolean noAnimation, int userId, String userName,
                                          boolean addToBack) {
        if (context instanceof MainActivity) {
        	
            Fragment recentActivityFM = new RecentActivityActivity(userId,userName);
            MainActivity mainActivity = (MainActivity) context;
            mainActivity.switchContent(recentActivityFM);
        } else {
            Intent intent = new Intent(context, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.putExtra("UserId", userId);
            intent.putExtra("UserName", userName);
            intent.putExtra("LaunchFragment", "UserCommunity");
            context.startActivity(intent);
        }
    }

    /**
     * Switch to question answers view
     * @param context
     * @param isMenu
     * @param uniqueId
     * @param addToBack
     */
    public static void goToAskQuestion(Context context, boolean isMenu,
                                       String uniqueId,boolean addToBack) {
        if (context instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) context;
            // 6 is passed with the fragment to switchContentAndChangeSlideItem as the slide item
            // to select.
            mainActivity.switchContentAndChangeSlideItem(new CookingAnswersActivity(uniqueId), 6);
        } else {
            Intent menuIntent = new Intent(context, MainActivity.class);
            menuIntent.putExtra("LaunchFragment", "CookingAnswers");
            menuIntent.putExtra("UniqueId", uniqueId);
            menuIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            context.startActivity(menuIntent);
        }
    }

    /**
     * Switch to personalize view
     * @param context
     * @param addToBack
     */
    public static void goToPersonalize(Context context,boolean addToBack){
        // Does nothing unless the context is a MainActivity.
        if (context instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) context;
            mainActivity.switchContent(new PersonalizeActivity());
        }
    }


    /**
     * Switch to popular recipes view
     * @param context
     * @param isMenu
     * @param addToBack
     */
    public static void goPopularRecipes(Context context,boolean isMenu, boolean addToBack){
        if(context instanceof MainActivity){
            MainActivity mainActivity=(MainActivity)context;
            // The tab host opens on page 2, so its tabs and the title say Popular.
            GlobalVarClass.getInstance().setValue(2);
            mainActivity.switchContent(new CategoryTab());
        }
        //Case if fragment is called by linear activity
        else {
            Intent intent = new Intent(context, PopularRecipesActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            context.startActivity(intent);
        }
    }

    /**
     * Switch to latest recipes view
     * @param context
     * @param isMenu
     * @param addToBack
     */
    public static void goLatestRecipes(Context context,boolean isMenu, boolean addToBack){
        if(context instanceof MainActivity){
            MainActivity mainActivity=(MainActivity)context;
            GlobalVarClass.getInstance().setValue(3);
            mainActivity.switchContent(new CategoryTab());
        }
        //Case if fragment is called by linear activity
        else {
            Intent intent = new Intent(context, NewestRecipesActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            context.startActivity(intent);
        }
    }

    /**
     * Open cooking basics view
     * @param context
     * @param noAnimation
     */
    public static void goToCookingBasics(Context context, boolean noAnimation) {
    	
    	// The noAnimation parameter is ignored; NO_ANIMATION is always added.
    	Intent i=new Intent(context,CookingBasicsActivity.class);
    	 i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    	context.startActivity(i);
    }

    /**
     * Open recipe details view
     * @param context
     * @param recipeUniqueId
     */
    public static void goRecipeDetail(Context context,
                                      boolean isMenu, String recipeUniqueId) {
        // Always opens a separate activity, even from MainActivity; isMenu is not read.
        Intent intent= new Intent(context,RecipeDetailsActivity.class);
        intent.putExtra("UniqueId", recipeUniqueId);
        context.startActivity(intent);
    }
    
    /**
     * Add review view
     * @param context
     * @param isMenu
     * @param elementId
     * @param name
     */
   public static void goRecipeAddReview(Context context,boolean isMenu,String elementId,String name){
    	
    	Intent intent = new Intent(context,AddReviewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("UniqueId", elementId);
        intent.putExtra("Name", name);
        context.startActivity(intent);
    }

    /**
     * Switch to categories view
     * @param context
     * @param isMenu
     * @param addToBack
     */
    public static void goCategories(Context context,boolean isMenu, boolean addToBack){
        if(context instanceof MainActivity){
            MainActivity mainActivity=(MainActivity)context;

            GlobalVarClass.getInstance().setValue(1);

            CategoryTab catfm = new CategoryTab();

            Bundle data = new Bundle();//Use bundle to pass data
            data.putBoolean("IS_CATEGORY_RECIPE", false);
            // The category id is fixed at 2 and the title at "Categories", matching the
            // HierarchyCategoryId in the intent branch.
            data.putInt("CATEGORY_ID", 2);
            data.putString("CATEGORY_NAME", "Categories");

            catfm.setArguments(data);
            mainActivity.switchContent(catfm);
        }

        //Case if fragment is called by linear activity
        else {
            Intent intent = new Intent(context, CategoriesActivity.class);
            intent.putExtra("HierarchyCategoryId", 2);
            intent.putExtra("Name", "Categories");
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            context.startActivity(intent);
        }

    }

    /**
     * Switch to Hub view
     * @param context
     * @param isMenu
     * @param addToBack
     */
    public static void goHub(Context context,boolean isMenu, boolean addToBack) {
        if(context instanceof MainActivity){
            MainActivity mainActivity=(MainActivity)context;
            mainActivity.switchContent(new HubActivity());
        }
        //Case if fragment is called by linear activity
        else {
            Intent intent = new Intent(context, HubActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            context.startActivity(intent);
        }
    }

    /**
     * Switch to categories view
     * @param context
     * @param requiredCategoryId
     * @param categoryName
     * @param isMenu
     * @param addToBack
     */
    public static void goToCategories(Context context,
                                      int requiredCategoryId, String categoryName, boolean isMenu,boolean addToBack) {
        //Case if fragment is called by fragment or Menu fragment

        if(context instanceof MainActivity){
        	Log.e("context is main", "yes");
            MainActivity mainActivity=(MainActivity)context;

            GlobalVarClass.getInstance().setValue(1);
            CategoryTab catfm = new CategoryTab();

            Bundle data = new Bundle();//Use bundle to pass data
            // IS_CATEGORY_RECIPE false shows a category listing; goCategoryRecipes sets true for
            // the recipes inside a category.
            data.putBoolean("IS_CATEGORY_RECIPE", false);
            data.putInt("CATEGORY_ID", requiredCategoryId);
            data.putString("CATEGORY_NAME", categoryName);

            catfm.setArguments(data);
                mainActivity.switchContent(catfm);
            
        }

        //Case if fragment is called by linear activity
        else {
        	Log.e("context is another", "yes");
        	Intent intent = new Intent(context,CategoriesActivity.class);
            intent.putExtra("HierarchyCategoryId",requiredCategoryId);
            intent.putExtra("Name", categoryName);

            if(isMenu)
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            context.startActivity(intent);
        }
    }

    /**
     * Switch to subcategories view
     * @param context
     * @param categoryId
     * @param categoryName
     * @param typeId
     * @param isMenu
     * @param addToBack
     */
    public static void goToSubCategories(Context context,
                                         int categoryId, String categoryName, int typeId,
                                         boolean isMenu, boolean addToBack) {

        if (context instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) context;

            GlobalVarClass.getInstance().setValue(1);

            CategoryTab catfm = new CategoryTab();
            Bundle data = new Bundle();//Use bundle to pass data
            data.putBoolean("IS_CATEGORY_RECIPE", false);
            data.putInt("CATEGORY_ID", categoryId);
            data.putString("CATEGORY_NAME", categoryName);
            if (typeId != 0) {
                data.putInt("CATEGORY_TYPEID", typeId);
            }
            catfm.setArguments(data);

                mainActivity.switchContent(catfm);
        } else {
            Intent intent = new Intent(context, CategoriesActivity.class);
            intent.putExtra("HierarchyCategoryId", categoryId);
            intent.putExtra("Name", categoryName);
            // TypeId is sent even when 0, unlike the bundle branch above.
            intent.putExtra("TypeId", typeId);

            if(isMenu)
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            context.startActivity(intent);
        }
    }

}
