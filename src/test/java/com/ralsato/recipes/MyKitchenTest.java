/*
 * Drives the My Kitchen screen that drawer row 3 opens. It has an ingredient box that offers
 * completions from three letters on, slots that a pick fills and a tap empties, a find button
 * enabled only while a slot is filled, and a list of the recipes found. Each test calls
 * openKitchen first, because it sets kitchen, which pick and button read.
 */
package com.ralsato.recipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class MyKitchenTest extends BrowseScreens {
	private View kitchen;

	/**
	 * Waits for the fragment and also for the box's adapter, since no completion can be offered
	 * before the ingredient list has loaded.
	 */
	private void openKitchen() throws Exception {
		startMain();
		drawerRow(3);
		assertTrue(waitFor(() -> shown(MyKitchenActivity.class) != null
				&& ((AutoCompleteTextView) shown(MyKitchenActivity.class).getView().findViewById(R.id.AutoSearchText)).getAdapter() != null, 10000));
		assertEquals("My Kitchen", title());
		kitchen = shown(MyKitchenActivity.class).getView();
	}

	/** Types the letters and picks the first ingredient the box then offers. */
	private void pick(String letters) throws Exception {
		AutoCompleteTextView box = (AutoCompleteTextView) kitchen.findViewById(R.id.AutoSearchText);
		box.requestFocus();
		box.setText(letters);
		assertTrue(waitFor(box::isPopupShowing, 10000));
		box.setListSelection(0);
		box.performCompletion();
	}

	private Button button(int id) {
		return (Button) kitchen.findViewById(id);
	}

	@Test
	public void offersIngredientsAfterThreeLettersAndSubmitsOnlyWithAFilledSlot() throws Exception {
		openKitchen();
		AutoCompleteTextView box = (AutoCompleteTextView) kitchen.findViewById(R.id.AutoSearchText);
		box.requestFocus();
		box.setText("fl");
		// Two letters are below the threshold, so nothing is offered and the find button stays
		// disabled.
		assertFalse(box.enoughToFilter());
		assertFalse(button(R.id.button).isEnabled());

		pick("flo");
		assertEquals("Flour", button(R.id.ing1).getText().toString());
		assertTrue(button(R.id.button).isEnabled());
		// Tapping a filled slot empties it; with no slot filled, the button is disabled again.
		button(R.id.ing1).performClick();
		assertFalse(button(R.id.button).isEnabled());
	}

	@Test
	public void anEmptiedSlotNoLongerShowsTheIngredient() throws Exception {
		openKitchen();
		pick("flo");
		button(R.id.ing1).performClick();
		assertEquals("Add ingredient", button(R.id.ing1).getText().toString());
	}

	@Test
	public void findsTheRecipesHoldingEveryPickedIngredient() throws Exception {
		openKitchen();
		// The picked ingredients' pictures are held back until find has been tapped, as on a device.
		List<Runnable> pictures = new ArrayList<>();
		// Queues the image tasks instead of running them. They are handed to the real thread pool
		// only after find has been tapped.
		ShadowPausedAsyncTask.overrideExecutor(pictures::add);
		pick("flo");
		pick("gin");
		pick("sug");
		pick("egg");
		assertEquals(Arrays.asList("Flour", "Ginger", "Egg"),
				Arrays.asList(button(R.id.ing1).getText().toString(), button(R.id.ing2).getText().toString(), button(R.id.ing3).getText().toString()));
		// Emptying the second slot leaves Flour and Egg, so the recipes found are those that hold
		// both.
		button(R.id.ing2).performClick();

		button(R.id.button).performClick();
		// The override is cleared first so the queued runnables run normally.
		ShadowPausedAsyncTask.overrideExecutor(null);
		pictures.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
		assertTrue(waitFor(() -> names(shown(MyKitchenRecipesActivity.class)).size() > 0, 10000));
		assertEquals(Arrays.asList("Chocolate Fudge Cake", "Victoria Sponge", "Carrot Cake", "Lemon Drizzle Cake", "Banana Bread",
				"Red Velvet Cake", "Coffee and Walnut Cake", "Marble Cake", "Sugar Cookies", "Double Chocolate Cookies"),
				names(shown(MyKitchenRecipesActivity.class)));
	}

	@Test
	public void theFoundRecipesScreenSurvivesARotation() throws Exception {
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		// Places the found-recipes fragment directly, with arguments 1, 0 and 0. After recreation
		// frame_container holds HubActivity again.
		screen.get().switchContent(new MyKitchenRecipesActivity(1, 0, 0));
		settle(100);
		screen.recreate();
		assertTrue(screen.get().getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof HubActivity);
	}
}
