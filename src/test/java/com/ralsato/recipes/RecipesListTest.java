/*
 * Checks the recipe lists against the local service started in RunningApp. The Desserts category
 * first shows 15 rows, and scrolling to its end loads a page of 3 more before paging stops.
 * Several end-of-list scroll events arriving together load that page only once, and a page that
 * failed to load is tried again on a later scroll. The Popular and Latest screens list the same
 * recipes in different orders, and back after restoreTabs shows an exit toast. Each test drives
 * the screens and then polls with waitFor until the asynchronous loads reach the list.
 */
package com.ralsato.recipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.ralsato.recipes.utils.Model;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import service.RecipeServiceStub;

public class RecipesListTest extends BrowseScreens {

	@Test
	public void pagesInTheNextRecipesAtTheEndAndStopsAtAShortPage() throws Exception {
		startMain();
		Model.goCategoryRecipes(main, 20, "Desserts", 1, true, true);
		assertTrue(waitFor(() -> names(shown(CategoryRecipesActivity.class)).size() == 15, 10000));
		ListView list = list(shown(CategoryRecipesActivity.class));
		// Position 15 is one past the 15 recipe rows, so the adapter's view there is the footer.
		// It is kept so the test can check later that it disappears.
		View footer = list.getAdapter().getView(15, null, list);
		assertEquals(View.VISIBLE, footer.getVisibility());

		// Selecting the last recipe row (index 14) brings the list's end into view, which starts
		// the next page load. Reaching 18 rows means a page of 3, shorter than the first page of
		// 15.
		list.setSelection(14);
		assertTrue(waitFor(() -> names(shown(CategoryRecipesActivity.class)).size() == 18, 10000));
		assertEquals("Double Chocolate Cookies", names(shown(CategoryRecipesActivity.class)).get(17));
		// the short page ends the paging: the loading footer goes at once, with no further scroll
		assertTrue(waitFor(() -> footer.getVisibility() == View.GONE, 10000));
	}

	/** Hands the list's scroll listener that many events at the list's end in a row, as a fling does. */
	static void scrolledToTheEnd(AbsListView list, int times) {
		// The listener is read from the private field mOnScrollListener by reflection so the test
		// can call it directly without a real scroll. Each call reports the last position (count -
		// 1) as the first visible row, with one row visible out of count.
		AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
		for (int i = 0; i < times; i++)
			listener.onScroll(list, list.getCount() - 1, 1, list.getCount());
	}

	/**
	 * Opens the Desserts category and returns its list once the first 15 rows are in. This is the
	 * starting point for the paging tests.
	 */
	private ListView desserts() throws Exception {
		startMain();
		Model.goCategoryRecipes(main, 20, "Desserts", 1, true, true);
		assertTrue(waitFor(() -> names(shown(CategoryRecipesActivity.class)).size() == 15, 10000));
		return list(shown(CategoryRecipesActivity.class));
	}

	@Test
	public void scrollEventsArrivingTogetherAtTheEndLoadTheNextPageOnce() throws Exception {
		// Three end events are delivered in a row before the main looper runs. If each one started
		// its own load, the extra page's rows would be appended more than once and the count would
		// go past 18.
		scrolledToTheEnd(desserts(), 3);
		Thread.sleep(1000); // the loads end before the list takes their rows
		// The result of this wait is not asserted. It only returns early once 18 rows arrive, and
		// settle then gives any further loads time to land, so the exact count below would catch a
		// duplicate page.
		waitFor(() -> names(shown(CategoryRecipesActivity.class)).size() >= 18, 5000);
		settle(300);
		assertEquals(18, names(shown(CategoryRecipesActivity.class)).size());
		assertEquals("Double Chocolate Cookies", names(shown(CategoryRecipesActivity.class)).get(17));
	}

	@Test
	public void aNextPageThatFailedToLoadLoadsAtTheNextScroll() throws Exception {
		ListView list = desserts();
		// With the service stopped, the page load started by this scroll fails. settle lets that
		// failure come back before a new service is started on the same base URL.
		service.stop();
		scrolledToTheEnd(list, 1);
		settle(1000);
		service = RecipeServiceStub.start(main.getString(R.string.base_service_url));
		// The test passes only if the failed attempt left paging open, so that this second end
		// event loads the page.
		scrolledToTheEnd(list, 1);
		assertTrue(waitFor(() -> names(shown(CategoryRecipesActivity.class)).size() == 18, 10000));
		assertEquals("Double Chocolate Cookies", names(shown(CategoryRecipesActivity.class)).get(17));
	}

	@Test
	public void popularAndLatestListTheirRecipesInTheOrderTheirNamesSay() throws Exception {
		startMain();
		drawerRow(2);
		assertTrue(waitFor(() -> shown(CategoriesActivity.class) != null, 10000));
		// Selecting action-bar tab 2 is expected to show the Popular list. The title and the first
		// three names are checked below.
		main.getActionBar().selectTab(main.getActionBar().getTabAt(2));
		assertTrue(waitFor(() -> names(shown(PopularRecipesActivity.class)).size() == 15, 10000));
		assertEquals("Popular", title());
		assertEquals(Arrays.asList("Spaghetti Pomodoro", "Chocolate Fudge Cake", "Chicken Tikka Masala"),
				names(shown(PopularRecipesActivity.class)).subList(0, 3));

		// Segment 3 switches to Latest, and segment 2 below switches back to Popular. The same
		// recipes lead both lists in a different order, which is how the two sortings are told
		// apart.
		tapSegment(shown(PopularRecipesActivity.class), 3);
		assertTrue(waitFor(() -> names(shown(NewestRecipesActivity.class)).size() == 15, 10000));
		assertEquals("Latest", title());
		assertEquals(Arrays.asList("Chocolate Fudge Cake", "Spaghetti Pomodoro", "Chicken Tikka Masala", "Spaghetti Carbonara",
				"Red Lentil Dal"), names(shown(NewestRecipesActivity.class)).subList(0, 5));

		tapSegment(shown(NewestRecipesActivity.class), 2);
		assertTrue(waitFor(() -> "Popular".equals(title()), 10000));
	}

	@Test
	public void backOnPopularAfterARestoreAsksBeforeLeaving() throws Exception {
		startMain();
		Model.goPopularRecipes(main, true, false);
		assertTrue(waitFor(() -> names(shown(PopularRecipesActivity.class)).size() == 15, 10000));
		// After restoreTabs, the first back press on the Popular screen must show the
		// exit-confirmation toast rather than leave at once.
		restoreTabs();
		main.onBackPressed();
		assertEquals("To exit app, press back again", ShadowToast.getTextOfLatestToast());
	}
}
