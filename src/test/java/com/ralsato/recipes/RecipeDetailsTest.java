/*
 * Checks what RecipeDetailsActivity shows of a recipe and where its links lead. It also holds the
 * helpers that RecipeDetailsActionsTest imports statically: open, signIn, text, row and next. open
 * blocks until the like control is visible, row searches a container's children for a text, and
 * next polls for the next started activity. Tests then build the target activity from the captured
 * intent to check what it displays.
 */
package com.ralsato.recipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.TextView;

import com.ralsato.recipes.classes.ImageUrlsParcelable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The recipe details screen: what it shows of a recipe and where its links lead.
 */
public class RecipeDetailsTest extends RunningApp {

	/** The details screen of that recipe, started as Model.goRecipeDetail starts it, once loaded. */
	static RecipeDetailsActivity open(String uniqueId) throws Exception {
		// The UniqueId extra is the only thing put in the intent to name the recipe.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecipeDetailsActivity.class).putExtra("UniqueId", uniqueId);
		return open(intent);
	}

	static RecipeDetailsActivity open(Intent intent) throws Exception {
		RecipeDetailsActivity activity = Robolectric.buildActivity(RecipeDetailsActivity.class, intent).setup().get();
		// The like control stays hidden until the recipe has loaded, so its visibility marks the
		// screen as ready.
		assertTrue(waitFor(() -> activity.like.getVisibility() == View.VISIBLE, 10000));
		return activity;
	}

	/** Signed in as LoginTask leaves it. */
	static void signIn(int userId, String email) {
		// commit writes synchronously, so a screen built right after reads this user.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("UserIdNumber", userId).putString("EmailAddress", email).commit();
	}

	static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * This View version lets row and the tests read a text inside a single row.
	 */
	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The row of that list whose text view of that id reads so. */
	static View row(android.app.Activity activity, int listId, int textId, String text) {
		ViewGroup list = (ViewGroup) activity.findViewById(listId);
		// Only direct children are scanned. If no child matches, an AssertionError naming the text
		// is thrown instead of returning null, so a bare call to row acts as an assertion.
		for (int i = 0; i < list.getChildCount(); i++)
			if (text.equals(text(list.getChildAt(i), textId)))
				return list.getChildAt(i);
		throw new AssertionError("no row " + text);
	}

