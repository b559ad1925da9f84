/*
 * Builds the recipe hub screen: a main featured recipe, four featured categories and four newest
 * recipes, each as an image button with a caption. onCreateView wires up the views, hides the
 * scroll content and, when online, starts a HubTask. HubTask fetches the hub JSON in the
 * background, from a disk cache or over a signed HTTP GET. Its onPostExecute parses the JSON into
 * the shared _featuredRecipe, _categories and _recipes fields and calls updateGUI. The click
 * handlers read those fields later, so taps before the load finishes do nothing.
 */
package com.ralsato.recipes;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsato.recipes.classes.BaseFragment;
import com.ralsato.recipes.classes.RateTheApp;
import com.ralsato.recipes.objects.Category;
import com.ralsato.recipes.objects.Recipe;
import com.ralsato.recipes.objects.RecipeDetails;
import com.ralsato.recipes.utils.BaseDiskCache;
import com.ralsato.recipes.utils.ControlUtils;
import com.ralsato.recipes.utils.DeviceUtils;
import com.ralsato.recipes.utils.ImageLoader;
import com.ralsato.recipes.utils.Model;
import com.ralsato.recipes.utils.oAuthSigning;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONObject;

public class HubActivity extends BaseFragment {

	/**
	 * One loader serves every loadImage call for the hub's nine image buttons.
	 */
	public ImageLoader imageLoader;

	/**
	 * These three fields start empty and are replaced in HubTask.onPostExecute; the click handlers
	 * check them by size or null before opening a detail screen.
	 */
	private ArrayList<Category> _categories = new ArrayList<Category>();
	private RecipeDetails _featuredRecipe;
	private ArrayList<Recipe> _recipes = new ArrayList<Recipe>();

	/**
	 * Created in onCreateView and passed to HubTask, which closes it in onPostExecute whether the
	 * load succeeded or not.
	 */
	private ProgressDialog progressDialog;

	private ImageButton btnFeaturedRecipe1;
	private TextView lblFeaturedRecipeName1;

	private ImageButton btnFeaturedRecipe2;
	private TextView lblFeaturedRecipeName2;

	private ImageButton btnFeaturedRecipe3;
	private TextView lblFeaturedRecipeName3;

	private ImageButton btnFeaturedRecipe4;
	private TextView lblFeaturedRecipeName4;

	private ImageButton btnCategory1;
	private TextView lblCategoryName1;

	private ImageButton btnCategory2;
	private TextView lblCategoryName2;

	private ImageButton btnCategory3;
	private TextView lblCategoryName3;

	private ImageButton btnCategory4;
	private TextView lblCategoryName4;

	private ImageButton btnFeatureRecipe;
	private TextView lblFeatureRecipeTitle;
	private TextView lblFeatureRecipeInstructions;

