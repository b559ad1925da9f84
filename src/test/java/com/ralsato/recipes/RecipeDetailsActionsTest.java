/*
 * Exercises the actions on RecipeDetailsActivity, each test opening a recipe through
 * RecipeDetailsTest.open. What the screen shows is asserted straight after a click, while service
 * state is polled with waitFor because those calls finish asynchronously. Tests that need a user
 * store one with signIn before opening; started activities are read with next, and dialogs through
 * the latest Robolectric dialog.
 */
package com.ralsato.recipes;

import static com.ralsato.recipes.RecipeDetailsTest.next;
import static com.ralsato.recipes.RecipeDetailsTest.open;
import static com.ralsato.recipes.RecipeDetailsTest.row;
import static com.ralsato.recipes.RecipeDetailsTest.signIn;
import static com.ralsato.recipes.RecipeDetailsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.TextView;

import java.util.GregorianCalendar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * What the recipe details screen lets one do: like, favorites, plan it, the cooking and health
 * tips, follow the author and ask a question.
 */
public class RecipeDetailsActionsTest extends RunningApp {

	/**
	 * The most recently created dialog, so a call made after a click sees the dialog that click
	 * opened.
	 */
	private static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	private static String dialogText(int id) {
		return ((TextView) dialog().findViewById(id)).getText().toString();
	}

	/**
	 * A share goes through a chooser, and its text lies in the wrapped intent stored under
	 * EXTRA_INTENT.
	 */
	private static String sharedText(Intent chooser) {
		return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
	}

	@Test
	public void likeCountsOneMore() throws Exception {
		RecipeDetailsActivity a = open("chocolate-fudge-cake");
		a.like.performClick();

		// The screen goes from 12 to 13 at once; the stored count is awaited separately.
		assertEquals("13 likes", text(a, R.id.noOfLikes));
		assertTrue(waitFor(() -> service.storedRecipe("chocolate-fudge-cake").getInt("NoOfLikes") == 13, 10000));
	}

	@Test
	public void favoriteAddAndRemoveWhenSignedIn() throws Exception {
		signIn(1, "maria@example.com");
		RecipeDetailsActivity a = open("chocolate-fudge-cake");

		a.favorite.performClick();
		assertEquals("Added to your favorites", ShadowToast.getTextOfLatestToast());
		// After adding, the remove control is shown.
		assertEquals(View.VISIBLE, a.delfavorite.getVisibility());
		assertTrue(waitFor(() -> service.storedUser("maria@example.com").getJSONArray("Favorites").toString().contains("chocolate-fudge-cake"), 10000));

		a.delfavorite.performClick();
		assertEquals("Add to favorites", text(a, R.id.favoriteText));
		assertTrue(waitFor(() -> !service.storedUser("maria@example.com").getJSONArray("Favorites").toString().contains("chocolate-fudge-cake"), 10000));
	}

	@Test
	public void favoriteSignedOutOpensSignUp() throws Exception {
		RecipeDetailsActivity a = open("chocolate-fudge-cake");
		a.favorite.performClick();

		Intent intent = next(a);
		assertEquals(SignupActivity.class.getName(), intent.getComponent().getClassName());
		// Sign-up receives RedirectTo "Details" and the recipe's UniqueId.
		assertEquals("Details", intent.getStringExtra("RedirectTo"));
		assertEquals("chocolate-fudge-cake", intent.getStringExtra("UniqueId"));
	}

	@Test
	public void planItGivesAnEventAndStoresTheReminder() throws Exception {
		signIn(3, "ana@example.com");
		RecipeDetailsActivity a = open("spaghetti-pomodoro");
		a.remindrecipe.performClick();

		Dialog calendar = dialog();
		((DatePicker) calendar.findViewById(R.id.datePicker)).updateDate(2025, 5, 15);
		((CheckBox) calendar.findViewById(R.id.chkAlertMe)).setChecked(true);
		calendar.findViewById(R.id.setbutton).performClick();

		Intent event = next(a);
		assertEquals(Intent.ACTION_EDIT, event.getAction());
		// The event spans 12:00 to 14:00 on the chosen day, both built in the default time zone as
		// the activity's values are.
		assertEquals(new GregorianCalendar(2025, 5, 15, 12, 0).getTimeInMillis(), event.getLongExtra("beginTime", 0));
		assertEquals(new GregorianCalendar(2025, 5, 15, 14, 0).getTimeInMillis(), event.getLongExtra("endTime", 0));
		assertEquals("Cook Spaghetti Pomodoro", event.getStringExtra("title"));
		assertTrue(waitFor(() -> service.storedUser("ana@example.com").has("Reminders"), 10000));
		// The reminder keeps the recipe's UniqueId, the day as month/day/year text, and the alert
		// checkbox as RemindForFeedback.
		JSONObject reminder = service.storedUser("ana@example.com").getJSONArray("Reminders").getJSONObject(0);
		assertEquals("spaghetti-pomodoro 6/15/2025 true", reminder.getString("UniqueId") + " " + reminder.getString("ScheduledOn") + " " + reminder.getBoolean("RemindForFeedback"));
	}