	static Intent next(android.app.Activity activity) throws Exception {
		// A one-element array lets the lambda keep what it polled, since a lambda captures only
		// effectively final locals. getNextStartedActivity removes the intent it returns, so the
		// value must be kept rather than read again.
		Intent[] started = new Intent[1];
		assertTrue(waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null, 10000));
		return started[0];
	}

	@Test
	public void showsTheRecipe() throws Exception {
		RecipeDetailsActivity a = open("chocolate-fudge-cake");

		assertEquals("Chocolate Fudge Cake", a.getActionBar().getTitle());
		assertEquals("Maria Rossi", text(a, R.id.userTitle));
		assertEquals(View.VISIBLE, a.findViewById(R.id.overlayImage).getVisibility());
		// The rating is a float, so it is compared within 0.01.
		assertEquals(4.5f, a.rating.getRating(), 0.01);
		assertEquals("2 reviews", text(a, R.id.detailReviewCount));
		assertEquals("8 servings", text(a, R.id.detailServings));
		assertEquals("12 likes", text(a, R.id.noOfLikes));
		assertEquals("Listed in Cakes", text(a, R.id.detailCategories));
		assertEquals("1 hour 10 mins", text(a, R.id.recipeTimeAndServings));
		assertEquals("Add to favorites", text(a, R.id.favoriteText));
		// Calories per serving come first, then allergens, each naming the ingredient line it
		// comes from.
		assertTrue(text(a, R.id.recipeCalories).startsWith("Calories: 450 per serving\nAllergens: Gluten from 200 g plain flour"));
		assertTrue(text(a, R.id.recipeInstructions).startsWith("Heat the oven to 180C.\nMelt the chocolate"));
		assertEquals("\u00A9 www.family-kitchen.example", text(a, R.id.recipeCopyright));

		// ingredients: headings and the rows with a cooking tip
		assertEquals(8, ((ViewGroup) a.findViewById(R.id.recipeIngredients)).getChildCount());
		assertEquals(View.GONE, row(a, R.id.recipeIngredients, R.id.ingredientTitle, "For the cake").findViewById(R.id.ingredientImage).getVisibility());
		assertEquals(View.GONE, row(a, R.id.recipeIngredients, R.id.ingredientTitle, "200 g plain flour").findViewById(R.id.ingredientTip).getVisibility());
		assertEquals(View.VISIBLE, row(a, R.id.recipeIngredients, R.id.ingredientTitle, "3 eggs").findViewById(R.id.ingredientTip).getVisibility());
		assertEquals(View.VISIBLE, row(a, R.id.recipeIngredients, R.id.ingredientTitle, "150 g dark chocolate").findViewById(R.id.ingredientTip).getVisibility());

		View review = row(a, R.id.recipeFeedbacks, R.id.userName, "Tom Baker");
		assertEquals("Rich and moist, my family loved it.", text(review, R.id.review));
		View answer = row(a, R.id.recipeAnswers, R.id.question, "Can I use milk chocolate instead of dark chocolate?");
		assertEquals("Yes, but use a little less sugar.", text(answer, R.id.answer));
		// The variety count reads 2, and the two row calls that follow fail if either variety is
		// missing.
		assertEquals("2", text(a, R.id.recipeDetailsActivityVarietyValue));
		row(a, R.id.recipeVarities, R.id.recipeTitle, "Marble Cake");
		row(a, R.id.recipeVarities, R.id.recipeTitle, "Double Chocolate Cookies");
		assertEquals(3, ((ViewGroup) a.findViewById(R.id.recipeSuggested)).getChildCount());
		assertEquals("Serve with", text(a, R.id.recipeBestWithTitle));
		row(a, R.id.recipeBestWith, R.id.recipeTitle, "Almond Cookies");
	}

	@Test
	public void aRecipeWithoutServingsShowsNoCaloriesPerServing() throws Exception {
		RecipeDetailsActivity a = open("shortbread");
		// The message argument prints the actual text on failure. With no servings, the text
		// starts at the allergens.
		assertTrue(text(a, R.id.recipeCalories), text(a, R.id.recipeCalories).startsWith("Allergens: Gluten from 180 g flour"));
	}

	@Test
	public void aRecipeWithAnEmptyRemediesListShowsItsIngredients() throws Exception {
		RecipeDetailsActivity a = open("ginger-snaps");
		assertEquals("Ginger Snaps", a.getActionBar().getTitle());
		// An empty remedies list must not stop the ingredients from being built.
		assertTrue(((ViewGroup) a.findViewById(R.id.recipeIngredients)).getChildCount() > 0);
	}

	@Test
	public void aTappedRelatedRecipeOpensItsOwnDetails() throws Exception {
		RecipeDetailsActivity a = open("chocolate-fudge-cake");
		row(a, R.id.recipeBestWith, R.id.recipeTitle, "Almond Cookies").performClick();

		Intent intent = next(a);
		assertEquals(RecipeDetailsActivity.class.getName(), intent.getComponent().getClassName());
		// The captured intent is opened as a new details screen to confirm it loads the related
		// recipe.
		assertEquals("Almond Cookies", open(intent).getActionBar().getTitle());
	}

	@Test
	public void theCopyrightLinkOpensThePage() throws Exception {
		RecipeDetailsActivity a = open("chocolate-fudge-cake");
		a.findViewById(R.id.recipeCopyright).performClick();

		Intent intent = next(a);
		// The intent is handed to WebViewActivity, and the URL it loaded is read from the
		// WebView's shadow.
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		assertEquals("http://www.family-kitchen.example/chocolate-fudge-cake", shadowOf(web.webView).getLastLoadedUrl());
	}

	@Test
	public void theHeaderImageAndAnIngredientOpenTheGallery() throws Exception {
		RecipeDetailsActivity a = open("chicken-tikka-masala");
		a.findViewById(R.id.imageLayout).performClick();
		Intent header = next(a);
		ImageGalleryActivity gallery = Robolectric.buildActivity(ImageGalleryActivity.class, header).setup().get();
		// Tapping the header opens the gallery with a single image, the recipe's own.
		assertEquals(1, ((Gallery) gallery.findViewById(R.id.gallery)).getAdapter().getCount());
		assertTrue(((ImageUrlsParcelable) header.getParcelableExtra("images")).get(0).getUrl().endsWith("/images/chicken-tikka-masala.png"));

		row(a, R.id.recipeIngredients, R.id.ingredientTitle, "400 g tomatoes").performClick();
		// A plain ingredient row passes the ingredient's name and description, joined by CRLF, in
		// Description.
		assertEquals("Tomato\r\nThe tomato is the edible berry of the plant Solanum lycopersicum.", next(a).getStringExtra("Description"));
		// the row of the ingredient with the health tip
		row(a, R.id.recipeIngredients, R.id.ingredientTitle, "3 cm ginger, grated").performClick();
		// The health-tip row also opens the gallery, which shows the ingredient's description and
		// image.
		gallery = Robolectric.buildActivity(ImageGalleryActivity.class, next(a)).setup().get();
		assertEquals("Ginger\r\nGinger is a flowering plant whose root is used as a spice.", text(gallery, R.id.description));
		assertTrue(((ImageUrlsParcelable) gallery.getIntent().getParcelableExtra("images")).get(0).getUrl().endsWith("/images/ing-ginger.png"));
	}

	@Test
	public void sharesTheRecipe() throws Exception {
		RecipeDetailsActivity a = open("chocolate-fudge-cake");
		a.findViewById(R.id.recipeDetailsActivityShare).performClick();

		Intent chooser = next(a);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		// The shared text begins with the recipe title and ends with its short link; the message
		// shows the text on failure.
		assertTrue(shared, shared.startsWith("Check out this recipe for Chocolate Fudge Cake") && shared.endsWith("http://rcp.example/cfc1"));
	}

	@Test
	public void theAuthorsPictureOpensTheirCommunityFeed() throws Exception {
		RecipeDetailsActivity a = open("chocolate-fudge-cake");
		a.findViewById(R.id.userImage).performClick();

		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// The feed intent is delivered to MainActivity, which then shows RecentActivityActivity
		// for the author, id 1.
		main.newIntent(next(a));
		assertTrue(waitFor(() -> main.get().getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof RecentActivityActivity, 10000));
		RecentActivityActivity feed = (RecentActivityActivity) main.get().getSupportFragmentManager().findFragmentById(R.id.frame_container);
		assertEquals(1, feed.userId);
		assertEquals("Maria Rossi", feed.userName);
	}
}
