/*
 * Checks MainActivity right after setup: an eleven-row drawer, the Featured title, and the hub
 * fragment in frame_container, whose featured title fills in asynchronously.
 */
package com.ralsato.recipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends RunningApp {

	@Test
	public void startsWithTheDrawerAndTheHub() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		ListView drawer = (ListView) activity.findViewById(R.id.list_slidermenu);
		assertEquals(11, drawer.getCount());
		assertEquals("Featured", activity.getActionBar().getTitle());
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof HubActivity);

		TextView featured = (TextView) activity.findViewById(R.id.lblMainFeaturedRecipeTitle);
		// The title arrives only after the hub has loaded, hence the wait instead of a direct
		// read.
		assertTrue(waitFor(() -> featured.getText().toString().equals("Chocolate Fudge Cake"), 10000));
	}
}
