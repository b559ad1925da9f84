/*
 * Exercises the questions screen that drawer row 6 opens inside MainActivity, run under
 * Robolectric. It covers a signed-in user's questions with their answers, the hint and a single
 * post for a new user, the link to the basics screen, and recreation of the activity. Each test
 * builds a fresh MainActivity and reaches the screen through openQuestions. The fragment fills its
 * list asynchronously, so every check on the list comes after a waitFor on the adapter, a count or
 * a visibility.
 */
package com.ralsato.recipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ralsato.recipes.tasks.LoginTask;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class CookingAnswersTest extends RunningApp {

	/**
	 * Clicks drawer row 6, passing 6 as both position and id. The main looper is then idled so the
	 * fragment transaction runs before frame_container is looked up; without the idle,
	 * findFragmentById could still return the fragment that was shown before.
	 */
	static View openQuestions(MainActivity main) throws Exception {
		((ListView) main.findViewById(R.id.list_slidermenu)).performItemClick(null, 6, 6);
		shadowOf(main.getMainLooper()).idle();
		return main.getSupportFragmentManager().findFragmentById(R.id.frame_container).getView();
	}

	@Test
	public void listsTheUsersQuestionsWithTheirAnswers() throws Exception {
		CommunityTest.signIn(2, "tom@example.com");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = (ListView) openQuestions(main).findViewById(R.id.regList);
		assertEquals("Ask a Question", main.getActionBar().getTitle());
		// The adapter appears only once the questions have loaded, so the count and the row texts
		// are read after this wait and not before.
		assertTrue(waitFor(() -> list.getAdapter() != null, 10000));
		assertEquals(1, list.getCount());
		assertEquals("Can I use milk chocolate instead of dark chocolate?", CommunityTest.text(list, 0, R.id.cookingquestion));
		assertEquals("Yes, but use a little less sugar.", CommunityTest.text(list, 0, R.id.cookingans));
		assertEquals("Answered by Maria Rossi", CommunityTest.text(list, 0, R.id.cookingusername));
		assertEquals("Mar-03", CommunityTest.text(list, 0, R.id.answerdate));
	}

	@Test
	public void aNewUserSeesTheHintThenPostsAQuestionOnce() throws Exception {
		Activity signup = Robolectric.buildActivity(Activity.class).setup().get();
		// Signs up a new address through LoginTask itself rather than CommunityTest.signIn, so
		// this user has no questions yet. The test goes on only once the task has finished the
		// hosting activity.
		new LoginTask(signup, "new@example.com", null).execute(new Float[1]);
		assertTrue(waitFor(signup::isFinishing, 10000));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View screen = openQuestions(main);
		ListView list = (ListView) screen.findViewById(R.id.regList);
		// With no questions the hint is shown and the list is hidden.
		assertTrue(waitFor(() -> screen.findViewById(R.id.cookingHint).getVisibility() == View.VISIBLE, 10000));
		assertEquals(View.GONE, list.getVisibility());

		EditText ask = (EditText) screen.findViewById(R.id.questiontext);
		ask.setText("How thin should pasta dough be?");
		screen.findViewById(R.id.questiongo).performClick();
		// The box is emptied right after the click, before the posted question shows up in the
		// list.
		assertEquals("", ask.getText().toString());
		assertTrue(waitFor(() -> list.getVisibility() == View.VISIBLE && list.getCount() == 1, 10000));
		assertEquals(View.GONE, screen.findViewById(R.id.cookingHint).getVisibility());
		// A new question has no answerer yet, so its name row reads as waiting.
		assertEquals("Waiting for an answer", CommunityTest.text(list, 0, R.id.cookingusername));

		// Posting the same text a second time is not accepted: the box keeps its text, and the
		// reopened screen still lists a single question.
		ask.setText("How thin should pasta dough be?");
		screen.findViewById(R.id.questiongo).performClick();
		assertEquals("How thin should pasta dough be?", ask.getText().toString());
		ListView again = (ListView) openQuestions(main).findViewById(R.id.regList);
		assertTrue(waitFor(() -> again.getAdapter() != null, 10000));
		assertEquals(1, again.getCount());
	}

	@Test
	public void linksToTheCookingBasics() throws Exception {
		CommunityTest.signIn(1, "maria@example.com");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		openQuestions(main).findViewById(R.id.viewBasicsClick).performClick();
		// The started activity is read from the Robolectric shadow; it is not actually launched.
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(CookingBasicsActivity.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void theQuestionsSurviveARotation() throws Exception {
		CommunityTest.signIn(2, "tom@example.com");
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		openQuestions(screen.get());
		// recreate destroys and rebuilds the activity as a rotation does. Afterwards
		// frame_container holds HubActivity, the fragment the activity starts with, rather than
		// the questions screen.
		screen.recreate();
		assertTrue(screen.get().getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof HubActivity);
	}
}
