/*
 * Tests the app-wide jobs around the main screen: the favorites list and its paging, the about
 * screen's share and feedback intents, and the add-recipe email. It also tests the rate-the-app
 * prompt, push registration ids and back navigation. launch builds a fresh MainActivity and keeps
 * it in main, which favorites and the rate prompt checks read. A user is signed in by writing
 * UserIdNumber and EmailAddress to the default preferences before launch. Everything the server
 * holds is read back through the service field.
 */
package com.ralsato.recipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Process;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.ralsato.recipes.objects.Recipe;
import com.ralsato.recipes.tasks.FavoritesAddTask;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import service.RecipeServiceStub;

public class AppJobsTest extends RunningApp {
	/**
	 * These are the application's default preferences, the same store the app reads, so a write
	 * here changes what the next launched screen sees.
	 */
	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	MainActivity main;

	MainActivity launch() {
		// Each call builds a new MainActivity and replaces main with it. Earlier instances are not
		// destroyed.
		return main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	static Intent chosen(Intent chooser) {
		// Share and email buttons wrap their real intent in a chooser. This checks the wrapper's
		// action and returns the inner intent from EXTRA_INTENT.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	/** The names the favorites list shows once it holds at least that many. */
	List<String> favorites(int atLeast) throws Exception {
		List<String> names = new ArrayList<String>();
		// The list fills asynchronously, so names is cleared and rebuilt on every poll. Only
		// Recipe items count, so a loading row is skipped, and the wait ends once at least atLeast
		// of them are shown.
		assertTrue(waitFor(() -> {
			names.clear();
			ListView list = (ListView) main.findViewById(R.id.regList);
			for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
				if (list.getAdapter().getItem(i) instanceof Recipe)
					names.add(((Recipe) list.getAdapter().getItem(i)).getFoodName());
			return names.size() >= atLeast;
		}, 10000));
		return names;
	}

	@Test
	public void favoritesListTheSignedInUsersRecipes() throws Exception {
		// User 1 is signed in before launch, and drawer position 4 opens the favorites.
		prefs.edit().putInt("UserIdNumber", 1).putString("EmailAddress", "maria@example.com").commit();
		((ListView) launch().findViewById(R.id.list_slidermenu)).performItemClick(null, 4, 4);
		assertEquals("[Spaghetti Pomodoro, Red Lentil Dal]", favorites(1).toString());
	}

	/** Ana, signed in, adds 16 favorites, one more than a page. */
	void sixteenFavorites() throws Exception {
		// Sixteen ids, one more than the 15 rows the first favorites page holds, as the page check
		// below asserts.
		String[] ids = { "chocolate-fudge-cake", "spaghetti-pomodoro", "chicken-tikka-masala", "lentil-dal", "creamy-tomato-soup",
				"carrot-ginger-soup", "green-salad", "chicken-caesar-salad", "spaghetti-carbonara", "victoria-sponge", "carrot-cake",
				"lemon-drizzle-cake", "almond-cake", "banana-bread", "red-velvet-cake", "coffee-walnut-cake" };
		for (String id : ids)
			new FavoritesAddTask(main, id).execute(new Float[1]);
		assertTrue(waitFor(() -> service.storedUser("ana@example.com").getJSONArray("Favorites").length() == 16, 10000));
	}

	/** Opens the favorites and waits for their first page. */
	ListView firstPageOfSixteenFavorites() throws Exception {
		// User 3 is stored before launch, so both the add tasks and the list act for that user.
		prefs.edit().putInt("UserIdNumber", 3).putString("EmailAddress", "ana@example.com").commit();
		launch();
		sixteenFavorites();
		((ListView) main.findViewById(R.id.list_slidermenu)).performItemClick(null, 4, 4);
		// Exactly 15 names after the first load fixes the page size before any scrolling.
		assertEquals(15, favorites(15).size());
		return (ListView) main.findViewById(R.id.regList);
	}

	@Test
	public void aFullPageOfFavoritesBringsTheNextWhenScrolledToItsEnd() throws Exception {
		ListView list = firstPageOfSixteenFavorites();
		// Selecting index 15 moves past the last row of the first page, which must bring the next
		// page. The 16th name is the last id added.
		list.setSelection(15);
		assertEquals("Coffee and Walnut Cake", favorites(16).get(15));
	}

	@Test
	public void scrollEventsArrivingTogetherAtTheEndLoadTheNextFavoritesOnce() throws Exception {
		// Three end-of-list scroll events arrive together and must start only one next-page load.
		RecipesListTest.scrolledToTheEnd(firstPageOfSixteenFavorites(), 3);
		Thread.sleep(1000); // the loads end before the list takes their rows
		favorites(16);
		// After the list settles it still holds exactly 16 names, so no duplicate rows arrived
		// late.
		settle(300);
		assertEquals("Coffee and Walnut Cake", favorites(16).get(15));
		assertEquals(16, favorites(16).size());
	}

	@Test
	public void nextFavoritesThatFailedToLoadLoadAtTheNextScroll() throws Exception {
		ListView list = firstPageOfSixteenFavorites();
		// With the service stopped, the first next-page load fails.
		service.stop();
		RecipesListTest.scrolledToTheEnd(list, 1);
		settle(1000);
		// The favorites are written again to the new service before the second scroll. That scroll
		// must retry the failed page and bring the 16th name.
		service = RecipeServiceStub.start(main.getString(R.string.base_service_url));
		sixteenFavorites();
		RecipesListTest.scrolledToTheEnd(list, 1);
		assertEquals("Coffee and Walnut Cake", favorites(16).get(15));
	}

	@Test
	public void aboutSharesTheAppAndSendsFeedback() throws Exception {
		AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		about.findViewById(R.id.recipeDetailsActivityShare).performClick();
		Intent share = chosen(shadowOf(about).getNextStartedActivity());
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// The share text carries the store link from market_url.
		assertTrue(share.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains(about.getString(R.string.market_url)));

		about.findViewById(R.id.recipeDetailsEmail).performClick();
		Intent feedback = chosen(shadowOf(about).getNextStartedActivity());
		assertEquals("feedback@recipes-app.example", feedback.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}

	@Test
	public void addRecipeRowOpensTheEmailChooserWithTheTemplate() throws Exception {
		MainActivity main = launch();
		((ListView) main.findViewById(R.id.list_slidermenu)).performItemClick(null, 8, 8);
		Intent email = chosen(shadowOf(main).getNextStartedActivity());
		assertEquals("Add my recipe", email.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("Number of servings"));
	}

	/** The last rate prompt shown (the hub's loading dialogs left out), or null. */
	static AlertDialog ratePrompt() {
		// The last shown alert is kept, so comparing it with one taken earlier tells whether a new
		// prompt appeared. ProgressDialog is an AlertDialog subclass, so it is excluded.
		AlertDialog prompt = null;
		for (android.app.Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog && !(d instanceof ProgressDialog))
				prompt = (AlertDialog) d;
		return prompt;
	}

	AlertDialog ratePromptAfterEnoughLaunches() {
		// The counters start at 5 launches and a first launch 4 days back (4 * 24 * 3600 * 1000 =
		// 345,600,000 ms). The assertions below show that one more launch does not prompt and the
		// second does.
		prefs.edit().putLong("RateLaunchCount", 5).putLong("RateFirstLaunch", System.currentTimeMillis() - 4 * 24 * 3600 * 1000L).commit();
		AlertDialog before = ratePrompt();
		launch();
		assertSame(before, ratePrompt());
		launch();
		AlertDialog prompt = ratePrompt();
		assertEquals("Rate Recipes", shadowOf(prompt).getTitle());
		return prompt;
	}

	/**
	 * Idling the main looper lets the button's handler and anything it starts be processed before
	 * the caller checks the results.
	 */
	static void click(AlertDialog prompt, int button) {
		prompt.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void rateOpensTheStoreAndIsNotAskedAgain() throws Exception {
		AlertDialog prompt = ratePromptAfterEnoughLaunches();
		click(prompt, AlertDialog.BUTTON_POSITIVE);
		Intent store = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(main.getString(R.string.market_url), store.getDataString());
		launch();
		// The latest prompt is still the same object after another launch, so no new prompt was
		// shown once the store was opened.
		assertSame(prompt, ratePrompt());
	}

	@Test
	public void laterCountsAgainAndDismissIsRemembered() throws Exception {
		AlertDialog later = ratePromptAfterEnoughLaunches();
		// Later resets RateLaunchCount to 0, so the launches must be counted again before the
		// prompt returns. The helper sets the count back to 5 for the second round.
		click(later, AlertDialog.BUTTON_NEUTRAL);
		assertEquals(0, prefs.getLong("RateLaunchCount", -1));
		AlertDialog prompt = ratePromptAfterEnoughLaunches();
		click(prompt, AlertDialog.BUTTON_NEGATIVE);
		launch();
		assertSame(prompt, ratePrompt());
		// Dismiss stores RateDontShowAgain as true, which is why the launch above added no prompt.
		assertTrue(prefs.getBoolean("RateDontShowAgain", false));
	}

	@Test
	public void aRegistrationReplyIsStoredAndPostedAtTheNextSignIn() throws Exception {
		// A registration broadcast carrying a registration_id extra is fed to the receiver service
		// as a single start command. The id it holds can then be read from ApplicationContext.
		Intent reply = new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "device-42");
		Robolectric.buildIntentService(C2DMRegistrationIDReceiver.class, reply).create().startCommand(0, 1);
		assertTrue(waitFor(() -> "device-42".equals(ApplicationContext.registrationId()), 10000));

		SignupActivity signup = SignupTest.signIn("ana@example.com", "Community");
		assertTrue(waitFor(signup::isFinishing, 10000));
		// Signing in sends the held id, and the service saves it in the user's RegistrationIds
		// array.
		assertEquals("[\"device-42\"]", service.storedUser("ana@example.com").getJSONArray("RegistrationIds").toString());
	}

	@Test
	public void backWarnsOnATopScreenThenCloses() throws Exception {
		MainActivity main = launch();
		// The first back on a top screen only shows the toast. The second finishes the activity
		// and kills the process, which ShadowProcess records.
		main.onBackPressed();
		assertEquals("To exit app, press back again", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void backOnASubScreenGoesWhereItsFragmentSays() throws Exception {
		MainActivity main = launch();
		// Back from this sub-screen must put MyKitchenActivity in frame_container and leave the
		// activity open.
		main.switchContent(new MyKitchenRecipesActivity(1, 0, 0));
		settle(100);
		main.onBackPressed();
		assertTrue(waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof MyKitchenActivity, 10000));
		assertFalse(main.isFinishing());
	}
}
