/*
 * Tests sign-in through SignupActivity against the local service. A new address is stored both by
 * the service and in ApplicationContext, and each RedirectTo value leads to its own screen,
 * passing the recipe's UniqueId on where it applies. It also covers a blank address that sends
 * nothing, a stopped service that ends in a failure toast with no user stored, and the drawer rows
 * that need sign-in. signIn builds the screen with a RedirectTo, a UniqueId and a Name, types the
 * address and clicks, leaving the waiting to each test.
 */
package com.ralsato.recipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class SignupTest extends RunningApp {

	static SignupActivity signIn(String email, String redirectTo) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SignupActivity.class).putExtra("RedirectTo", redirectTo)
				.putExtra("UniqueId", "lentil-dal").putExtra("Name", "Lentil Dal");
		SignupActivity activity = Robolectric.buildActivity(SignupActivity.class, intent).setup().get();
		((EditText) activity.findViewById(R.id.emailEditText)).setText(email);
		activity.findViewById(R.id.sign_in_button).performClick();
		return activity;
	}

	@Test
	public void signUpCreatesTheUserStoresItAndOpensFavorites() throws Exception {
		SignupActivity activity = signIn("new@example.com", "Favorites");
		// Finishing marks the end of sign-in: the screen closes after the service answers and the
		// next screen is started.
		assertTrue(waitFor(activity::isFinishing, 10000));

		// The expected id is read from the user record the service stored, so ApplicationContext
		// must hold the same id the service assigned.
		int userId = service.storedUser("new@example.com").getInt("UserId");
		assertEquals(userId, ApplicationContext.userId());
		assertEquals("new@example.com", ApplicationContext.emailAddress());
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("Favorites", next.getStringExtra("LaunchFragment"));

		// Delivering the started intent to a new MainActivity through newIntent checks that
		// LaunchFragment "Favorites" places FavoriteRecipesActivity in the frame container.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		main.newIntent(next);
		assertTrue(waitFor(() -> main.get().getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof FavoriteRecipesActivity, 10000));
	}

	@Test
	public void eachRedirectOpensItsScreen() throws Exception {
		// Each row holds a RedirectTo value, the activity class expected to start, and the
		// expected LaunchFragment extra. The last three open a fragment inside MainActivity, while
		// the first three start their own activity with no LaunchFragment.
		String[][] redirects = { { "Details", "RecipeDetailsActivity", null }, { "AddReview", "AddReviewActivity", null },
				{ "Basics", "CookingBasicsActivity", null }, { "Personalize", "MainActivity", "Personalize" },
				{ "AskQuestion", "MainActivity", "CookingAnswers" }, { "Community", "MainActivity", "Community" } };
		for (String[] redirect : redirects) {
			SignupActivity activity = signIn("maria@example.com", redirect[0]);
			assertTrue(waitFor(activity::isFinishing, 10000));
			// The service answers this address with user id 1.
			assertEquals(1, ApplicationContext.userId());
			Intent next = shadowOf(activity).getNextStartedActivity();
			assertEquals(redirect[0], "com.ralsato.recipes." + redirect[1], next.getComponent().getClassName());
			assertEquals(redirect[0], redirect[2], next.getStringExtra("LaunchFragment"));
			// Targets without a LaunchFragment, apart from Basics, are recipe screens. They must
			// carry on the UniqueId given to signIn.
			if (redirect[2] == null && !redirect[0].equals("Basics"))
				assertEquals("lentil-dal", next.getStringExtra("UniqueId"));
		}
	}

	@Test
	public void aFailureSaysSoAndAnEmptyAddressIsNotSent() throws Exception {
		// A blank address must not finish the screen. The 300 ms settle gives a request time to
		// complete if one had been sent.
		SignupActivity empty = signIn("  ", "Favorites");
		settle(300);
		assertFalse(empty.isFinishing());

		// With the service stopped, the screen still finishes, but only with the "Login failed"
		// toast, user id 0 and no next activity.
		service.stop();
		SignupActivity failed = signIn("maria@example.com", "Favorites");
		assertTrue(waitFor(failed::isFinishing, 10000));
		assertEquals("Login failed", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ApplicationContext.userId());
		assertNull(shadowOf(failed).getNextStartedActivity());
	}

	@Test
	public void signedInTheDrawerOpensFavoritesQuestionsAndPersonalize() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView drawer = (ListView) main.findViewById(R.id.list_slidermenu);
		// With no user signed in, drawer row 4 starts the sign-in screen with RedirectTo
		// "Favorites" instead of opening the list.
		drawer.performItemClick(null, 4, 4);
		assertEquals("Favorites", shadowOf(main).getNextStartedActivity().getStringExtra("RedirectTo"));

		PreferenceManager.getDefaultSharedPreferences(main).edit().putInt("UserIdNumber", 1).putString("EmailAddress", "maria@example.com").commit();
		Class<?>[] screens = { FavoriteRecipesActivity.class, CookingAnswersActivity.class, PersonalizeActivity.class };
		for (int row = 0; row < 3; row++) {
			// With a user in the preferences, rows 4, 6 and 7 open their screens in the main frame
			// and no activity is started. The row id argument is 0 for every row, so only the
			// position is expected to matter.
			drawer.performItemClick(null, new int[] { 4, 6, 7 }[row], 0);
			settle(100);
			assertTrue(screens[row].isInstance(main.getSupportFragmentManager().findFragmentById(R.id.frame_container)));
		}
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
