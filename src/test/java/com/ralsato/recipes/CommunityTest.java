/*
 * Exercises the community feed: paging at the end of the list, rows by activity type, one user's
 * own feed, and the dialogs that question and tip rows open. openFeed taps drawer row 5, and feed
 * waits for the list in frame_container to exceed one row, meaning real items beyond the loading
 * footer. The text helper builds a row straight from the adapter and returns null for a hidden
 * field, so absent fields stand apart from empty ones. Feed items are created by sending likes and
 * reviews through the app's own tasks.
 */
package com.ralsato.recipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsato.recipes.tasks.AddReviewTask;
import com.ralsato.recipes.tasks.LikeRecipeTask;
import com.ralsato.recipes.utils.Model;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import service.RecipeServiceStub;

public class CommunityTest extends RunningApp {

	/** Stores the user as LoginTask does. */
	static void signIn(int userId, String email) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("UserIdNumber", userId).putString("EmailAddress", email).commit();
	}

	/** Opens the community from the drawer and waits for its first page. */
	static ListView openFeed(MainActivity main) throws Exception {
		((ListView) main.findViewById(R.id.list_slidermenu)).performItemClick(null, 5, 5);
		return feed(main);
	}

	static ListView feed(MainActivity main) throws Exception {
		// Idling the main looper first runs the drawer click's fragment transaction, so the
		// fragment in frame_container and its view exist.
		shadowOf(main.getMainLooper()).idle();
		ListView list = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.frame_container).getView()
				.findViewById(R.id.regList);
		// The footer alone gives a count of 1, so a count above 1 means the first page has
		// arrived.
		assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1, 10000));
		return list;
	}

	static String text(ListView list, int position, int id) {
		View row = list.getAdapter().getView(position, null, list);
		TextView view = (TextView) row.findViewById(id);
		// A hidden view yields null rather than whatever text it still holds.
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
	}

	@Test
	public void showsTheFeedByTypeAndLoadsTheNextPageAtTheEnd() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = openFeed(main);
		assertEquals("Community", main.getActionBar().getTitle());
		assertEquals(31, list.getCount()); // 30 and the loading footer
		assertEquals("Ana Lima rated Chocolate Fudge Cake", text(list, 0, R.id.activityTitle));
		assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.activityRatingBar).getVisibility());
		assertEquals("Tom Baker added this tip", text(list, 2, R.id.activityTitle));
		assertEquals("Can I use milk chocolate instead of dark chocolate?", text(list, 4, R.id.activityTitle));
		assertTrue(text(list, 4, R.id.activityDescription).endsWith("Answered by Maria Rossi"));
		assertEquals("About the recipe Chocolate Fudge Cake", text(list, 4, R.id.activityRecipeName));
		assertTrue(text(list, 29, R.id.activityTitle).startsWith("Tom Baker added the recipe "));

		// Selecting the footer at position 30 asks for the next page. The count reaches 45 once it
		// lands.
		list.setSelection(30);
		assertTrue(waitFor(() -> list.getCount() == 45, 10000));
		assertTrue(text(list, 43, R.id.activityTitle).endsWith(" added the recipe Victoria Sponge"));
	}

	@Test
	public void scrollEventsArrivingTogetherAtTheEndLoadTheNextPageOnce() throws Exception {
		signIn(1, "maria@example.com");
		Activity liker = Robolectric.buildActivity(Activity.class).setup().get();
		// likes is read first so the wait can confirm that all 17 likes were stored before the
		// feed opens.
		int likes = service.storedRecipe("lentil-dal").optInt("NoOfLikes");
		for (int i = 0; i < 17; i++) // 61 activities: two full pages and one more
			new LikeRecipeTask(liker, "lentil-dal").execute(new Float[1]);
		assertTrue(waitFor(() -> service.storedRecipe("lentil-dal").optInt("NoOfLikes") == likes + 17, 10000));
		ListView list = openFeed(Robolectric.buildActivity(MainActivity.class).setup().get());
		// Three end-of-list events at once must start only one load.
		RecipesListTest.scrolledToTheEnd(list, 3);
		Thread.sleep(1000); // the loads end before the list takes their rows
		// waitFor's result is not asserted here. The exact count is checked after settle instead,
		// so a late duplicate page would show up as more than 61.
		waitFor(() -> list.getCount() >= 61, 5000);
		settle(300);
		assertEquals(61, list.getCount()); // 60 and the loading footer
	}

	@Test
	public void aNextPageThatFailedToLoadLoadsAtTheNextScroll() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = openFeed(main);
		// Stopping the service makes the first next-page request fail. After a fresh start, one
		// further scroll must retry it and reach 45 rows.
		service.stop();
		RecipesListTest.scrolledToTheEnd(list, 1);
		settle(1000);
		service = RecipeServiceStub.start(main.getString(R.string.base_service_url));
		RecipesListTest.scrolledToTheEnd(list, 1);
		assertTrue(waitFor(() -> list.getCount() == 45, 10000));
		assertTrue(text(list, 43, R.id.activityTitle).endsWith(" added the recipe Victoria Sponge"));
	}

	@Test
	public void showsOneUsersFeedFromTheAuthorsPicture() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// This intent names UserCommunity in LaunchFragment and passes UserId and UserName. It is
		// the one the author's picture sends, and it opens a feed of that user's activity.
		main.onNewIntent(new Intent(main, MainActivity.class).putExtra("LaunchFragment", "UserCommunity")
				.putExtra("UserId", 3).putExtra("UserName", "Ana Lima"));
		ListView list = feed(main);
		// The 14 rows are 13 activities plus the footer. Every title starts with the user's name
		// except position 5, a question whose title is its own text.
		assertEquals(14, list.getCount());
		assertEquals("Community", main.getActionBar().getTitle());
		for (int i = 0; i < 13; i++)
			assertTrue(text(list, i, R.id.activityTitle).startsWith("Ana Lima ") || i == 5);
		assertEquals("What can I use instead of eggs in cookies?", text(list, 5, R.id.activityTitle));
	}

	@Test
	public void aRecipeRowOpensTheRecipe() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = openFeed(main);
		// Row 0 is a recipe rating. Clicking it starts RecipeDetailsActivity with that recipe's
		// UniqueId.
		list.performItemClick(null, 0, 0);
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(RecipeDetailsActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("chocolate-fudge-cake", started.getStringExtra("UniqueId"));
	}

	@Test
	public void anOpenQuestionTakesAnAnswerFromASignedInUser() throws Exception {
		signIn(2, "tom@example.com");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = openFeed(main);
		assertEquals("How long does dal keep in the fridge?", text(list, 16, R.id.activityTitle));
		list.performItemClick(null, 16, 16);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Pressing answer with an empty field leaves the dialog open. The second press, with text,
		// posts the answer and closes it.
		dialog.findViewById(R.id.answer_button).performClick();
		assertTrue(dialog.isShowing());

		((EditText) dialog.findViewById(R.id.answer_text)).setText("Three days, covered.");
		dialog.findViewById(R.id.answer_button).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("Your answer was posted.", ShadowToast.getTextOfLatestToast());
		// goToRecentActivity reopens the feed, so the answer can be read under the question at the
		// same position.
		Model.goToRecentActivity(main, true, false);
		ListView again = feed(main);
		// The description joins the answer, a blank line and the answerer's name.
		assertEquals("Three days, covered. \n\nAnswered by Tom Baker", text(again, 16, R.id.activityDescription));
	}

	@Test
	public void anOpenQuestionSendsASignedOutUserToSignUp() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Signed out, the question row starts SignupActivity instead of a dialog, and RedirectTo
		// names the feed to return to.
		openFeed(main).performItemClick(null, 16, 16);
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(SignupActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("Community", started.getStringExtra("RedirectTo"));
	}

	@Test
	public void aTipRowOffersLikeAndShare() throws Exception {
		signIn(1, "maria@example.com");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = openFeed(main);
		list.performItemClick(null, 2, 2);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Cooking tip", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
		// The negative button shares the tip: it starts a chooser whose inner intent's text begins
		// with the tip prefix.
		dialog.findViewById(R.id.negativeButton).performClick();
		Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().startsWith("Cooking tip: "));

		// The positive button likes the tip and closes the dialog. The like then leads the feed
		// and the count reads 3.
		dialog.findViewById(R.id.positiveButton).performClick();
		assertFalse(dialog.isShowing());
		ListView after = openFeed(main); // the like went out before the feed's own request
		assertEquals("Maria Rossi likes this tip", text(after, 0, R.id.activityTitle));
		assertEquals("Likes: 3", text(after, 0, R.id.activityRecipeName));
	}

	@Test
	public void aReviewAndALikeShowInTheFeed() throws Exception {
		signIn(3, "ana@example.com");
		Activity details = Robolectric.buildActivity(Activity.class).setup().get();
		// AddReviewTask finishes the activity it is given when the review is stored, so a bare
		// Activity is enough to wait on.
		new AddReviewTask(details, "lentil-dal", 4, "Lovely and warming", null, null).execute(new Float[1]);
		assertTrue(waitFor(details::isFinishing, 10000));
		new LikeRecipeTask(details, "lentil-dal").execute(new Float[1]);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = openFeed(main);
		// The like is sent after the review, and the feed lists it above the review at position 0.
		assertEquals("Ana Lima likes Red Lentil Dal", text(list, 0, R.id.activityTitle));
		assertEquals("Ana Lima rated Red Lentil Dal", text(list, 1, R.id.activityTitle));
		assertEquals("Lovely and warming", text(list, 1, R.id.activityDescription));
	}

	@Test
	public void theFeedSurvivesARotation() throws Exception {
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		openFeed(screen.get());
		// recreate rebuilds the activity as a rotation would. The fragment in frame_container is
		// still a HubActivity afterwards, so the community screen comes back.
		screen.recreate();
		assertTrue(screen.get().getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof HubActivity);
	}
}
