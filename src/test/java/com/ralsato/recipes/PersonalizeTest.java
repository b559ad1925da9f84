/*
 * Covers the personalize screen that drawer row 7 opens. It shows a user's saved diet and time
 * choices as checkboxes under step titles, and on save it sends the changed choices to the
 * service, removes the "list" disk cache entry and opens the drawer. The test sets main before
 * calling open, which reads it.
 */
package com.ralsato.recipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ralsato.recipes.utils.BaseDiskCache;

import java.io.ByteArrayInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;

public class PersonalizeTest extends RunningApp {
	MainActivity main;

	/** The step titles and the checkboxes as "title" / "[x] name", once the list has loaded. */
	List<String> open() throws Exception {
		((ListView) main.findViewById(R.id.list_slidermenu)).performItemClick(null, 7, 7);
		// The save button becomes visible only once the options have loaded, so its visibility
		// marks the list as ready.
		assertTrue(waitFor(() -> main.findViewById(R.id.button) != null && main.findViewById(R.id.button).getVisibility() == View.VISIBLE, 10000));
		List<String> shown = new ArrayList<String>();
		TableLayout rows = (TableLayout) main.findViewById(R.id.listOptions);
		for (int i = 0; i < rows.getChildCount(); i++) {
			View v = ((TableRow) rows.getChildAt(i)).getChildAt(0);
			// A row's first child is either a title TextView or a CheckBox. A checked box labelled
			// Vegetarian becomes "[x] Vegetarian", and a title keeps its plain text.
			shown.add(v instanceof CheckBox ? (((CheckBox) v).isChecked() ? "[x] " : "[ ] ") + ((CheckBox) v).getText() : ((TextView) v).getText().toString());
		}
		return shown;
	}

	@Test
	public void savedChoicesAreShownSentKeptAndTheCacheDropped() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The user is stored after setup but before the screen opens, so the screen loads that
		// user's choices.
		PreferenceManager.getDefaultSharedPreferences(main).edit().putInt("UserIdNumber", 2).putString("EmailAddress", "tom@example.com").commit();
		assertEquals("[What do you eat?, [x] Vegetarian, [ ] Gluten free, How much time do you have?, [ ] Quick (30 minutes or less)]", open().toString());
		assertEquals(102, ApplicationContext.profileId());

		BaseDiskCache cache = new BaseDiskCache(main);
		// Writes an entry under "list" so its removal after saving can be checked.
		cache.store("list", new ByteArrayInputStream(new byte[] { 1 }));
		TableLayout rows = (TableLayout) main.findViewById(R.id.listOptions);
		((CheckBox) ((TableRow) rows.getChildAt(1)).getChildAt(0)).setChecked(false);
		((CheckBox) ((TableRow) rows.getChildAt(4)).getChildAt(0)).setChecked(true);
		main.findViewById(R.id.button).performClick();

		DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layoutmine);
		// the drawer slides open as frames are drawn: the clock moves on and a frame computes its scroll
		assertTrue(waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			drawer.computeScroll();
			return drawer.isDrawerOpen(main.findViewById(R.id.list_slidermenu));
		}, 10000));
		// The stored Preferences array is compared as JSONArray text, so both sides go through the
		// same rendering.
		assertEquals(new JSONArray("[303]").toString(), service.storedUser("tom@example.com").getJSONArray("Preferences").toString());
		assertTrue(!cache.exists("list"));
		// Reopening reads the choices back, now with Vegetarian cleared and Quick checked.
		assertEquals("[What do you eat?, [ ] Vegetarian, [ ] Gluten free, How much time do you have?, [x] Quick (30 minutes or less)]", open().toString());
	}
}
