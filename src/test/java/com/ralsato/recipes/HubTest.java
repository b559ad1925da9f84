/*
 * Checks the hub fragment that MainActivity shows first: its featured recipe and category titles,
 * the details intents its images start, and a category image opening that category's recipes. It
 * also checks that going back to the hub through drawer row 0 removes the action-bar tabs that the
 * categories screen adds. Screen access comes from BrowseScreens: main, startMain, drawerRow,
 * shown, names and title.
 */
package com.ralsato.recipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class HubTest extends BrowseScreens {

	/**
	 * Reads each view's text from the main activity in the order the ids are given, returning a
	 * list that compares directly with Arrays.asList.
	 */
	private List<String> texts(int... ids) {
		String[] out = new String[ids.length];
		for (int i = 0; i < ids.length; i++) {
			out[i] = ((TextView) main.findViewById(ids[i])).getText().toString();
		}
		return Arrays.asList(out);
	}

	@Test
	public void showsTheHubAndOpensWhatIsTapped() throws Exception {
		startMain();
		// The hub fills in after loading, so the main title is awaited before the other titles are
		// read.
		assertTrue(waitFor(() -> texts(R.id.lblMainFeaturedRecipeTitle).get(0).equals("Chocolate Fudge Cake"), 10000));
		assertEquals(Arrays.asList("Main Dishes", "Desserts", "Soups", "Salads"), texts(R.id.lblFeaturedCategoryTitle1,
				R.id.lblFeaturedCategoryTitle2, R.id.lblFeaturedCategoryTitle3, R.id.lblFeaturedCategoryTitle4));
		assertEquals(Arrays.asList("Chocolate Fudge Cake", "Spaghetti Pomodoro", "Chicken Tikka Masala", "Spaghetti Carbonara"),
				texts(R.id.lblFeaturedRecipeTitle1, R.id.lblFeaturedRecipeTitle2, R.id.lblFeaturedRecipeTitle3, R.id.lblFeaturedRecipeTitle4));

		main.findViewById(R.id.imgFeaturedRecipe2).performClick();
		Intent details = shadowOf(main).getNextStartedActivity();
		assertEquals(RecipeDetailsActivity.class.getName(), details.getComponent().getClassName());
		// Each recipe image passes its recipe's UniqueId slug to RecipeDetailsActivity; the second
		// image carries the second featured recipe's slug.
		assertEquals("spaghetti-pomodoro", details.getStringExtra("UniqueId"));
		main.findViewById(R.id.imgMainFeaturedRecipe).performClick();
		assertEquals("chocolate-fudge-cake", shadowOf(main).getNextStartedActivity().getStringExtra("UniqueId"));

		main.findViewById(R.id.imgFeaturedCategory2).performClick();
		// The second category opens CategoryRecipesActivity listing 15 recipes under that
		// category's name, while the bar title reads Categories.
		assertTrue(waitFor(() -> names(shown(CategoryRecipesActivity.class)).size() == 15, 10000));
		assertEquals("Desserts", ((TextView) shown(CategoryRecipesActivity.class).getView().findViewById(R.id.viewreceipietitle)).getText());
		assertEquals("Categories", title());
	}

	@Test
	public void drawerRowZeroBringsTheHubBackWithoutTabs() throws Exception {
		startMain();
		drawerRow(2);
		assertTrue(waitFor(() -> shown(CategoriesActivity.class) != null, 10000));
		// Row 2 shows CategoriesActivity with four tabs. A tab count of zero after row 0 proves
		// the hub clears them.
		assertEquals(4, main.getActionBar().getTabCount());

		drawerRow(0);
		assertTrue(waitFor(() -> shown(HubActivity.class) != null, 10000));
		assertEquals("Featured", title());
		assertEquals(0, main.getActionBar().getTabCount());
	}
}