	@Test
	public void cookingTipLikeAndShare() throws Exception {
		RecipeDetailsActivity a = open("chocolate-fudge-cake");
		// row picks the ingredient by its title; only ingredients with a cooking tip show the tip
		// view.
		View tip = row(a, R.id.recipeIngredients, R.id.ingredientTitle, "150 g dark chocolate").findViewById(R.id.ingredientTip);

		tip.performClick();
		// The dialog joins the tip text and its vote count. Its positive button closes it and
		// votes, raising the first stored CookingTips entry from 4 to 5.
		assertEquals("Melt the chocolate slowly in a bowl over simmering water.\n\n4 people found this tip helpful.", dialogText(R.id.message));
		dialog().findViewById(R.id.positiveButton).performClick();
		assertFalse(dialog().isShowing());
		assertTrue(waitFor(() -> service.storedRecipe("chocolate-fudge-cake").getJSONArray("CookingTips").getJSONObject(0).getInt("HelpfulVotes") == 5, 10000));

		tip.performClick();
		// The negative button shares the tip instead of voting.
		dialog().findViewById(R.id.negativeButton).performClick();
		assertTrue(sharedText(next(a)).startsWith("Cooking tip: Melt the chocolate slowly"));
	}

	@Test
	public void healthTipAfterTheDisclaimerLikeAndShare() throws Exception {
		RecipeDetailsActivity a = open("chicken-tikka-masala");
		View tip = row(a, R.id.recipeIngredients, R.id.ingredientTitle, "3 cm ginger, grated").findViewById(R.id.healthTip);
		assertEquals(View.VISIBLE, tip.getVisibility());

		// The first tap shows a disclaimer. Accepting it sets the ApplicationContext flag, so the
		// second tap shows the tip itself.
		tip.performClick();
		assertEquals("Disclaimer", dialogText(R.id.title));
		dialog().findViewById(R.id.positiveButton).performClick();
		assertTrue(ApplicationContext.healthRemedyDisclaimerOk());

		tip.performClick();
		assertEquals("Health tip for Ginger for the stomach", dialogText(R.id.title));
		// A vote while signed out starts sign-up and the dialog stays open, so after signIn the
		// same positive button sends the vote, raising it to 3.
		dialog().findViewById(R.id.positiveButton).performClick();
		Intent signup = next(a);
		assertEquals(SignupActivity.class.getName(), signup.getComponent().getClassName());
		assertEquals("Details", signup.getStringExtra("RedirectTo"));

		signIn(2, "tom@example.com");
		dialog().findViewById(R.id.positiveButton).performClick();
		assertTrue(waitFor(() -> service.storedRecipe("chicken-tikka-masala").getJSONArray("Remedies").getJSONObject(0).getInt("HelpfulVotes") == 3, 10000));

		tip.performClick();
		dialog().findViewById(R.id.negativeButton).performClick();
		assertTrue(sharedText(next(a)).startsWith("Health tip for Ginger for the stomach: Ginger has long been used"));
	}

	@Test
	public void followTheAuthorWhenSignedIn() throws Exception {
		signIn(2, "tom@example.com");
		RecipeDetailsActivity a = open("chocolate-fudge-cake");
		a.userFollow.performClick();

		// The follow control hides once tapped, and stays hidden on a newly opened screen because
		// the stored Following list holds author id 1.
		assertEquals(View.GONE, a.userFollow.getVisibility());
		assertTrue(waitFor(() -> service.storedUser("tom@example.com").getJSONArray("Following").toString().equals("[1]"), 10000));
		assertEquals(View.GONE, open("chocolate-fudge-cake").userFollow.getVisibility());
	}

	@Test
	public void askAQuestionOpensTheQuestionsOfThisRecipe() throws Exception {
		signIn(3, "ana@example.com");
		RecipeDetailsActivity a = open("chocolate-fudge-cake");
		a.question.performClick();

		// The question intent is delivered to a new MainActivity through newIntent; it then shows
		// CookingAnswersActivity with this recipe's uniqueId.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		main.newIntent(next(a));
		assertTrue(waitFor(() -> main.get().getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof CookingAnswersActivity, 10000));
		assertEquals("chocolate-fudge-cake", ((CookingAnswersActivity) main.get().getSupportFragmentManager().findFragmentById(R.id.frame_container)).uniqueId);
	}
}
