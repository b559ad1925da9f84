/*
 * Shows one recipe's detail screen: it fetches the recipe from the recipe service, fills the
 * layout with it, and handles the actions offered on it. onCreate binds every view and, when the
 * device is online and the intent carries a "UniqueId" extra, starts the RecipeDetailsModel task.
 * Unless the app is purchased, it also starts an AdsManager, which returns its ad list through
 * onTaskResult. The task's getData picks a service URI, reads it from the disk cache or the
 * network, and doInBackground parses the JSON into RecipeDetails. onPostExecute then populates the
 * views and wires click handlers that share uniqueId, nameText, ingredientsRaw, progressDialog and
 * the chosen interstitial with the dialog, calendar and video helpers.
 */
package com.ralsato.recipes;

import ads.AdMobAd;
import ads.AdsManager;
import ads.AdsManager.AdManagerListener;
import ads.IAd;
import ads.InMobiAd;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.inmobi.monetization.IMErrorCode;
import com.inmobi.monetization.IMInterstitial;
import com.inmobi.monetization.IMInterstitial.State;
import com.inmobi.monetization.IMInterstitialListener;
import com.ralsato.recipes.classes.Feedback;
import com.ralsato.recipes.classes.FeedbackItemCellView;
import com.ralsato.recipes.classes.ImageUrlsParcelable;
import com.ralsato.recipes.classes.RecipeCellView;
import com.ralsato.recipes.classes.SimpleCookingAnswerItemCellView;
import com.ralsato.recipes.objects.CookingTip;
import com.ralsato.recipes.objects.ImageUrl;
import com.ralsato.recipes.objects.Ingredient;
import com.ralsato.recipes.objects.Recipe;
import com.ralsato.recipes.objects.RecipeDetails;
import com.ralsato.recipes.objects.Relation;
import com.ralsato.recipes.objects.Remedy;
import com.ralsato.recipes.objects.SimpleCookingAnswer;
import com.ralsato.recipes.objects.VideoUrl;
import com.ralsato.recipes.tasks.AddRemainderTask;
import com.ralsato.recipes.tasks.FavoriteRecipesListTask;
import com.ralsato.recipes.tasks.FavoritesAddTask;
import com.ralsato.recipes.tasks.FavoritesDeleteTask;
import com.ralsato.recipes.tasks.FollowUserTask;
import com.ralsato.recipes.tasks.LikeCookingTipTask;
import com.ralsato.recipes.tasks.LikeRecipeTask;
import com.ralsato.recipes.tasks.LikeRemedyTask;
import com.ralsato.recipes.utils.BaseDiskCache;
import com.ralsato.recipes.utils.ControlUtils;
import com.ralsato.recipes.utils.CustomDialog;
import com.ralsato.recipes.utils.DeviceUtils;
import com.ralsato.recipes.utils.ImageLoader;
import com.ralsato.recipes.utils.Model;
import com.ralsato.recipes.utils.StringUtils;
import com.ralsato.recipes.utils.TimeUtils;
import com.ralsato.recipes.utils.oAuthSigning;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements AdManagerListener so that the AdsManager started in onCreate can hand its loaded ad
 * list back through onTaskResult; the OnClickListener interface is satisfied by an onClick with an
 * empty body, while the real click handling is done by anonymous listeners attached in
 * onPostExecute.
 */
