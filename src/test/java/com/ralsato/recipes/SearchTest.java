/*
 * Drives the search form, reached through drawer row 1, against the local service. It covers a
 * keyword over all recipes, the same kind of keyword over video recipes only (with the videos box
 * clicked), a keyword with no match, a blank keyword, back after restoreTabs, and SearchFragment
 * hosted in a plain FragmentActivity. Results are compared as recipe names in order, polled with
 * waitFor while the app's requests complete.
 */
package com.ralsato.recipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SearchTest extends BrowseScreens {

	/**
	 * Fills in the form and presses go without waiting. Each caller then waits for whichever
	 * outcome it expects.
	 */
	private void search(String keyword, boolean videosOnly) throws Exception {
		startMain();
		drawerRow(1);
		assertTrue(waitFor(() -> shown(SearchActivity.class) != null, 10000));
		assertEquals("Search", title());
		View form = shown(SearchActivity.class).getView();
		((EditText) form.findViewById(R.id.SearchText)).setText(keyword);
		if (videosOnly) {
			form.findViewById(R.id.search_videos).performClick();
		}
		form.findViewById(R.id.search_go_button).performClick();
	}

	@Test
	public void findsAKeywordOverAllRecipes() throws Exception {
		search("Chocolate", false);
		assertTrue(waitFor(() -> names(shown(SearchRecipesActivity.class)).equals(Arrays.asList("Chocolate Fudge Cake",
				"Double Chocolate Cookies", "Chocolate Chip Cookies", "Marble Cake")), 10000));
	}

	@Test
	public void findsAKeywordOverVideoRecipesOnly() throws Exception {
		// The keyword is lowercase while the names are mixed case, yet it still matches. The video
		// filter leaves one of the four results the all-recipes search returns.
		search("chocolate", true);
		assertTrue(waitFor(() -> names(shown(SearchRecipesActivity.class)).equals(Collections.singletonList("Chocolate Fudge Cake")), 10000));
	}

	@Test
	public void aKeywordWithNoMatchShowsTheServicesMessage() throws Exception {
		// The expected toast is the service's message for no result, and no rows may appear.
		search("marzipan", false);
		assertTrue(waitFor(() -> "No recipes found".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertTrue(names(shown(SearchRecipesActivity.class)).isEmpty());
	}

	@Test
	public void anEmptyKeywordSendsNothing() throws Exception {
		// A keyword of only spaces must count as empty. After 300 ms the result screen is absent
		// and the form is still shown, so nothing was sent.
		search("   ", false);
		settle(300);
		assertNull(shown(SearchRecipesActivity.class));
		assertNotNull(shown(SearchActivity.class));
	}

	@Test
	public void backOnTheFormAfterARestoreAsksBeforeLeaving() throws Exception {
		startMain();
		drawerRow(1);
		assertTrue(waitFor(() -> shown(SearchActivity.class) != null, 10000));
		restoreTabs();
		main.onBackPressed();
		assertEquals("To exit app, press back again", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aSearchInAnotherScreenShowsItsResultsThere() throws Exception {
		// The fragment sits in a bare FragmentActivity with no drawer or tabs. Its results must
		// appear in its own child container, R.id.search_fragment_container.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		SearchFragment search = SearchFragment.newInstance();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, search).commit();
		// settle runs the main looper so the committed transaction adds the fragment's views
		// before findViewById looks them up.
		settle(100);
		((EditText) host.findViewById(R.id.SearchText)).setText("Chocolate");
		host.findViewById(R.id.search_go_button).performClick();
		assertTrue(waitFor(() -> {
			Fragment shown = search.getChildFragmentManager().findFragmentById(R.id.search_fragment_container);
			return shown instanceof SearchRecipesActivity
					&& names(shown).equals(Arrays.asList("Chocolate Fudge Cake", "Double Chocolate Cookies", "Chocolate Chip Cookies", "Marble Cake"));
		}, 10000));
	}
}
