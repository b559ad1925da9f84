/*
 * Walks the category browser from drawer row 2. The top level shows four categories. One with
 * children opens its subcategories plus a link to all of its recipes, and one without children
 * opens its recipe list directly. Fragments are found through BrowseScreens.shown, which also
 * searches nested fragment managers.
 */
package com.ralsato.recipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import java.util.Arrays;

import org.junit.Test;

public class CategoriesTest extends BrowseScreens {

	/**
	 * position indexes the four top-level names, so 1 opens Desserts and 2 opens Soups.
	 */
	private void openTopCategory(int position) throws Exception {
		startMain();
		drawerRow(2);
		assertTrue(waitFor(() -> names(shown(CategoriesActivity.class)).size() == 4, 10000));
		assertEquals("Categories", title());
		assertEquals(Arrays.asList("Main Dishes", "Desserts", "Soups", "Salads"), names(shown(CategoriesActivity.class)));
		shadowOf(list(shown(CategoriesActivity.class))).performItemClick(position);
	}

	@Test
	public void aCategoryWithChildrenOpensItsSubcategoriesAndTheirRecipesLink() throws Exception {
		openTopCategory(1);
		assertTrue(waitFor(() -> names(shown(CategoriesActivity.class)).equals(Arrays.asList("Cakes", "Cookies")), 10000));
		View screen = shown(CategoriesActivity.class).getView();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.viewRecipes).getVisibility());

		// The view-recipes link opens the recipe list for the whole category, and that list holds
		// 15 recipes.
		screen.findViewById(R.id.viewRecipesClick).performClick();
		assertTrue(waitFor(() -> names(shown(CategoryRecipesActivity.class)).size() == 15, 10000));
		assertEquals("Chocolate Fudge Cake", names(shown(CategoryRecipesActivity.class)).get(0));
	}

	@Test
	public void aCategoryWithoutChildrenOpensItsRecipes() throws Exception {
		openTopCategory(2);
		assertTrue(waitFor(() -> names(shown(CategoryRecipesActivity.class))
				.equals(Arrays.asList("Creamy Tomato Soup", "Carrot and Ginger Soup")), 10000));
	}
}