public class RecipeDetailsActivity extends Activity implements OnClickListener,
		AdManagerListener {

	/**
	 * Created only when the device is online, the intent has a UniqueId and the app is not
	 * purchased; in every other case it stays null, which is why onDestroy checks it before
	 * calling cleanup.
	 */
	private AdsManager adsManager;

	/**
	 * Interstitial chosen by onTaskResult from the ads the AdsManager returns; it stays null until
	 * that callback runs, and showInterstitialAd goes straight to video playback whenever it is
	 * null or has a blank account id.
	 */
	private IAd intertistialAd;
	/**
	 * Layout inflater fetched in onCreate and used by onPostExecute to inflate one row view per
	 * ingredient, relation, feedback, answer, variety and suggestion.
	 */
	private LayoutInflater inflater = null;
	ImageView image;
	ImageView imageOverlay;
	RelativeLayout imageLayout;
	ImageView userImage;
	ImageView userFollow;
	TextView userTitle;
	TextView reviewCount;
	TextView varitiesCount;
	TextView description;
	TextView categories;
	TextView ingredientsTitle;
	TextView recipeUserTitle;
	TextView instructionsTitle;
	TextView instructions;
	TextView feedbacksTitle;
	TextView answersTitle;
	RelativeLayout shareLink;
	RelativeLayout reviewLink;
	RelativeLayout varitiesLink;
	/**
	 * Video link of the loaded recipe, copied in onPostExecute; playback itself reads the URL from
	 * the recipe passed to showInterstitialAd.
	 */
	VideoUrl videoUrl;
	LinearLayout recipeIngredients;
	LinearLayout recipeFeedbacks;
	LinearLayout recipeAnswers;
	LinearLayout recipeSuggested;
	LinearLayout recipeVarities;
	LinearLayout recipeBestWith;
	LinearLayout recipesCopyright;
	TextView recipeBestWithTitle;
	TextView suggestedTitle;
	TextView varitiesTitle;
	TextView caloriesTitle;
	public TextView recipeTimeAndServings;
	TextView recipeCalories;
	TextView copyright;
	 public ImageView like;
	 public TextView noOfLikes;
	 public ImageView favorite;
	 public ImageView delfavorite;
	 public ImageView remindrecipe;
	 public ImageView rate;
	 public ImageView question;
	 public TextView questionText;
	 public TextView rateText;
	 public TextView favoriteText;
	 public TextView remindrecipeText;
	public ImageLoader imageLoader;

	ProgressDialog progressDialog;
	RatingBar rating;
	TextView reviews;
	TextView servings;
	/**
	 * Copied from the loaded recipe in onPostExecute; it decides whether the add-favorite or the
	 * remove-favorite icon is shown first, after which the two click listeners swap the icons
	 * themselves.
	 */
	boolean isFavorite;
    /**
     * True when the loaded recipe has a video URL; set once in onPostExecute.
     */
    boolean hasVideo;
	/**
	 * Raw ingredient text of the loaded recipe, stored near the end of onPostExecute and read by
	 * the calendar dialog when it builds the event description.
	 */
	String ingredientsRaw;
	/**
	 * Disk cache whose entries are keyed by the decimal string of the request URI's hashCode, so
	 * each combination of recipe id, user id and profile id gets its own entry.
	 */
	BaseDiskCache diskCache;
	/**
	 * Recipe identifier taken from the launching intent; it is reused for the like, favorite,
	 * reminder and question tasks and passed along when a sign-up screen is opened with RedirectTo
	 * set.
	 */
	String uniqueId;
	/**
	 * Plain-text food name, empty until onPostExecute converts the recipe's HTML name; used for
	 * the action bar title, the calendar event title, the review screen and the share text.
	 */
	String nameText = "";

	/**
	 * Set by enableActionBar during onCreate; onPostExecute later writes the recipe name into its
	 * title, so it must be assigned before the task finishes.
	 */
	ActionBar actionBar = null;

	/**
	 * Holds the views of one ingredient row; the tip button's tag carries either a CookingTip,
	 * which tipHandler reads, or a Remedy, which healthtipHandler reads, depending on which layout
	 * the row was inflated from.
	 */
	public static class IngredientCellView {
		public ImageView ingredientImage;
		public TextView ingredientTitle;
		public ImageButton tip;
	}

	/**
	 * Binds all views first, then starts loading; the order matters because the loader's
	 * onPostExecute writes straight into these fields and the action bar, and none of them may
	 * still be null when it runs.
	 */
	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		setContentView(R.layout.recipedetails);

		// Must run before the task is started, because onPostExecute sets the title through the
		// actionBar field that this call assigns.
		enableActionBar();

		diskCache = new BaseDiskCache(this);

		imageLoader = new ImageLoader(getApplicationContext());
		image = (ImageView) findViewById(R.id.detailImage);
		imageOverlay = (ImageView) findViewById(R.id.overlayImage);
		imageLayout = (RelativeLayout)findViewById(R.id.imageLayout);
		userImage = (ImageView) findViewById(R.id.userImage);
		userFollow = (ImageView) findViewById(R.id.userFollow);
		userTitle = (TextView) findViewById(R.id.userTitle);
		rating = (RatingBar) findViewById(R.id.detailRatingBar);
		reviews = (TextView) findViewById(R.id.detailReviewCount);
		categories = (TextView) findViewById(R.id.detailCategories);
		servings = (TextView) findViewById(R.id.detailServings);
		like=(ImageView) findViewById(R.id.like);
		favorite=(ImageView) findViewById(R.id.favorite);
		delfavorite=(ImageView) findViewById(R.id.delfavorite);
		remindrecipe=(ImageView) findViewById(R.id.remindrecipe);
		favoriteText=(TextView)findViewById(R.id.favoriteText);
		remindrecipeText=(TextView)findViewById(R.id.remindrecipeText);
		rate=(ImageView) findViewById(R.id.rate);
		question=(ImageView) findViewById(R.id.question);
		noOfLikes=(TextView)findViewById(R.id.noOfLikes);
		rateText=(TextView)findViewById(R.id.rateText);
		questionText=(TextView)findViewById(R.id.questionText);
		recipeTimeAndServings = (TextView)findViewById(R.id.recipeTimeAndServings);
		reviewLink = (RelativeLayout)findViewById(R.id.recipeDetailsActivityReview);
		reviewCount = (TextView) findViewById(R.id.recipeDetailsActivityReviewValue);
		varitiesLink = (RelativeLayout)findViewById(R.id.recipeDetailsActivityVariety);
		varitiesCount = (TextView) findViewById(R.id.recipeDetailsActivityVarietyValue);
		description = (TextView) findViewById(R.id.recipeDescription);
		ingredientsTitle = (TextView) findViewById(R.id.recipeIngredientsTitle);
		recipeUserTitle = (TextView)findViewById(R.id.recipeUserTitle);
		instructionsTitle = (TextView) findViewById(R.id.recipeInstructionsTitle);
		recipeIngredients = (LinearLayout) findViewById(R.id.recipeIngredients);
		instructions = (TextView) findViewById(R.id.recipeInstructions);
		shareLink = (RelativeLayout) findViewById(R.id.recipeDetailsActivityShare);
		feedbacksTitle = (TextView) findViewById(R.id.recipeFeedbacksTitle);
		recipeFeedbacks = (LinearLayout) findViewById(R.id.recipeFeedbacks);
		answersTitle = (TextView) findViewById(R.id.recipeAnswersTitle);
		recipeAnswers = (LinearLayout) findViewById(R.id.recipeAnswers);
		varitiesTitle = (TextView) findViewById(R.id.recipeVaritiesTitle);
		recipeVarities = (LinearLayout) findViewById(R.id.recipeVarities);
		recipeBestWithTitle = (TextView) findViewById(R.id.recipeBestWithTitle);
		recipeBestWith = (LinearLayout) findViewById(R.id.recipeBestWith);
		suggestedTitle = (TextView) findViewById(R.id.recipeSuggestedTitle);
		recipeSuggested = (LinearLayout) findViewById(R.id.recipeSuggested);
		caloriesTitle = (TextView) findViewById(R.id.recipeCaloriesTitle);
		recipeCalories = (TextView) findViewById(R.id.recipeCalories);
		copyright = (TextView)findViewById(R.id.recipeCopyright);
		copyright.setPaintFlags(copyright.getPaintFlags()
				| Paint.UNDERLINE_TEXT_FLAG);
		recipesCopyright = (LinearLayout) findViewById(R.id.recipeViewCopyright);

		inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		Intent intent = getIntent();

		Resources res = this.getResources();

		// The recipe is only requested when the device is online and a UniqueId was passed;
		// otherwise a network-error toast is the only feedback and the views keep whatever
		// visibility the layout gives them.
		if (DeviceUtils.isOnline(this) == true
				&& intent.getStringExtra("UniqueId") != null) {
			uniqueId = intent.getStringExtra("UniqueId");
			// Indeterminate progress dialog shown while loading; onPostExecute hides it on both
			// the failure path and the success path.
			this.progressDialog = ProgressDialog.show(this, "",
					res.getString(R.string.recipe_loading), true);
			RecipeDetailsModel recipeDetails = new RecipeDetailsModel();
			// A local copy of the same id, read again from the intent, is what gets passed to the
			// task; the field assigned just above holds the identical value for later use.
			String uniqueId = intent.getStringExtra("UniqueId");
			recipeDetails.execute(new String(uniqueId));
			
		     // Banner and interstitial ads are only requested for users who have not purchased the
		     // app; the manager is given the recipe id and the ads container view.
		     if(!ApplicationContext.purchased()){
		     adsManager = new AdsManager(this, uniqueId, findViewById(R.id.adsContainer));
		     adsManager.setListener(this);
		     adsManager.execute((Integer[]) null);
		     } 
		} else {
			Toast toast = Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.network_error),
					Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	/**
	 * Receives the AdsManager result, expected to be an ArrayList of IAd; a null result leaves the
	 * current interstitial untouched. Otherwise the choice is reset and the first AdMob or InMobi
	 * entry carrying an interstitial account id wins, so for a list of an InMobi ad without an id,
	 * an AdMob ad with one and an InMobi ad with one, the AdMob ad is chosen; entries of any other
	 * type are skipped.
	 */
	public void onTaskResult(Object result) {
	       if(result != null){
	  
	    	   @SuppressWarnings("unchecked")
				ArrayList<IAd> iAds = (ArrayList<IAd>) result;
	   		        
	    	   intertistialAd=null;
 	        
	    	   for(int i=0; i< iAds.size(); i++) {
	    		   IAd ad = iAds.get(i);
	    		   if(ad instanceof AdMobAd){
	    			   if(intertistialAd==null && ad.interstitialAccountId!=null && ad.interstitialAccountId!=""){
	        			   intertistialAd = ad;
	        		   }
	    		   }
	    		   else if(ad instanceof InMobiAd){
	    			   if(intertistialAd==null && ad.interstitialAccountId!=null && ad.interstitialAccountId!=""){
	        			   intertistialAd = ad;
	        		   }
	    		   }
	           }
	       }
	}

	/**
	 * Turns on up navigation and the custom bar background, adds horizontal padding to the home
	 * icon when that view exists, and restyles the title white and bold. The system title view is
	 * found by looking up the framework id "action_bar_title" by name; when the lookup returns 0
	 * or the view is absent, the title keeps its default style.
	 */
	private void enableActionBar() {
		
		this.actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.navigationbar));

		ImageView view = (ImageView) findViewById(android.R.id.home);
		if (view != null)
			view.setPadding(7, 0, 7, 0);

		
		  int actionBarTitle = Resources.getSystem().getIdentifier("action_bar_title", "id",
		  "android"); if (actionBarTitle > 0) { TextView title = (TextView) findViewById(actionBarTitle); if (title != null) { title.setTextColor(Color.WHITE);
		  title.setTypeface(Typeface.DEFAULT, Typeface.BOLD); } }
		 
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Passing 0 for both animations removes the transition when this screen is shown or
		// returned to.
		overridePendingTransition(0, 0); // Disables activity animations
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Ad cleanup uses the same purchase check as onCreate plus a null check, because the manager
	 * exists only when the online-and-id branch created it.
	 */
	@Override
	public void onDestroy() {
		if (!ApplicationContext.purchased() && adsManager != null) {
			adsManager.cleanup();
		}
    	
		super.onDestroy();
	}

	/**
	 * Shows a dialog for the CookingTip stored as the clicked view's tag, which onPostExecute sets
	 * on the tip button of ordinary ingredient rows. The message is rendered from HTML and
	 * flattened to plain text with the tip text and its helpful-vote count; the positive button
	 * likes the tip, and the negative button shares it through a chooser.
	 */
	public void tipHandler(View view) {

		final CookingTip cookingTip = (CookingTip) view.getTag();
		final Resources res = this.getResources();

		CustomDialog.Builder builder = new CustomDialog.Builder(
				RecipeDetailsActivity.this);
		builder.setTitle(this.getString(R.string.cooking_tip_title))
				.setMessage(
						Html.fromHtml(
								String.format(
										res.getString(R.string.recipe_like_tip_text),
										cookingTip.getDescription(),
										cookingTip.getHelpfulVotes()))
								.toString())
				.setPositiveButton(res.getString(R.string.like),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Sends the like for this tip's id; the single-element Float array
								// only fills the task's parameter slot. The dialog is cancelled
								// right after the task starts, without waiting for its result.
								new LikeCookingTipTask(
										RecipeDetailsActivity.this, cookingTip
												.getTipId())
										.execute(new Float[1]);
								dialog.cancel();
							}

						})
				.setNegativeButton(res.getString(R.string.share),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Share text is the HTML-formatted tip description plus the market
								// URL and the app name, converted to styled text and sent as
								// EXTRA_TEXT with an HTML MIME type.
								Intent sendIntent = new Intent(
										Intent.ACTION_SEND);
								sendIntent.setType("text/html");
								sendIntent
										.putExtra(
												Intent.EXTRA_TEXT,
												Html.fromHtml(String
														.format(res.getString(R.string.cooking_tip_share_text),
																cookingTip
																		.getDescription(),
																RecipeDetailsActivity.this
																		.getResources()
																		.getString(
																				R.string.market_url),
																RecipeDetailsActivity.this
																		.getResources()
																		.getString(
																				R.string.app_name))));
								RecipeDetailsActivity.this
										.startActivity(Intent
												.createChooser(
														sendIntent,
														res.getString(R.string.cooking_tip_share)));
							}
						});

		CustomDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Until ApplicationContext reports the health disclaimer as accepted, a tap only shows the
	 * disclaimer and the remedy tag is not read. Once it is accepted, the dialog shows the Remedy
	 * tagged on the health-tip button with its description and helpful votes, and offers like and
	 * share buttons.
	 */
	public void healthtipHandler(View view) {

		final Resources res = this.getResources();

		CustomDialog.Builder builder = new CustomDialog.Builder(
				RecipeDetailsActivity.this);

		if (!ApplicationContext.healthRemedyDisclaimerOk()) {
			builder.setTitle(
					res.getString(R.string.recipe_health_tip_disclaimer_title))
					.setMessage(
							Html.fromHtml(
									res.getString(R.string.recipe_health_tip_disclaimer_text))
									.toString())
					.setPositiveButton(
							res.getString(R.string.recipe_health_tip_disclaimer_agree),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {

									// Agreeing stores "Yes" under the key
									// "healthRemedyDisclaimerOk" in the default shared
									// preferences; commit writes it before the dialog closes, and
									// the remedy appears on the user's next tap of the tip button.
									SharedPreferences pref = PreferenceManager
											.getDefaultSharedPreferences(RecipeDetailsActivity.this);
									Editor editor = pref.edit();
									editor.putString("healthRemedyDisclaimerOk", "Yes");
									editor.commit();

									dialog.cancel();
								}

							})
					.setNegativeButton(
							res.getString(R.string.recipe_health_tip_disclaimer_disagree),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
		} else {

			final Remedy remedy = (Remedy) view.getTag();

			// The title names the remedy, and the same string is reused as the heading of the
			// share text, so both always match.
			final String healthTipDescription = String.format(
					res.getString(R.string.recipe_health_tip_for),
					remedy.getName());

			builder.setTitle(healthTipDescription)
					.setMessage(
							Html.fromHtml(
									String.format(
											res.getString(R.string.recipe_health_tip_like_text),
											remedy.getDescription(),
											remedy.getHelpfulVotes()))
									.toString())
					.setPositiveButton(res.getString(R.string.like),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// Liking needs a signed-in user, meaning an id above 0.
									// Otherwise sign-up opens with RedirectTo "Details" and this
									// recipe's id, and the dialog is left open in that branch.
									if (ApplicationContext.userId() > 0) {
										new LikeRemedyTask(RecipeDetailsActivity.this,
												remedy.getRemedyId()).execute(
												new Float[1]);
										dialog.cancel();
									} else {
										Intent intent = new Intent(
												RecipeDetailsActivity.this,
												SignupActivity.class);
										intent.putExtra("RedirectTo", "Details");
										intent.putExtra("UniqueId", uniqueId);
										startActivity(intent);
									}
								}
							})
					.setNegativeButton(res.getString(R.string.share),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// Shares the remedy title, its description, the market URL and
									// the app name, rendered from the HTML share template.
									Intent sendIntent = new Intent(
											Intent.ACTION_SEND);
									sendIntent.setType("text/html");
									sendIntent
											.putExtra(
													Intent.EXTRA_TEXT,
													Html.fromHtml(String
															.format(res.getString(R.string.recipe_health_tip_share_text),
																	healthTipDescription,
																	remedy.getDescription(),
																	RecipeDetailsActivity.this
																			.getResources()
																			.getString(
																					R.string.market_url),
																	RecipeDetailsActivity.this
																			.getResources()
																			.getString(
																					R.string.app_name))));
									RecipeDetailsActivity.this.startActivity(Intent
											.createChooser(
													sendIntent,
													res.getString(R.string.recipe_health_tip_share)));
								}
							});
		}

		CustomDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Only changes the tapped view's background to the system list selector drawable so the tap is
	 * visibly highlighted.
	 */
	public void onRecipesClick(View view) {
		view.setBackgroundResource(android.R.drawable.list_selector_background); // highlight
																					// background
	}

    
    
	// ---Create option menu at top---
		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			super.onCreateOptionsMenu(menu);
			menu.clear();
			menu.add(0, 0, 0, getResources().getString(R.string.recipe_plan_it));
			return true;
		}

		// --handle option menu item's click event---
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			boolean result = true;

			switch (item.getItemId()) {
			case 0:
				showCalenderDialog();
				break;

			case android.R.id.home:
				Log.e("I am at back button", "yes");
				finish();
				break;
			default:
				result = false;
				break;
			}
			return result;
		}

		/**
		 * Walks every running task the ActivityManager reports, since MAX_VALUE puts no cap on the
		 * count, and returns true on the first whose base activity class name equals the given
		 * class's canonical name, ignoring case; otherwise it returns false.
		 */
		protected Boolean isActivityRunning(Class activityClass) {
			ActivityManager activityManager = (ActivityManager) getBaseContext()
					.getSystemService(Context.ACTIVITY_SERVICE);

			List<RunningTaskInfo> tasks = activityManager
					.getRunningTasks(Integer.MAX_VALUE);

			for (RunningTaskInfo task : tasks) {
				if (activityClass.getCanonicalName().equalsIgnoreCase(
						task.baseActivity.getClassName()))
					return true;
			}

			return false;
		}
		
		// showing a calendar dailog for user to schedule a date on which they want
		// to cook this reciiepe
		private void showCalenderDialog() {
			Dialog mySubmitDialog = new Dialog(RecipeDetailsActivity.this);
			mySubmitDialog.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
					WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
			LayoutInflater dialogInflater = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View mySubmitDialogLayout = dialogInflater.inflate(
					R.layout.schdulecalenderdialog, null);
			mySubmitDialog.setContentView(mySubmitDialogLayout);
			mySubmitDialog.show();

			Button setButton = (Button) mySubmitDialogLayout
					.findViewById(R.id.setbutton);
			setButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					final Resources res = RecipeDetailsActivity.this
							.getResources();
					DatePicker datePickDiag = (DatePicker) mySubmitDialogLayout
							.findViewById(R.id.datePicker);

					CheckBox chkAlertMe = (CheckBox) mySubmitDialogLayout
							.findViewById(R.id.chkAlertMe);
					// An ACTION_EDIT intent with the calendar event item MIME type, plus
					// beginTime, endTime, allDay, description and title extras, asks the calendar
					// app to open a prefilled new event.
					Intent intent = new Intent(Intent.ACTION_EDIT);
					intent.setType("vnd.android.cursor.item/event");
					// The event starts at hour 12, minute 0 on the picked day and ends at hour 14
					// of the same day; TimeUtils receives day, month, year, hour and minute in
					// that order, with the picker's month passed through unchanged.
					intent.putExtra(
							"beginTime",
							TimeUtils.ToMilliSeconds(
									datePickDiag.getDayOfMonth(),
									datePickDiag.getMonth(),
									datePickDiag.getYear(), 12, 00));
					intent.putExtra("allDay", false);
					// The description stacks the ingredients heading, the unescaped raw
					// ingredients saved by onPostExecute, the instructions heading, the unescaped
					// instruction text currently shown and a footer, separated by line breaks.
					intent.putExtra(
							"description",
							res.getString(R.string.recipe_ingredients) + "\n"
									+ StringUtils.unEscape(ingredientsRaw) + "\n"
									+ res.getString(R.string.recipe_instructions) + "\n"
									+ StringUtils.unEscape(instructions.getText()
											.toString()) + "\n\n"
									+ res.getString(R.string.recipe_plan_footer));

					intent.putExtra(
							"endTime",
							TimeUtils.ToMilliSeconds(
									datePickDiag.getDayOfMonth(),
									datePickDiag.getMonth(),
									datePickDiag.getYear(), 14, 00));
					intent.putExtra("title", "Cook " + nameText);
					startActivity(intent);
					// The reminder date is built as month/day/year, and because DatePicker months
					// start at 0 it adds 1; a picker on month index 0 and day 5 gives a string
					// starting "1/5/". The alert checkbox state is passed along with it.
					if (ApplicationContext.userId() > 0) {
						new AddRemainderTask(RecipeDetailsActivity.this, uniqueId,
								(datePickDiag.getMonth() + 1) + "/"
										+ datePickDiag.getDayOfMonth() + "/"
										+ datePickDiag.getYear(), chkAlertMe.isChecked())
								.execute(new Float[1]);
					}

					// The dialog is dismissed; every menu tap builds a new dialog.
					mySubmitDialog.dismiss();
				}
			});
		}
	
		/**
		 * Shows a video-loading progress dialog and, when the app is not purchased and an
		 * interstitial with an account id exists, plays that ad before the video. In every branch
		 * the video is started with Model.playVideo and the recipe's video URL once the ad fails,
		 * closes or is dismissed. If there is no ad, or it is neither AdMob nor InMobi, playback
		 * starts immediately.
		 */
		private void showInterstitialAd(RecipeDetails recipe) {
			this.progressDialog = ProgressDialog.show(this, "",
					this.getResources().getString(R.string.video_loading), true);
			
			if (!ApplicationContext.purchased() && this.intertistialAd!=null && !StringUtils.IsNullOrBlank(this.intertistialAd.interstitialAccountId)) {
			if(intertistialAd instanceof AdMobAd)
				 {
				// AdMob path: the progress dialog is hidden and the ad shown once it has loaded; a
				// load failure or the ad being closed hides the dialog and starts playback, so the
				// video runs after the ad either way.
				final InterstitialAd adMobInterstitialAD = new InterstitialAd(this);
				adMobInterstitialAD.setAdUnitId(this.intertistialAd.interstitialAccountId);
				AdRequest adRequest = new AdRequest.Builder().build();
				adMobInterstitialAD.setAdListener(new AdListener() {  
					  @Override  
					  public void onAdLoaded() {            
						ControlUtils.hideProgressbar(progressDialog);   
					    adMobInterstitialAD.show();             
					  }
					  
					  @Override
					  public void onAdFailedToLoad(int errorCode) {
	            	   ControlUtils.hideProgressbar(progressDialog);  
	                   Model.playVideo(RecipeDetailsActivity.this, recipe.getVideoUrl().getUrl(),uniqueId);
	               }
					  
						@Override  
						public void onAdClosed() { 
							ControlUtils.hideProgressbar(progressDialog);  
							Model.playVideo(RecipeDetailsActivity.this, recipe.getVideoUrl().getUrl(),uniqueId);
						}       
					});  
			adMobInterstitialAD.loadAd(adRequest); 
		  }
					else if(intertistialAd instanceof InMobiAd)
		 {
		// InMobi path: when the interstitial reports it has loaded, it is shown only if its state
		// is READY; a failure or the dismissal of the screen hides the progress dialog and starts
		// playback. The other three callbacks do nothing.
		final IMInterstitial interstitial = new IMInterstitial(this, intertistialAd.interstitialAccountId);     
		interstitial.loadInterstitial();
		interstitial.setIMInterstitialListener(new IMInterstitialListener() {

			@Override
			public void onShowInterstitialScreen(IMInterstitial ad) {

			}

			@Override
			public void onLeaveApplication(IMInterstitial ad) {

			}

			@Override
			public void onInterstitialInteraction(
					IMInterstitial interstitial, Map<String, String> params) {

			}

			@Override
			public void onInterstitialFailed(IMInterstitial ad,
					IMErrorCode errorCode) {
				ControlUtils.hideProgressbar(progressDialog);
				Model.playVideo(RecipeDetailsActivity.this, recipe.getVideoUrl().getUrl(),uniqueId);
			}

			@Override
			public void onInterstitialLoaded(IMInterstitial ad) {
				if (interstitial.getState() == State.READY) {
					interstitial.show();
				}
			}

			@Override
			public void onDismissInterstitialScreen(IMInterstitial ad) {
				ControlUtils.hideProgressbar(progressDialog);
				Model.playVideo(RecipeDetailsActivity.this, recipe.getVideoUrl().getUrl(),uniqueId);
				
			}
		});
								
			} 
					else {
						ControlUtils.hideProgressbar(progressDialog);
						Model.playVideo(RecipeDetailsActivity.this, recipe.getVideoUrl().getUrl(),uniqueId);
					}
			
			}
			else{
				ControlUtils.hideProgressbar(progressDialog);
				Model.playVideo(RecipeDetailsActivity.this, recipe.getVideoUrl().getUrl(),uniqueId);
				
			}
		}
	
	/**
	 * Loads one recipe off the UI thread: doInBackground runs on a worker thread and turns the
	 * service response into RecipeDetails, and onPostExecute runs on the UI thread and fills the
	 * enclosing activity's views with it.
	 */
	public class RecipeDetailsModel extends
			AsyncTask<String, Integer, RecipeDetails> {

		/**
		 * Builds the request URI from the base service URL and picks the user-specific form when a
		 * user id is set. A profile id above 0 is appended to either form before formatting. For
		 * example, recipe id abc with profile 3 and no user gives the UniqueId/abc/ProfileId/3
		 * path, and with user 7 gives UniqueId/abc/UserId/7/ProfileId/3. The method then returns a
		 * readable stream for that URI.
		 */
		protected InputStream getData(String uniqueId) throws Exception {
			final String requestUri;
			HttpClient httpClient = DeviceUtils
					.getHttpClientWithTimeOut();
			String uri = getResources().getString(R.string.base_service_url) + "/RecipeService/Json/UniqueId/%s";
			if (ApplicationContext.profileId() > 0) {
				uri = getResources().getString(R.string.base_service_url) + "/RecipeService/Json/UniqueId/%s/ProfileId/" + ApplicationContext.profileId();
			}

			String loggedInUri = getResources().getString(R.string.base_service_url) + "/RecipeService/Json/UniqueId/%s/UserId/%s";
			if (ApplicationContext.profileId() > 0) {
				loggedInUri = getResources().getString(R.string.base_service_url) + "/RecipeService/Json/UniqueId/%s/UserId/%s/ProfileId/" + ApplicationContext.profileId();
			}
			
			
			if (ApplicationContext.userId() == 0) {
				uri = String.format(uri, uniqueId);
			} else {
				uri = String.format(loggedInUri, uniqueId,
						ApplicationContext.userId());
			}

			InputStream instream;
			// Cache hit: the stored copy is returned at once, so the screen opens with what was
			// cached, while a separate thread downloads the same URI again and overwrites the
			// entry for the next visit.
			if (DeviceUtils.checkExternalStorageEnabled() && diskCache
					.exists(String.valueOf(uri.hashCode()))) {
				// The Runnable needs a final copy because uri was reassigned above and so cannot
				// be captured directly.
				requestUri = uri;
				Runnable loadListInBackground = new Runnable() {
					public void run() {
						try {
							HttpClient httpClient = DeviceUtils.getHttpClientWithTimeOut();
							HttpGet httpRequest = new HttpGet(new URI(
									oAuthSigning.signGetRequest(RecipeDetailsActivity.this, requestUri)));
							// Gzip is requested, and the body is only wrapped in a GZIPInputStream
							// when the response's Content-Encoding header says gzip, so
							// uncompressed replies are stored as they are.
							httpRequest.addHeader("Accept-Encoding", "gzip");
							HttpResponse response;

							response = httpClient.execute(httpRequest);

							InputStream instream = response.getEntity()
									.getContent();
							Header contentEncoding = response
									.getFirstHeader("Content-Encoding");
							if (contentEncoding != null && contentEncoding
									.getValue().equalsIgnoreCase("gzip")) {
								GZIPInputStream gzipStream = new GZIPInputStream(
										instream);
								if (DeviceUtils.checkExternalStorageEnabled()) {
									diskCache.store(
											String.valueOf(requestUri.hashCode()),
											gzipStream);
								}
							} else {
								if (DeviceUtils.checkExternalStorageEnabled()) {
									diskCache.store(
											String.valueOf(requestUri.hashCode()),
											instream);
								}
							}
						} catch (Exception e) {

						}

						Log.i("Recipes", "Async loaded recipes");
					}
				};

				Thread thread = new Thread(null, loadListInBackground);
				thread.start();
				instream = diskCache.getInputStream(String.valueOf(uri.hashCode()));
			} else {

				// Cache miss: the request is signed and executed on this worker thread, and the
				// body is decompressed when the response says it is gzip.
				HttpGet httpRequest = new HttpGet(new URI(
						oAuthSigning.signGetRequest(RecipeDetailsActivity.this, uri)));
				httpRequest.addHeader("Accept-Encoding", "gzip");
				HttpResponse response;

				response = httpClient.execute(httpRequest);

				instream = response.getEntity().getContent();
				Header contentEncoding = response
						.getFirstHeader("Content-Encoding");
				if (contentEncoding != null && contentEncoding.getValue()
						.equalsIgnoreCase("gzip")) {
					instream = new GZIPInputStream(instream);
					// When external storage is usable, the body is written to the cache, which
					// reads the network stream, and the method then returns a fresh stream over
					// the stored file; without storage, the network stream itself is returned.
					if (DeviceUtils.checkExternalStorageEnabled()) {
						diskCache.store(String.valueOf(uri.hashCode()),
								instream);
						instream = diskCache.getInputStream(String
								.valueOf(uri.hashCode()));
					}
				} else {
					if (DeviceUtils.checkExternalStorageEnabled()) {
						diskCache.store(String.valueOf(uri.hashCode()),
								instream);
						instream = diskCache.getInputStream(String
								.valueOf(uri.hashCode()));
					}
				}
			}
			return instream;
		}

		@SuppressLint("DefaultLocale")
		protected void onPostExecute(final RecipeDetails recipe) {
			if (recipe == null) {

				ControlUtils.hideProgressbar(progressDialog);
				return;
			}

			
			final Resources res = RecipeDetailsActivity.this.getResources();
			// The food name arrives as HTML; converting it to plain text once lets the title,
			// calendar event, review screen and share text reuse the same string.
			RecipeDetailsActivity.this.nameText = Html.fromHtml(recipe.getFoodName())
					.toString();
			RecipeDetailsActivity.this.actionBar.setTitle(RecipeDetailsActivity.this.nameText);
			RecipeDetailsActivity.this.isFavorite = recipe.isFavorite();
			RecipeDetailsActivity.this.hasVideo= recipe.getVideoUrl() != null;
			videoUrl = recipe.getVideoUrl();
			recipeUserTitle.setVisibility(View.VISIBLE);

			// An image URL that reads "null" or "" is filtered out.
			if (recipe.getUser().getImageUrl() != null
					&& !recipe.getUser().getImageUrl().equals("null")
					&& !recipe.getUser().getImageUrl().equals("")) {
				String userImageUrl = recipe.getUser().getImageUrl();

				// Size parameters are joined with "&" when the avatar URL already has a query
				// string and with "?" otherwise; for example, an avatar URL ending in "?v=2"
				// becomes "?v=2&width=80&height=80&crop=auto&scale=both".
				if (recipe.getUser().getImageUrl().contains("?")) {
					userImageUrl = recipe.getUser().getImageUrl()
							+ "&width=80&height=80&crop=auto&scale=both";
				} else {
					userImageUrl = recipe.getUser().getImageUrl()
							+ "?width=80&height=80&crop=auto&scale=both";
				}

				imageLoader.DisplayImage(userImageUrl,
						RecipeDetailsActivity.this, userImage,
						R.drawable.user_default, 80, 80);
			}

			userTitle.setText(Html.fromHtml(recipe.getUser().getUserName()));
			userImage.setVisibility(View.VISIBLE);
			userImage.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {

					Model.goToRecentActivity(
							RecipeDetailsActivity.this, false, recipe
									.getUser().getUserId(), recipe.getUser()
									.getUserName(), true);
				}
			});

			// The follow button appears only when the viewer does not already follow the author. A
			// signed-in tap hides it right away, before the follow task finishes, and a signed-out
			// tap opens sign-up with redirect details instead.
			if (!recipe.getUser().isFollower()) {
				userFollow.setVisibility(View.VISIBLE);

				userFollow.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if (ApplicationContext.userId() > 0) {
							userFollow.setVisibility(View.GONE);
							new FollowUserTask(RecipeDetailsActivity.this,
									recipe.getUser().getUserId()).execute(new Float[1]);

						} else {
							Intent intent = new Intent(RecipeDetailsActivity.this,
									SignupActivity.class);
							intent.putExtra("RedirectTo", "Details");
							intent.putExtra("UniqueId", uniqueId);
							startActivity(intent);
						}

					}

				});

			}

			// The main image is skipped when its URL is null or the literal "null". In portrait,
			// where width is less than height, a square image of width by width is requested;
			// otherwise width by height is. On a 720 by 1280 screen the query asks for width 720
			// and height 720. Both cases pass the device width twice as the display size.
			if (recipe.getImageUrl() != null
					&& !recipe.getImageUrl().equals("null")) {
				String imageUrl = "";
				if (DeviceUtils.getDeviceWidth(RecipeDetailsActivity.this) < DeviceUtils
						.getDeviceHeight(RecipeDetailsActivity.this)) {
					imageUrl = recipe.getImageUrl() + "?width="
							+ DeviceUtils.getDeviceWidth(RecipeDetailsActivity.this)
							+ "&height="
							+ DeviceUtils.getDeviceWidth(RecipeDetailsActivity.this)
							+ "&crop=auto&scale=both";
					image.setTag(imageUrl);
					imageLoader
							.DisplayImage(
									imageUrl,
									RecipeDetailsActivity.this,
									image,
									R.drawable.blank,
									DeviceUtils
											.getDeviceWidth(RecipeDetailsActivity.this),
									DeviceUtils
											.getDeviceWidth(RecipeDetailsActivity.this));

					image.setVisibility(View.VISIBLE);
				} else {
					imageUrl = recipe.getImageUrl()
							+ "?width="
							+ DeviceUtils.getDeviceWidth(RecipeDetailsActivity.this)
							+ "&height="
							+ DeviceUtils
									.getDeviceHeight(RecipeDetailsActivity.this)
							+ "&crop=auto&scale=both";
					image.setTag(imageUrl);
					imageLoader
							.DisplayImage(
									imageUrl,
									RecipeDetailsActivity.this,
									image,
									R.drawable.blank,
									DeviceUtils
											.getDeviceWidth(RecipeDetailsActivity.this),
									DeviceUtils
											.getDeviceWidth(RecipeDetailsActivity.this));

					image.setVisibility(View.VISIBLE);
				}
				Log.e("image",imageUrl);
			}
			
			if(recipe.getVideoUrl() != null){
				imageOverlay.setVisibility(View.VISIBLE);
			}
			
			// The image area is clickable when there is an image or a video. A video takes
			// priority and goes through the interstitial flow before playing; otherwise all of the
			// recipe's image URLs are parcelled into the gallery activity with request code 1.
			if ((recipe.getImageUrl() != null && !recipe.getImageUrl().equals("null")) || recipe.getVideoUrl() != null) {
				imageLayout.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if (recipe.getVideoUrl() != null) {
							showInterstitialAd(recipe);

						} else {

							ImageUrlsParcelable images = new ImageUrlsParcelable();
							images.addAll(recipe.getImageUrls());
							Bundle bundle = new Bundle();
							bundle.putParcelable("images", images);

							Intent intent = new Intent(
									RecipeDetailsActivity.this,
									ImageGalleryActivity.class);
							intent.putExtras(bundle);
							intent.putExtra("Title", recipe.getFoodName());
							startActivityForResult(intent, 1);
						}
					}
				});
			}

			if (rating != null) {
				// The average rating is cast to float for the RatingBar and the bar is fixed at 5
				// stars.
				rating.setRating((float) recipe.getAverageRating());
				rating.setNumStars(5);
				rating.setVisibility(View.VISIBLE);
			}

			if (reviews != null) {
				String reviewText = "";
				
				// Review wording depends on the count: above 1 uses the plural template, exactly 1
				// the singular one, and 0 or below the fixed zero-reviews string; with 3 ratings
				// the plural template is formatted with 3.
				if (recipe.getNumberOfRatings() > 1) {
					reviewText = String.format(res.getString(R.string.recipe_plural_reviews),
							recipe.getNumberOfRatings());
				} else if (recipe.getNumberOfRatings() == 1) {
					reviewText = String.format(res.getString(R.string.recipe_one_review),
							recipe.getNumberOfRatings());
				} else {
					reviewText = res.getString(R.string.recipe_zero_reviews);
				}

				reviews.setText(reviewText);
			}

			// A servings count of 0 leaves the servings view untouched, and the per-serving calorie
			// line below is left out.
			if (recipe.getServings() > 0) {

				
				String servingText = "";
				
				// Only counts of 1 or more reach here, so the empty default text is never shown; 2
				// or more use the plural template and exactly 1 the singular one.
				if (recipe.getServings() > 1) {
					servingText = String.format(res.getString(R.string.recipe_no_of_servings_plural),
							recipe.getServings());
				} else if (recipe.getServings() == 1) {
					servingText = String.format(res.getString(R.string.recipe_no_of_servings_singular),
							recipe.getServings());
				}

				servings.setText(servingText);
			}
			// The like count is written only when positive; with no likes the label keeps its
			// layout text but is still made visible below.
			if (recipe.getNoOfLikes() > 0) {
			
				noOfLikes.setText(String.format(res.getString(R.string.recipe_no_of_likes),
						recipe.getNoOfLikes()));
			}
				
			like.setVisibility(View.VISIBLE);
            noOfLikes.setVisibility(View.VISIBLE);
            rate.setVisibility(View.VISIBLE);
            rateText.setVisibility(View.VISIBLE);
            question.setVisibility(View.VISIBLE);
            questionText.setVisibility(View.VISIBLE);
            


			// Exactly one of the two favorite icons is shown, based on the loaded flag, and the
			// shared label text matches it; the two click listeners below then swap the icons
			// without reloading.
			if (!isFavorite) {
				favorite.setVisibility(View.VISIBLE);
				favoriteText.setVisibility(View.VISIBLE);
				favoriteText.setText(res.getString(R.string.recipe_add_favorite));
			} else {
				delfavorite.setVisibility(View.VISIBLE);
				favoriteText.setVisibility(View.VISIBLE);
				favoriteText.setText(res.getString(R.string.recipe_del_favorite));
			}
			

			// Liking sends the task and immediately shows the loaded count plus one. The base is
			// always the count from the loaded recipe, so a recipe loaded with 4 likes shows 5
			// however many times the button is tapped.
			like.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					new LikeRecipeTask(RecipeDetailsActivity.this, recipe
							.getUniqueId()).execute(new Float[1]);
					noOfLikes.setText(String.format(res.getString(R.string.recipe_no_of_likes),recipe.getNoOfLikes()+1));
				}
			});
			
			// Asking a question requires a signed-in user; otherwise sign-up opens with RedirectTo
			// "AskQuestion" and this recipe's id.
			question.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (ApplicationContext.userId() > 0) {
						Model.goToAskQuestion(
								RecipeDetailsActivity.this, false, uniqueId, true);
					} else {
						Intent intent = new Intent(RecipeDetailsActivity.this, SignupActivity.class);
						intent.putExtra("RedirectTo", "AskQuestion");
						intent.putExtra("UniqueId", uniqueId);
						startActivity(intent);
					}
				}
			});
			// For a signed-in user, adding a favorite starts the server task, swaps to the remove
			// icon, updates the label and shows a toast without waiting for the result. It then
			// clears the favorites list task's cache so that list is fetched again next time.
			// Signed-out users are sent to sign-up.
			favorite.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (ApplicationContext.userId() > 0) {
						new FavoritesAddTask(RecipeDetailsActivity.this, uniqueId)
								.execute(new Float[1]);
						favorite.setVisibility(View.GONE);
						delfavorite.setVisibility(View.VISIBLE);
						favoriteText.setText(res.getString(R.string.recipe_del_favorite));
						Toast toast = Toast.makeText(
								getApplicationContext(),
								res.getString(R.string.recipe_add_fav_success),
								Toast.LENGTH_SHORT);
						toast.show();
						FavoriteRecipesListTask favoriteRecipesListTask = new FavoriteRecipesListTask(RecipeDetailsActivity.this, progressDialog);
						favoriteRecipesListTask.ClearCache();
					} else {
						Intent intent = new Intent(RecipeDetailsActivity.this,
								SignupActivity.class);
						intent.putExtra("RedirectTo", "Details");
						intent.putExtra("UniqueId", uniqueId);
						startActivity(intent);
					}
				}
			});
			

			// Mirror of the add handler: it starts the delete task, swaps back to the add icon,
			// shows a toast, clears the favorites list cache, and sends signed-out users to
			// sign-up.
			delfavorite.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (ApplicationContext.userId() > 0) {
						new FavoritesDeleteTask(RecipeDetailsActivity.this, uniqueId).execute(new Float[1]);
						favorite.setVisibility(View.VISIBLE);
						delfavorite.setVisibility(View.GONE);
						favoriteText.setText(res.getString(R.string.recipe_add_favorite));
						Toast toast = Toast.makeText(getApplicationContext(), res.getString(R.string.recipe_del_fav_success), Toast.LENGTH_SHORT);
						toast.show();
						FavoriteRecipesListTask favoriteRecipesListTask = new FavoriteRecipesListTask(RecipeDetailsActivity.this, progressDialog);
						favoriteRecipesListTask.ClearCache();
					} else {
						Intent intent = new Intent(RecipeDetailsActivity.this, SignupActivity.class);
						intent.putExtra("RedirectTo", "Details");
						intent.putExtra("UniqueId", uniqueId);
						startActivity(intent);
					}
				}
			});

			// Opens the review screen with the recipe id and plain-text name; no sign-in check is
			// made here.
			rate.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(RecipeDetailsActivity.this,
							AddReviewActivity.class);
					intent.putExtra("UniqueId", uniqueId);
					intent.putExtra("Name", RecipeDetailsActivity.this.nameText);
					startActivity(intent);
				}
			});
			
			remindrecipe.setVisibility(View.VISIBLE);
			remindrecipeText.setVisibility(View.VISIBLE);
			remindrecipe.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					showCalenderDialog();
				}
			});

			// The categories line is shown only when the recipe lists categories, inserted into
			// the "listed in" template and rendered as HTML; otherwise the view is hidden.
			String categoriesText = "";
			if (StringUtils.IsNotNullOrBlank(recipe.getCategories())) {
				categoriesText += String.format(
						res.getString(R.string.recipe_listed_in),
						recipe.getCategories());
			}

			if (StringUtils.IsNotNullOrBlank(categoriesText)) {
				categories.setText(Html.fromHtml(categoriesText));
				categories.setVisibility(View.VISIBLE);

			} else {
				categories.setVisibility(View.GONE);
			}

			// Preparation time is shown as given, and only when present; otherwise the view keeps
			// its layout visibility.
			if (StringUtils.IsNotNullOrBlank(recipe.getPreparationTime())) {
           
				recipeTimeAndServings.setVisibility(View.VISIBLE);
				recipeTimeAndServings.setText(recipe.getPreparationTime());
			}
			
			
			
			// The review count link is hidden for 0 ratings; tapping it moves focus to the
			// feedback list further down the page.
			if (recipe.getNumberOfRatings() == 0) {
				reviewLink.setVisibility(View.GONE);
			} else {
				reviewLink.setVisibility(View.VISIBLE);
				reviewCount.setText(String.format("%d",
						recipe.getNumberOfRatings()));
				reviewLink.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						LinearLayout recipeFeedbacks = (LinearLayout) findViewById(R.id.recipeFeedbacks);
						recipeFeedbacks.requestFocus();
					}

				});
			}

			// Fills the pairing section. The section title is rewritten with each relation's
			// label, so with two relations it shows the second one's text. Each related recipe
			// becomes a row with title, thumbnail, review text and rating, tagged with its unique
			// id so a tap opens that recipe's detail screen.
			if (recipe.getRelations() == null
					|| recipe.getRelations().size() == 0) {
				recipeBestWith.setVisibility(View.GONE);
				recipeBestWithTitle.setVisibility(View.GONE);
			} else {
				recipeBestWith.setVisibility(View.VISIBLE);
				recipeBestWithTitle.setVisibility(View.VISIBLE);
				for (Relation relation : recipe.getRelations()) {
					recipeBestWithTitle.setText(Html.fromHtml(relation.getBy()));
					View vi = inflater.inflate(R.layout.detailrecipecell, null);
					Recipe relationRecipe = relation.getTo();
					final RecipeCellView holder = new RecipeCellView();
					holder.recipeTitle = (TextView) vi
							.findViewById(R.id.recipeTitle);
					holder.recipeImage = (ImageView) vi
							.findViewById(R.id.recipeImage);
					holder.reviewCount = (TextView) vi
							.findViewById(R.id.reviewCount);
					holder.recipeRatingBar = (RatingBar) vi
							.findViewById(R.id.recipeRatingBar);

					if (null != relationRecipe.getFoodName()
							&& null != holder.recipeTitle) {
						holder.recipeTitle.setText(Html.fromHtml(relationRecipe
								.getFoodName()));
					}
					if (null != holder.recipeImage) {
						// A missing image object or a URL equal to the literal "null" falls back
						// to the default recipe drawable instead of loading an 80 by 80 thumbnail.
						if (relationRecipe.getImageUrl() != null
								&& !"null".equals(relationRecipe.getImageUrl().getUrl())) {
							final String imageUrl = relationRecipe
									.getImageUrl().getUrl()
									+ "?width=80&height=80&crop=auto&scale=both";
							holder.recipeImage.setTag(imageUrl);
							imageLoader.DisplayImage(imageUrl,
									RecipeDetailsActivity.this,
									holder.recipeImage,
									R.drawable.recipe_default, 80, 80);
						} else {
							holder.recipeImage
									.setImageResource(R.drawable.recipe_default);
						}
					}

					if (holder.reviewCount != null) {
						String reviewText = "";
						if (relationRecipe.getNumberOfRatings() > 1) {
							reviewText = String.format(res.getString(R.string.recipe_plural_reviews),
									relationRecipe.getNumberOfRatings());
						} else if (relationRecipe.getNumberOfRatings() == 1) {
							reviewText = String.format(res.getString(R.string.recipe_one_review),
									relationRecipe.getNumberOfRatings());
						} else {
							reviewText = String.format(res.getString(R.string.recipe_zero_reviews));
						}

						holder.reviewCount.setText(Html.fromHtml(reviewText));
					}

					if (holder.recipeRatingBar != null) {
						holder.recipeRatingBar.setRating((float) relationRecipe
								.getAverageRating());
						holder.recipeRatingBar.setNumStars(5);
					}
					vi.setTag(relationRecipe.getUniqueId());

					vi.setOnClickListener(new OnClickListener() {
						public void onClick(View view) {
							view.setBackgroundResource(android.R.drawable.list_selector_background); // highlight
																										// background

							Model.goRecipeDetail(
									RecipeDetailsActivity.this, false,
									(String) view.getTag());
						}
					});
					recipeBestWith.addView(vi, new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT));
				}

			}


			// The varieties count link is hidden for 0 alternates; tapping it moves focus to the
			// varieties list.
			if (recipe.getNoOfAlternateRecipes() == 0) {
				varitiesLink.setVisibility(View.GONE);
			} else {
				varitiesLink.setVisibility(View.VISIBLE);
				varitiesCount.setText(String.format("%d",
						recipe.getNoOfAlternateRecipes()));
				varitiesLink.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						LinearLayout recipeVarities = (LinearLayout) findViewById(R.id.recipeVarities);
						recipeVarities.requestFocus();
					}

				});
			}

			if (StringUtils.IsNotNullOrBlank(recipe.getDescription())) {
				description.setVisibility(View.VISIBLE);
				description.setText(recipe.getDescription());

			} else {
				description.setVisibility(View.GONE);
			}

			if (StringUtils.IsNotNullOrBlank(recipe.getCopyright())) {
				URL copyrigthUrl;
				try {
					copyrigthUrl = new URL(recipe.getCopyright());
					copyright.setText("\u00A9 " + copyrigthUrl.getHost());

					recipesCopyright.setVisibility(View.VISIBLE);
					copyright
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {

									Intent browserIntent = new Intent(
											RecipeDetailsActivity.this,
											WebViewActivity.class);

									browserIntent.putExtra("Url",
											recipe.getCopyright());
									RecipeDetailsActivity.this
											.startActivity(browserIntent);

								}
							});
				} catch (MalformedURLException e) {

					recipesCopyright.setVisibility(View.GONE);

				}

			} else {
				recipesCopyright.setVisibility(View.GONE);
			}

			// The nutrition block shows when there is a per-serving calorie figure, which needs
			// both calories and servings above 0, or an allergen list. Calories are divided by
			// servings and rounded, so 900 calories over 4 servings shows 225. The allergen HTML
			// is appended after the calorie HTML.
			if ((recipe.getCalories() > 0.0d && recipe.getServings() > 0)
					|| StringUtils.IsNotNullOrBlank(recipe.getAllergens())) {
				caloriesTitle.setVisibility(View.VISIBLE);
				recipeCalories.setVisibility(View.VISIBLE);
				String caloriesHTML = "";
				if (recipe.getCalories() > 0d && recipe.getServings() > 0) {
					caloriesHTML += String
							.format(res.getString(R.string.recipe_calories_html),
									Math.round(recipe.getCalories()/recipe.getServings()));
				}

				if (StringUtils.IsNotNullOrBlank(recipe.getAllergens())) {
					caloriesHTML += String.format(
							res.getString(R.string.recipe_allergies_html),
							recipe.getAllergens());
				}

				recipeCalories.setText(Html.fromHtml(caloriesHTML));
			} else {
				caloriesTitle.setVisibility(View.GONE);
				recipeCalories.setVisibility(View.GONE);
			}

			ingredientsTitle.setVisibility(View.VISIBLE);
			if (recipe.getIngredients() != null) {
				// An id of 0 means there is no remedy; since ingredient ids are compared against
				// it, no row gets the health-tip layout in that case.
				int remedyIngredientId = 0;
				Remedy remedy = null;
				// Only the first remedy is used; an empty remedies list means no remedy.
				if (recipe.getRemedies() != null && !recipe.getRemedies().isEmpty()
						&& recipe.getRemedies().get(0) != null) {
					remedy = recipe.getRemedies().get(0);
					remedyIngredientId = remedy.getIngredientId();
				}
				
				for (Ingredient ingredient : recipe.getIngredients()) {
					View vi;
					// The ingredient whose id matches the remedy gets the health-tip layout, with
					// its tip button tagged with the Remedy for healthtipHandler; every other
					// ingredient gets the plain layout, with any CookingTip for its id tagged for
					// tipHandler.
					if (remedyIngredientId != 0
							&& remedyIngredientId == ingredient
									.getIngredientId()) {
						vi = inflater.inflate(R.layout.ingredientwithhealthtip,
								null);
						final IngredientCellView holder = new RecipeDetailsActivity.IngredientCellView();
						holder.ingredientTitle = (TextView) vi
								.findViewById(R.id.ingredientTitle);
						holder.ingredientImage = (ImageView) vi
								.findViewById(R.id.ingredientImage);

						holder.tip = (ImageButton) vi
								.findViewById(R.id.healthTip);

						// The null check is on the name, but the text shown is the ingredient's
						// description rendered as HTML.
						if (null != ingredient.getName()
								&& null != holder.ingredientTitle) {
							holder.ingredientTitle
									.setText(Html.fromHtml(ingredient
											.getDescription()));
						}

						// Entries that are not real ingredients act as section headings: bold text
						// with the image and tip button hidden. Real ingredients get a normal
						// typeface and an 80 by 80 image, or the default ingredient drawable when
						// no URL is given.
						if (ingredient.isIngredient()) {

							if (null != holder.ingredientImage) {
								if (StringUtils.IsNotNullOrBlank(ingredient
										.getImageUrl())) {
									final String imageUrl = ingredient
											.getImageUrl()
											+ "?width=80&height=80&crop=auto&scale=both";
									holder.ingredientImage.setTag(imageUrl);
									imageLoader.DisplayImage(imageUrl,
											RecipeDetailsActivity.this,
											holder.ingredientImage,
											R.drawable.ingredient, 80, 80);
								} else {
									holder.ingredientImage
											.setImageResource(R.drawable.ingredient);
								}
							}

							holder.ingredientTitle
									.setTypeface(Typeface.DEFAULT);

							if (remedy != null) {
								holder.tip.setVisibility(View.VISIBLE);
								holder.tip.setTag(remedy);
							}
						} else {
							holder.ingredientImage.setVisibility(View.GONE);
							holder.tip.setVisibility(View.GONE);
							holder.ingredientTitle
									.setTypeface(Typeface.DEFAULT_BOLD);
						}

						// Only real ingredients with a positive id are clickable. A tap unescapes
						// the stored name, keeps the part before the first comma and adds the wiki
						// text after a CRLF, then opens the gallery with the ingredient's single
						// image and that text as the description; "onion, chopped" becomes
						// "onion". Any exception during the tap is swallowed.
						if (ingredient.isIngredient()
								&& ingredient.getIngredientId() > 0) {
							vi.setTag(ingredient.getName());
							vi.setOnClickListener(new OnClickListener() {
								public void onClick(View view) {
									try {
										String ingdescription=	StringUtils.unEscape((String) view.getTag());
										
										if(ingdescription!=null && ingdescription!=""){
                                    	  ingdescription=ingdescription.split(",")[0];
                                    	  
                                      }
                                     if(ingredient.getWiki()!=null && ingredient.getWiki()!=""){
                                    	   ingdescription=ingdescription+"\r\n"+ingredient.getWiki();
                                      }
                                   
				                        ImageUrlsParcelable images = new ImageUrlsParcelable();
							            images.add(new ImageUrl(
													ingredient.getImageUrl()));
							          	Bundle bundle = new Bundle();
							          	bundle.putParcelable("images", images);

							          	Intent intent = new Intent(
													RecipeDetailsActivity.this,
													ImageGalleryActivity.class);
							       	intent.putExtras(bundle);
							       	intent.putExtra("Title",
													"Ingredient");
							       	intent.putExtra("Description",ingdescription);
							       	intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
							    	startActivityForResult(intent, 1);
										
									} catch (Exception ex) {
										// ignore
									}
								}
							});
						}
					} else {
						// Ordinary ingredient row: same title, image and heading handling as the
						// health-tip row, except that the tip button is tied to the recipe's
						// cooking tip for this ingredient id.
						vi = inflater.inflate(R.layout.ingredient, null);
						final IngredientCellView holder = new RecipeDetailsActivity.IngredientCellView();
						holder.ingredientTitle = (TextView) vi
								.findViewById(R.id.ingredientTitle);
						holder.ingredientImage = (ImageView) vi
								.findViewById(R.id.ingredientImage);

						holder.tip = (ImageButton) vi
								.findViewById(R.id.ingredientTip);

						if (null != ingredient.getName()
								&& null != holder.ingredientTitle) {
							holder.ingredientTitle
									.setText(Html.fromHtml(ingredient
											.getDescription()));		
						}

						if (ingredient.isIngredient()) {

							if (null != holder.ingredientImage) {
								if (StringUtils.IsNotNullOrBlank(ingredient
										.getImageUrl())) {
									final String imageUrl = ingredient
											.getImageUrl()
											+ "?width=80&height=80&crop=auto&scale=both";
									holder.ingredientImage.setTag(imageUrl);
									imageLoader.DisplayImage(imageUrl,
											RecipeDetailsActivity.this,
											holder.ingredientImage,
											R.drawable.ingredient, 80, 80);
								} else {
									holder.ingredientImage
											.setImageResource(R.drawable.ingredient);
								}
							}

							holder.ingredientTitle
									.setTypeface(Typeface.DEFAULT);

							// Returns the recipe's cooking tip for this ingredient id; when there
							// is none, the tip button keeps its layout visibility and has no tag.
							CookingTip cookingTip = recipe
									.getCookingTip(ingredient.getIngredientId());
							if (cookingTip != null) {
								holder.tip.setVisibility(View.VISIBLE);
								holder.tip.setTag(cookingTip);
							}
						} else {
							holder.ingredientImage.setVisibility(View.GONE);
							holder.tip.setVisibility(View.GONE);
							holder.ingredientTitle
									.setTypeface(Typeface.DEFAULT_BOLD);
						}

						if (ingredient.isIngredient()
								&& ingredient.getIngredientId() > 0) {
							vi.setTag(ingredient.getName());
							vi.setOnClickListener(new OnClickListener() {
								public void onClick(View view) {
									try {
										String ingdescription=	StringUtils.unEscape((String) view.getTag());
										
										if(ingdescription!=null && ingdescription!=""){
                                    	  ingdescription=ingdescription.split(",")[0];
                                      }
                                     if(ingredient.getWiki()!=null && ingredient.getWiki()!=""){
                                    	   ingdescription=ingdescription+"\r\n"+ingredient.getWiki();
                                     }
                                   
                    						

				                        ImageUrlsParcelable images = new ImageUrlsParcelable();
							            images.add(new ImageUrl(
													ingredient.getImageUrl()));
							          	Bundle bundle = new Bundle();
							          	bundle.putParcelable("images", images);

							          	Intent intent = new Intent(
													RecipeDetailsActivity.this,
													ImageGalleryActivity.class);
							       	intent.putExtras(bundle);
							       	intent.putExtra("Title",
													"Ingredient");
							       	intent.putExtra("Description",ingdescription);
							       	intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
							    	startActivityForResult(intent, 1);
									} catch (Exception ex) {
										// ignore
									}
								}
							});
						}
					}

					// Each row fills the list's width and wraps its content in height; rows are
					// appended in the order the recipe lists its ingredients.
					recipeIngredients.addView(vi, new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT));
				}
			}
			// Stored here, after the load, so the calendar dialog has the raw ingredient text for
			// the event description.
			ingredientsRaw = recipe.getIngredientsRaw();
			recipeIngredients.setVisibility(View.VISIBLE);

			instructionsTitle.setVisibility(View.VISIBLE);
			// Instructions are rendered from HTML; the calendar dialog later reads this view's
			// text back and unescapes it.
			instructions.setText(Html.fromHtml(recipe.getInstructions()));
			instructions.setVisibility(View.VISIBLE);

			shareLink.setVisibility(View.VISIBLE);
			// The share text fills the HTML template with the recipe name, market URL, app name
			// and the recipe's short URL, which is passed twice for the two places the template
			// uses it, and is sent as plain text through a chooser.
			shareLink.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent sendIntent = new Intent(Intent.ACTION_SEND);
					sendIntent.setType("text/plain");
					sendIntent
							.putExtra(
									Intent.EXTRA_TEXT,
									Html.fromHtml(String
											.format(res.getString(R.string.recipe_share_text_html),
													nameText,
													RecipeDetailsActivity.this
															.getResources().getString(R.string.market_url),
													RecipeDetailsActivity.this
															.getResources().getString(R.string.app_name),
													recipe.getTinyUrl(),
													recipe.getTinyUrl())));
					RecipeDetailsActivity.this.startActivity(Intent.createChooser(
							sendIntent, "Share using"));

				}

			});

			// The feedback section is hidden when the list is null or empty. Otherwise each
			// feedback becomes a row with optional review text, an optional 80 by 80 photo, a
			// 5-star rating and the reviewer's name.
			if (recipe.getFeedbacks() == null
					|| recipe.getFeedbacks().isEmpty()) {
				recipeFeedbacks.setVisibility(View.GONE);
				feedbacksTitle.setVisibility(View.GONE);
			} else {
				recipeFeedbacks.setVisibility(View.VISIBLE);
				feedbacksTitle.setVisibility(View.VISIBLE);
				for (Feedback feedback : recipe.getFeedbacks()) {
					View vi = inflater.inflate(R.layout.feedbackcell, null);
					final FeedbackItemCellView holder = new FeedbackItemCellView();
					holder.review = (TextView) vi.findViewById(R.id.review);
					holder.rating = (RatingBar) vi.findViewById(R.id.ratingbar);
					holder.userName = (TextView) vi.findViewById(R.id.userName);
					holder.feedbackImage = (ImageView) vi
							.findViewById(R.id.feedbackImage);

					// Empty details hide the review text.
					if (feedback.getDetails() != null
							&& !feedback.getDetails().equals("")) {
						holder.review.setText(Html.fromHtml(feedback
								.getDetails()));
						vi.findViewById(R.id.reviewLayout).setVisibility(
								View.VISIBLE);
					} else {
						vi.findViewById(R.id.reviewLayout).setVisibility(
								View.GONE);
					}
					if ((null != holder.feedbackImage)
							&& StringUtils.IsNotNullOrBlank(feedback
									.getImageUrl())) {

						final String imageUrl = feedback.getImageUrl()
								+ "?width=80&height=80&crop=auto&scale=both";
						holder.feedbackImage.setTag(imageUrl);
						imageLoader.DisplayImage(imageUrl,
								RecipeDetailsActivity.this,
								holder.feedbackImage, 80, 80);

						holder.feedbackImage.setVisibility(View.VISIBLE);
					} else {
						holder.feedbackImage.setVisibility(View.GONE);
					}

					holder.rating.setRating(feedback.getRating());
					holder.rating.setNumStars(5);

					holder.userName.setText(Html.fromHtml(feedback
							.getUserName()));

					recipeFeedbacks.addView(vi, new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT));
				}
			}

			// Answers are listed as rows showing the user name, question and answer as plain text;
			// the section is hidden when there are none.
			if (recipe.getAnswers() == null || recipe.getAnswers().isEmpty()) {
				recipeAnswers.setVisibility(View.GONE);
				answersTitle.setVisibility(View.GONE);
			} else {
				recipeAnswers.setVisibility(View.VISIBLE);
				answersTitle.setVisibility(View.VISIBLE);
				for (SimpleCookingAnswer answer : recipe.getAnswers()) {
					View vi = inflater.inflate(R.layout.simplecookinganswercell, null);
					final SimpleCookingAnswerItemCellView holder = new SimpleCookingAnswerItemCellView();
					holder.question = (TextView) vi.findViewById(R.id.question);
					holder.answer = (TextView) vi.findViewById(R.id.answer);
					holder.userName = (TextView) vi.findViewById(R.id.username);

					holder.userName.setText(answer.getUserName());
					holder.question.setText(answer.getQuestion());
					holder.answer.setText(answer.getAnswer());

					recipeAnswers.addView(vi, new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT));
				}
			}

			// Variety rows are built exactly like the pairing rows, with title, thumbnail, review
			// wording and rating, and each is tagged with its unique id so a tap opens that
			// variety's detail screen.
			if (recipe.getVarities() == null || recipe.getVarities().isEmpty()) {
				recipeVarities.setVisibility(View.GONE);
				varitiesTitle.setVisibility(View.GONE);
			} else {
				recipeVarities.setVisibility(View.VISIBLE);
				varitiesTitle.setVisibility(View.VISIBLE);
				for (Recipe varity : recipe.getVarities()) {
					View vi = inflater.inflate(R.layout.detailrecipecell, null);
					final RecipeCellView holder = new RecipeCellView();
					holder.recipeTitle = (TextView) vi
							.findViewById(R.id.recipeTitle);
					holder.recipeImage = (ImageView) vi
							.findViewById(R.id.recipeImage);
					holder.reviewCount = (TextView) vi
							.findViewById(R.id.reviewCount);
					holder.recipeRatingBar = (RatingBar) vi
							.findViewById(R.id.recipeRatingBar);

					if (null != varity.getFoodName()
							&& null != holder.recipeTitle) {
						holder.recipeTitle.setText(Html.fromHtml(varity
								.getFoodName()));
					}
					if (null != holder.recipeImage) {
						if (varity.getImageUrl() != null
								&& !"null".equals(varity.getImageUrl().getUrl())) {
							final String imageUrl = varity.getImageUrl().getUrl()
									+ "?width=80&height=80&crop=auto&scale=both";
							holder.recipeImage.setTag(imageUrl);
							imageLoader.DisplayImage(imageUrl,
									RecipeDetailsActivity.this,
									holder.recipeImage,
									R.drawable.recipe_default, 80, 80);
						} else {
							holder.recipeImage
									.setImageResource(R.drawable.recipe_default);
						}
					}

					if (holder.reviewCount != null) {
						String reviewText = "";
						if (varity.getNumberOfRatings() > 1) {
							reviewText = String.format(res.getString(R.string.recipe_plural_reviews),
									varity.getNumberOfRatings());
						} else if (varity.getNumberOfRatings() == 1) {
							reviewText = String.format(res.getString(R.string.recipe_one_review),
									varity.getNumberOfRatings());
						} else {
							reviewText = String.format(res.getString(R.string.recipe_zero_reviews));
						}

						holder.reviewCount.setText(Html.fromHtml(reviewText));
					}

					if (holder.recipeRatingBar != null) {
						holder.recipeRatingBar.setRating((float) varity
								.getAverageRating());
						holder.recipeRatingBar.setNumStars(5);
					}
					vi.setTag(varity.getUniqueId());

					vi.setOnClickListener(new OnClickListener() {
						public void onClick(View view) {
							view.setBackgroundResource(android.R.drawable.list_selector_background); // highlight
																										// background
							Model.goRecipeDetail(
									RecipeDetailsActivity.this, false,
									(String) view.getTag());
						}
					});
					recipeVarities.addView(vi, new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT));
				}
			}

			// Suggested recipes use the same row building and tap navigation as varieties; the
			// section is hidden when the list is null or empty.
			if (recipe.getSuggestions() == null
					|| recipe.getSuggestions().isEmpty()) {
				recipeSuggested.setVisibility(View.GONE);
				suggestedTitle.setVisibility(View.GONE);
			} else {
				recipeSuggested.setVisibility(View.VISIBLE);
				suggestedTitle.setVisibility(View.VISIBLE);
				for (Recipe suggestion : recipe.getSuggestions()) {
					View vi = inflater.inflate(R.layout.detailrecipecell, null);
					final RecipeCellView holder = new RecipeCellView();
					holder.recipeTitle = (TextView) vi
							.findViewById(R.id.recipeTitle);
					holder.recipeImage = (ImageView) vi
							.findViewById(R.id.recipeImage);
					holder.reviewCount = (TextView) vi
							.findViewById(R.id.reviewCount);
					holder.recipeRatingBar = (RatingBar) vi
							.findViewById(R.id.recipeRatingBar);

					if (null != suggestion.getFoodName()
							&& null != holder.recipeTitle) {
						holder.recipeTitle.setText(Html.fromHtml(suggestion
								.getFoodName()));
					}
					if (null != holder.recipeImage) {
						if (suggestion.getImageUrl() != null
								&& !"null".equals(suggestion.getImageUrl().getUrl())) {
							final String imageUrl = suggestion.getImageUrl()
									.getUrl()
									+ "?width=80&height=80&crop=auto&scale=both";
							holder.recipeImage.setTag(imageUrl);
							imageLoader.DisplayImage(imageUrl,
									RecipeDetailsActivity.this,
									holder.recipeImage,
									R.drawable.recipe_default, 80, 80);
						} else {
							holder.recipeImage
									.setImageResource(R.drawable.recipe_default);
						}
					}

					if (holder.reviewCount != null) {
						String reviewText = "";
						if (suggestion.getNumberOfRatings() > 1) {
							reviewText = String.format(res.getString(R.string.recipe_plural_reviews),
									suggestion.getNumberOfRatings());
						} else if (suggestion.getNumberOfRatings() == 1) {
							reviewText = String.format(res.getString(R.string.recipe_one_review),
									suggestion.getNumberOfRatings());
						} else {
							reviewText = String.format(res.getString(R.string.recipe_zero_reviews));
						}

						holder.reviewCount.setText(Html.fromHtml(reviewText));
					}

					if (holder.recipeRatingBar != null) {
						holder.recipeRatingBar.setRating((float) suggestion
								.getAverageRating());
						holder.recipeRatingBar.setNumStars(5);
					}
					vi.setTag(suggestion.getUniqueId());

					vi.setOnClickListener(new OnClickListener() {
						public void onClick(View view) {
							view.setBackgroundResource(android.R.drawable.list_selector_background); // highlight
																										// background
							Model.goRecipeDetail(
									RecipeDetailsActivity.this, false,
									(String) view.getTag());
						}
					});
					recipeSuggested.addView(vi, new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT));
				}
			}

			// Hiding the progress dialog last keeps it on screen until every section above has
			// been populated.
			ControlUtils.hideProgressbar(progressDialog);
		}

		@Override
		protected RecipeDetails doInBackground(String... uniqueId) {
			InputStream data = null;
			RecipeDetails recipeDetails = null;
			try {
				StringBuilder json = new StringBuilder();
				data = getData(uniqueId[0]);
				BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(data));

				String line;
				while ((line = bufferedReader.readLine()) != null) {
					json.append(line);
				}
				// Closing the reader also closes the wrapped input stream, whether it came from
				// the cache or the network.
				bufferedReader.close();
				JSONObject jsonObject = new JSONObject(json.toString());
				JSONArray jsonArray = jsonObject.getJSONArray("Value");

				recipeDetails = new RecipeDetails(jsonArray.getJSONObject(0),
						RecipeDetailsActivity.this.getString(R.string.recipe_best_with));
			} catch (Exception e) {
				Log.e("Loading Recipe Details",
						"Exception getting data for details", e);
			}
			return recipeDetails;
		}
	}
		
}