	private ScrollView contentScroller;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.hubfragment, null);

		imageLoader = new ImageLoader(getActivity().getApplicationContext());

		btnFeatureRecipe = (ImageButton) v
				.findViewById(R.id.imgMainFeaturedRecipe);
		lblFeatureRecipeTitle = (TextView) v
				.findViewById(R.id.lblMainFeaturedRecipeTitle);
		lblFeatureRecipeInstructions = (TextView) v
				.findViewById(R.id.lblMainFeaturedRecipeDescription);
		contentScroller = (ScrollView) v.findViewById(R.id.contentScroller);

		btnCategory1 = (ImageButton) v.findViewById(R.id.imgFeaturedCategory1);
		btnCategory2 = (ImageButton) v.findViewById(R.id.imgFeaturedCategory2);
		btnCategory3 = (ImageButton) v.findViewById(R.id.imgFeaturedCategory3);
		btnCategory4 = (ImageButton) v.findViewById(R.id.imgFeaturedCategory4);

		lblCategoryName1 = (TextView) v
				.findViewById(R.id.lblFeaturedCategoryTitle1);
		lblCategoryName2 = (TextView) v
				.findViewById(R.id.lblFeaturedCategoryTitle2);
		lblCategoryName3 = (TextView) v
				.findViewById(R.id.lblFeaturedCategoryTitle3);
		lblCategoryName4 = (TextView) v
				.findViewById(R.id.lblFeaturedCategoryTitle4);

		btnFeaturedRecipe1 = (ImageButton) v
				.findViewById(R.id.imgFeaturedRecipe1);
		btnFeaturedRecipe2 = (ImageButton) v
				.findViewById(R.id.imgFeaturedRecipe2);
		btnFeaturedRecipe3 = (ImageButton) v
				.findViewById(R.id.imgFeaturedRecipe3);
		btnFeaturedRecipe4 = (ImageButton) v
				.findViewById(R.id.imgFeaturedRecipe4);

		lblFeaturedRecipeName1 = (TextView) v
				.findViewById(R.id.lblFeaturedRecipeTitle1);
		lblFeaturedRecipeName2 = (TextView) v
				.findViewById(R.id.lblFeaturedRecipeTitle2);
		lblFeaturedRecipeName3 = (TextView) v
				.findViewById(R.id.lblFeaturedRecipeTitle3);
		lblFeaturedRecipeName4 = (TextView) v
				.findViewById(R.id.lblFeaturedRecipeTitle4);

		// Every category and newest-recipe button shows this loading animation until updateGUI
		// calls loadImage for it.
		int imageResource = R.drawable.loading_anim;

		btnCategory1.setImageResource(imageResource);
		btnCategory2.setImageResource(imageResource);
		btnCategory3.setImageResource(imageResource);
		btnCategory4.setImageResource(imageResource);

		btnFeaturedRecipe1.setImageResource(imageResource);
		btnFeaturedRecipe2.setImageResource(imageResource);
		btnFeaturedRecipe3.setImageResource(imageResource);
		btnFeaturedRecipe4.setImageResource(imageResource);

		// Image heights are reserved only in landscape, at a quarter of the screen height; for
		// example, a 1920x1080 screen gives 270 px per image.
		if (DeviceUtils.getDeviceWidth(getActivity()) > DeviceUtils
				.getDeviceHeight(getActivity())) {
			int width = DeviceUtils.getDeviceWidth(getActivity()) / 4;
			int height = DeviceUtils.getDeviceHeight(getActivity()) / 4;

			this.reserveImageViewSize(btnFeatureRecipe, width, height);
			this.reserveImageViewSize(btnCategory1, width, height);
			this.reserveImageViewSize(btnCategory2, width, height);
			this.reserveImageViewSize(btnCategory3, width, height);
			this.reserveImageViewSize(btnCategory4, width, height);
			this.reserveImageViewSize(btnFeaturedRecipe1, width, height);
			this.reserveImageViewSize(btnFeaturedRecipe2, width, height);
			this.reserveImageViewSize(btnFeaturedRecipe3, width, height);
			this.reserveImageViewSize(btnFeaturedRecipe4, width, height);
		}

		btnFeatureRecipe.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				showFeaturedRecipeDetails();
			}
		});

		// Indexes 0 to 3 follow the order of the FeaturedCategories and NewestRecipes arrays as
		// parsed in onPostExecute.
		btnCategory1.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				showCategoryViewForIndex(0);
			}
		});

		btnCategory2.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				showCategoryViewForIndex(1);
			}
		});

		btnCategory3.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				showCategoryViewForIndex(2);
			}
		});

		btnCategory4.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				showCategoryViewForIndex(3);
			}
		});

		btnFeaturedRecipe1.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				showFeaturedRecipeDetails(0);
			}
		});

		btnFeaturedRecipe2.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				showFeaturedRecipeDetails(1);
			}
		});

		btnFeaturedRecipe3.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				showFeaturedRecipeDetails(2);
			}
		});

		btnFeaturedRecipe4.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				showFeaturedRecipeDetails(3);
			}
		});

		// The content stays hidden until updateGUI fills at least one section.
		this.contentScroller.setVisibility(View.GONE);

		// When offline, no task runs, so the content stays hidden and only the toast appears.
		if (DeviceUtils.isOnline(getActivity())) {
			progressDialog = ProgressDialog.show(getActivity(), "",
					getResources().getString(R.string.loading), true);
			HubTask task = new HubTask(getActivity(), progressDialog);
			task.execute();
		} else {
			Toast.makeText(getActivity().getApplicationContext(),
					getResources().getString(R.string.network_error),
					Toast.LENGTH_SHORT).show();
		}

		// Any exception from rating, cache clearing or push registration is caught and ignored, so
		// the view is still returned.
		try {
			RateTheApp.app_launched(getActivity());

			// clear the cache on the first run
			if (DeviceUtils.getFirstRun(getActivity())) {
				new BaseDiskCache(this.getActivity()).clear();
				new ImageLoader(this.getActivity()).clearCache();
			}
			// The run flag is set after the first-run check, so the cache clear happens only once.
			DeviceUtils.setRunned(getActivity());

			// Push registration is only attempted on API level 8 and above.
			if (Build.VERSION.SDK_INT >= 8) {
				// register the application for push messages
				Intent registrationIntent = new Intent(
						"com.google.android.c2dm.intent.REGISTER");
				registrationIntent.putExtra(
						"app",
						PendingIntent
								.getBroadcast(getActivity(), 0,
										new Intent(), 0));
				registrationIntent.putExtra("sender",
						"push.sender@recipes.example");
				this.getActivity().startService(registrationIntent);
			}

		} catch (Exception ex) {

		}

		return v;
	}

	/**
	 * Opens the main featured recipe; does nothing until onPostExecute has set _featuredRecipe.
	 */
	private void showFeaturedRecipeDetails() {
		if (this._featuredRecipe != null) {
			String id = this._featuredRecipe.getUniqueId();
			Model.goRecipeDetail(getActivity(), false, id);
		}
	}

	/**
	 * The size check makes the call a no-op when index 0 to 3 is past the loaded list, including
	 * while the list is still empty.
	 */
	private void showFeaturedRecipeDetails(int index) {
		if (this._recipes != null && this._recipes.size() > index) {
			Recipe r = this._recipes.get(index);
			String id = r.getUniqueId();
			Model.goRecipeDetail(getActivity(), false, id);
		}
	}

	private void showCategoryViewForIndex(int index) {
		if (this._categories != null && this._categories.size() > index) {
			Category c = this._categories.get(index);
			Model.goCategoryRecipes(getActivity(), c.getCategoryId(),
					c.getName(), 1, false, true);
		}
	}

	/**
	 * Builds a sized image URL and hands it to the shared loader; a null URL or the literal text
	 * "null" loads nothing and the button keeps its placeholder. In portrait the request is a
	 * square of the device width (720x1280 gives width=720&height=720). In landscape it is a
	 * quarter of each dimension (1920x1080 gives 480x270), matching the heights reserved in
	 * onCreateView.
	 */
	private void loadImage(ImageView image, String url) {
		if (url != null && !"null".equals(url)) {
			String tmpUrl = "";

			if (DeviceUtils.getDeviceWidth(getActivity()) < DeviceUtils
					.getDeviceHeight(getActivity())) {
				String imageUrl = url + "?width="
						+ DeviceUtils.getDeviceWidth(getActivity())
						+ "&height="
						+ DeviceUtils.getDeviceWidth(getActivity())
						+ "&crop=auto&scale=both";

				// The requested URL is stored as the view's tag.
				image.setTag(imageUrl);
				imageLoader.DisplayImage(imageUrl, getActivity(), image,
						DeviceUtils.getDeviceWidth(getActivity()),
						DeviceUtils.getDeviceWidth(getActivity()));

				tmpUrl = imageUrl;
			} else {
				String imageUrl = url + "?width="
						+ DeviceUtils.getDeviceWidth(getActivity()) / 4
						+ "&height="
						+ DeviceUtils.getDeviceHeight(getActivity()) / 4
						+ "&crop=auto&scale=both";
				image.setTag(imageUrl);
				imageLoader.DisplayImage(imageUrl, getActivity(), image,
						DeviceUtils.getDeviceWidth(getActivity()) / 4,
						DeviceUtils.getDeviceHeight(getActivity()) / 4);

				tmpUrl = imageUrl;
			}

			Log.e("image", tmpUrl);
		}
	}

	/**
	 * Sets only the layout height of the view's existing layout params, so the view must already
	 * have layout params from the inflated layout.
	 */
	private void reserveImageViewSize(ImageView image, int width, int height) {
		image.getLayoutParams().height = height;
	}

	/**
	 * Fills each section independently, and any filled section makes the content visible.
	 * Categories and newest recipes are shown only when their list has at least four entries, and
	 * only the first four are used.
	 */
	private void updateGUI(RecipeDetails featureRecipe,
			ArrayList<Category> featuredCategory,
			ArrayList<Recipe> newestRecipes) {
		if (featureRecipe != null) {

			RecipeDetails recipe = featureRecipe;
			lblFeatureRecipeTitle.setText(recipe.getFoodName());
			lblFeatureRecipeInstructions.setText(recipe.getDescription());

			// The featured recipe's image URL is a plain string, while Recipe entries below go
			// through getImageUrl().getUrl().
			loadImage(btnFeatureRecipe, recipe.getImageUrl());
			this.contentScroller.setVisibility(View.VISIBLE);
		}

		if (featuredCategory != null && featuredCategory.size() >= 4) {

			Category category = featuredCategory.get(0);
			lblCategoryName1.setText(category.getName());
			loadImage(btnCategory1, category.getImageUrl());

			category = featuredCategory.get(1);
			lblCategoryName2.setText(category.getName());
			loadImage(btnCategory2, category.getImageUrl());

			category = featuredCategory.get(2);
			lblCategoryName3.setText(category.getName());
			loadImage(btnCategory3, category.getImageUrl());

			category = featuredCategory.get(3);
			lblCategoryName4.setText(category.getName());
			loadImage(btnCategory4, category.getImageUrl());

			this.contentScroller.setVisibility(View.VISIBLE);
		}

		if (newestRecipes != null && newestRecipes.size() >= 4) {

			Recipe recipe = newestRecipes.get(0);
			lblFeaturedRecipeName1.setText(recipe.getFoodName());
			loadImage(btnFeaturedRecipe1, recipe.getImageUrl().getUrl());

			recipe = newestRecipes.get(1);
			lblFeaturedRecipeName2.setText(recipe.getFoodName());
			loadImage(btnFeaturedRecipe2, recipe.getImageUrl().getUrl());

			recipe = newestRecipes.get(2);
			lblFeaturedRecipeName3.setText(recipe.getFoodName());
			loadImage(btnFeaturedRecipe3, recipe.getImageUrl().getUrl());

			recipe = newestRecipes.get(3);
			lblFeaturedRecipeName4.setText(recipe.getFoodName());
			loadImage(btnFeaturedRecipe4, recipe.getImageUrl().getUrl());

			this.contentScroller.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Loads the hub data off the UI thread and applies it on the UI thread; it is an inner class,
	 * so it writes the fragment's fields directly.
	 */
	public class HubTask extends AsyncTask<String, Integer, JSONObject> {
		private Activity activity;
		private ProgressDialog progressDialog;

		String urlStr;
		String urlCachedStr;
		BaseDiskCache diskCache;

		@SuppressLint("SimpleDateFormat")
		public HubTask(Activity hostActivity,
				ProgressDialog progressDialog) {
			this.activity = hostActivity;
			this.progressDialog = progressDialog;
			this.diskCache = new BaseDiskCache(hostActivity);

			Calendar c = Calendar.getInstance(); // this takes current date
			// The request URL is the base service URL from resources plus the fixed hub path.
			urlStr = hostActivity.getResources().getString(R.string.base_service_url);
			urlStr += "/RecipeService/Json/Hub";

			// The timestamp goes down to the minute, so the cache key changes every minute: a task
			// created in the same minute as a stored response reuses it, and one created a minute
			// later goes to the network.
			String date = new SimpleDateFormat("yyyyMMddHHmm").format(c
					.getTime());

			urlCachedStr = urlStr + "&date=" + date;
		}

		/**
		 * Returns a stream over the hub JSON. A cached file for the current minute's key is read
		 * when external storage is available; otherwise a signed GET asking for gzip is sent.
		 */
		protected java.io.InputStream getData(String... params) throws Exception {

			InputStream instream = null;

			if (DeviceUtils.checkExternalStorageEnabled()
					&& diskCache.exists(String.valueOf(urlCachedStr
							.hashCode()))) {
				instream = diskCache.getInputStream(String
						.valueOf(urlCachedStr.hashCode()));
			} else {
				HttpClient client = DeviceUtils.getHttpClientWithTimeOut();
				// The URL is signed by oAuthSigning before the request is built; the unsigned
				// urlStr, not the dated key, is what is requested.
				HttpGet request = new HttpGet(new URI(oAuthSigning.signGetRequest(this.activity, urlStr)));

				request.addHeader("Accept-Encoding", "gzip");

				HttpResponse response = client.execute(request);

				// check if the response is a gzip,
				// else get it with a normal InputStream
				instream = response.getEntity().getContent();

				Header contentEncoding = response
						.getFirstHeader("Content-Encoding");
				// A gzip response is wrapped in a decompressing stream, so what is stored and
				// returned is plain JSON text.
				if (contentEncoding != null
						&& contentEncoding.getValue().equalsIgnoreCase("gzip")) {
					instream = new GZIPInputStream(instream);

					if (DeviceUtils.checkExternalStorageEnabled()) {
						// With external storage, the response is written to the cache and then
						// reopened from it, so the caller always reads from the cached file in
						// that case.
						diskCache.store(
								String.valueOf(urlCachedStr.hashCode()),
								instream);
						instream = diskCache.getInputStream(String
								.valueOf(urlCachedStr.hashCode()));
					}
				} else if (DeviceUtils.checkExternalStorageEnabled()) {
					diskCache.store(String.valueOf(urlCachedStr.hashCode()),
							instream);
					instream = diskCache.getInputStream(String
							.valueOf(urlCachedStr.hashCode()));
				}
			}

			return instream;
		}

		/**
		 * Runs on the UI thread. If any key is missing, or jsonObjValue is null after a failed
		 * fetch, the resulting exception is caught, Error stays true and the no-results toast is
		 * shown.
		 */
		protected void onPostExecute(JSONObject jsonObjValue) {
			boolean Error = true;
			RecipeDetails featureRecipe;
			ArrayList<Category> categories = null;
			ArrayList<Recipe> newest = null;

			try {
				JSONObject featureRecipeData = jsonObjValue
						.getJSONObject("FeaturedRecipe");
				featureRecipe = new RecipeDetails(featureRecipeData,
						getString(R.string.recipe_best_with));

				ArrayList<RecipeDetails> recipes = new ArrayList<RecipeDetails>();
				recipes.add(featureRecipe);
				// Fields are assigned as each part parses, so a failure partway through can leave
				// _featuredRecipe set while _categories and _recipes keep their earlier values.
				_featuredRecipe = featureRecipe;

				JSONArray featuredCategoriesData = jsonObjValue
						.getJSONArray("FeaturedCategories");
				categories = new ArrayList<Category>();

				for (int i = 0; i < featuredCategoriesData.length(); i++) {
					JSONObject object = featuredCategoriesData.getJSONObject(i);
					Category temp;

					temp = new Category(object);
					categories.add(temp);
				}

				_categories = categories;

				JSONArray newestRecipesData = jsonObjValue
						.getJSONArray("NewestRecipes");
				newest = new ArrayList<Recipe>();

				for (int i = 0; i < newestRecipesData.length(); i++) {
					JSONObject object = newestRecipesData.getJSONObject(i);
					Recipe temp = new Recipe(object);

					newest.add(temp);
				}

				_recipes = newest;

				Error = false;
			} catch (Exception ex) {
				Log.e("Loading Hub Information", "Loading Hub Information", ex);
			}

			// updateGUI is reached only when all three parts parsed; its own failures are logged
			// and not shown to the user.
			if (!Error && categories != null && _featuredRecipe != null
					&& newest != null) {
				try {
					updateGUI(_featuredRecipe, categories, newest);
				} catch (Exception ex) {
					Log.e("Showing Hub Information",
							"Showing Hub Information", ex);
				}
			} else {
				// The toast is shown only while the fragment is still attached, since getResources
				// needs an attached fragment.
				if (isAdded())
					Toast.makeText(this.activity.getApplicationContext(),
							getResources().getString(R.string.hub_no_results),
							Toast.LENGTH_SHORT).show();
			}

			// The dialog is hidden on every path, after either updateGUI or the toast.
			ControlUtils.hideProgressbar(this.progressDialog);
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject jsonObjValue = null;

			try {
				StringBuilder json = new StringBuilder();
				String responseString = "";

				BufferedReader reader = new BufferedReader(
						new InputStreamReader(getData(params)));
				for (String line = reader.readLine(); line != null; line = reader
						.readLine()) {
					json.append(line);
				}
				reader.close();

				responseString = json.toString();

				// A response containing ErrorCode 100 is not parsed, so null is returned.
				if (!responseString.contains("\"ErrorCode\":100")) {
					JSONObject jsonObj = new JSONObject(responseString);

					if (jsonObj.getJSONObject("Value") != null) {
						jsonObjValue = jsonObj.getJSONObject("Value");
					}
				}

			} catch (Exception e) {
				Log.e("Loading Hub Information", "Loading Hub Information", e);
			}

			return jsonObjValue;
		}
	}
}
