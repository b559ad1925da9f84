/*
 * Exercises CookingBasicsActivity: the random list shown on opening, keyword search through the
 * box and its button, a like by a signed-in user, a like whose service call fails, and the sign-up
 * redirect for a signed-out user. open and search both block until the list has an adapter. search
 * depends on the screen installing a new adapter object for each search, because it compares by
 * reference with the adapter from before; a search that kept the same adapter would time out.
 */
package com.ralsato.recipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class CookingBasicsTest extends RunningApp {

	/**
	 * The list has no adapter until the opening load ends, so this wait is what makes the list
	 * usable.
	 */
	static ListView open(CookingBasicsActivity basics) throws Exception {
		ListView list = (ListView) basics.findViewById(R.id.regList);
		assertTrue(waitFor(() -> list.getAdapter() != null, 10000));
		return list;
	}

	/** Searches with the screen's box and button and waits for a new list. */
	static ListView search(CookingBasicsActivity basics, String keyword) throws Exception {
		ListView list = (ListView) basics.findViewById(R.id.regList);
		// Kept to compare by reference, so even a search that returns the same rows is detected
		// through the adapter being replaced.
		ListAdapter before = list.getAdapter();
		((EditText) basics.findViewById(R.id.questiontext)).setText(keyword);
		basics.findViewById(R.id.search_go_button).performClick();
		assertTrue(waitFor(() -> list.getAdapter() != before, 10000));
		return list;
	}

	@Test
	public void showsRandomBasicsOnOpen() throws Exception {
		ListView list = open(Robolectric.buildActivity(CookingBasicsActivity.class).setup().get());
		Set<String> questions = new HashSet<String>();
		// A set counts distinct questions, so the 8 below means eight different questions whatever
		// the list's raw count.
		for (int i = 0; i < list.getCount(); i++)
			questions.add(CommunityTest.text(list, i, R.id.cookingquestion));
		assertEquals(8, questions.size());
		assertTrue(questions.contains("How do I know when pasta is al dente?"));
	}

	@Test
	public void searchesByKeywordAndIgnoresABlankOne() throws Exception {
		CookingBasicsActivity basics = Robolectric.buildActivity(CookingBasicsActivity.class).setup().get();
		ListView list = open(basics);
		ListAdapter random = list.getAdapter();
		((EditText) basics.findViewById(R.id.questiontext)).setText("   ");
		basics.findViewById(R.id.search_go_button).performClick();
		settle(500);
		assertEquals(random, list.getAdapter());

		// The egg search gives five rows, the first with 6 likes.
		assertEquals(5, search(basics, "egg").getCount());
		assertEquals("How do I separate an egg?", CommunityTest.text(list, 0, R.id.cookingquestion));
		assertEquals("Likes: 6", CommunityTest.text(list, 0, R.id.cookinglikes));

		assertEquals(1, search(basics, "flour").getCount());
		// The flour search gives one ingredient row: its answer line holds the ingredient's name,
		// and its likes view yields null.
		assertEquals("What Flour looks like", CommunityTest.text(list, 0, R.id.cookingquestion));
		assertEquals("Flour, plain", CommunityTest.text(list, 0, R.id.cookingans));
		assertNull(CommunityTest.text(list, 0, R.id.cookinglikes));
	}

	@Test
	public void aSignedInUsersLikeIsCounted() throws Exception {
		CommunityTest.signIn(1, "maria@example.com");
		CookingBasicsActivity basics = Robolectric.buildActivity(CookingBasicsActivity.class).setup().get();
		open(basics);
		ListView list = search(basics, "boil");
		assertEquals("Likes: 9", CommunityTest.text(list, 0, R.id.cookinglikes));
		// Tapping the row opens a dialog, and its positive button records the like.
		list.performItemClick(null, 0, 0);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle(0); // the dialog runs its listener from the main looper
		// Searching again reloads the rows, so the count reads 10, one more than the 9 before.
		assertEquals("Likes: 10", CommunityTest.text(search(basics, "boil"), 0, R.id.cookinglikes));
	}

	@Test
	public void aLikeTheServiceFailsIsNotReportedAsRecorded() throws Exception {
		CommunityTest.signIn(1, "maria@example.com");
		// With the service failing, the task's result is null; get waits at most 10 seconds for
		// it.
		failService();
		LikeBasicTask like = new LikeBasicTask(Robolectric.buildActivity(Activity.class).setup().get(), 1);
		like.execute();
		assertNull(like.get(10, TimeUnit.SECONDS));
	}

	@Test
	public void aSignedOutUserGoesToSignUp() throws Exception {
		CookingBasicsActivity basics = Robolectric.buildActivity(CookingBasicsActivity.class).setup().get();
		// With no user signed in, a tap on the first row starts SignupActivity with RedirectTo set
		// to "Basics".
		open(basics).performItemClick(null, 0, 0);
		Intent started = shadowOf(basics).getNextStartedActivity();
		assertEquals(SignupActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("Basics", started.getStringExtra("RedirectTo"));
	}
}
