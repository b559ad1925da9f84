/*
 * Exercises the preferences screen against the local service and PurchaseStore. It covers the
 * signed-in row and logout, the upgrade flow for an unpaid and a paid store answer, the About row,
 * and the image gallery's options menu that leads to these screens. PurchaseStore.setPaidForTest
 * sets the store's answer, and unpaid resets it after each test so later tests see an unpaid
 * store. The number of drawer rows in a freshly built MainActivity shows whether a purchase was
 * stored.
 */
package com.ralsato.recipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.ralsato.recipes.classes.ImageUrlsParcelable;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import store.PurchaseStore;

public class SettingsTest extends RunningApp {

	@After
	public void unpaid() {
		PurchaseStore.setPaidForTest(false);
	}

	/**
	 * Passes the Upgrade extra as given, with null leaving it without a value. It waits until the
	 * list has an adapter, so the preferences are loaded before tests look up rows by key.
	 */
	static SettingsActivity open(String upgrade) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class).putExtra("Upgrade", upgrade);
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
		assertTrue(waitFor(() -> settings.getListView().getAdapter() != null, 10000));
		return settings;
	}

	/**
	 * Clicks every row whose Preference key equals key, by adapter position. A key on no row
	 * clicks nothing, and a key on several rows clicks each of them.
	 */
	static void click(SettingsActivity settings, String key) {
		ListView list = settings.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (key.equals(((Preference) list.getAdapter().getItem(i)).getKey()))
				list.performItemClick(null, i, i);
	}

	@Test
	public void showsWhoIsSignedInAndLogoutForgetsThem() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("UserIdNumber", 1)
				.putString("EmailAddress", "maria@example.com").putString("SecurityCode", "123456").commit();
		SettingsActivity settings = open(null);
		assertEquals("Signed in as maria@example.com", settings.findPreference("settingsLoggedIn").getTitle());

		// Clicking the signed-in row logs out: the user id becomes 0, the address and code become
		// "", and the row itself is removed.
		click(settings, "settingsLoggedIn");
		assertEquals(0, ApplicationContext.userId());
		assertEquals("", ApplicationContext.emailAddress());
		assertEquals("", ApplicationContext.securityCode());
		assertNull(settings.findPreference("settingsLoggedIn"));
	}

	@Test
	public void upgradeAsksTheStoreWhichAnswersUnpaid() throws Exception {
		SettingsActivity settings = open("true");
		assertNull(settings.findPreference("settingsLoggedIn"));
		// Waits for the latest dialog, the store query started by the Upgrade extra, to close. The
		// unpaid answer must leave purchased false and the upgrade row in place.
		assertTrue(waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000));
		assertFalse(ApplicationContext.purchased());
		assertNotNull(settings.findPreference("settingsUpgrade"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A fresh MainActivity has 11 drawer rows here and 10 after the paid answer below, so
		// exactly one row depends on the purchase.
		assertEquals(11, ((ListView) main.findViewById(R.id.list_slidermenu)).getCount());
	}

	@Test
	public void onlyAPaidAnswerIsStored() throws Exception {
		PurchaseStore.setPaidForTest(true);
		SettingsActivity settings = open(null);
		click(settings, "settingsUpgrade");
		// With the store set to paid, clicking the upgrade row stores the purchase. The upgrade
		// row then disappears.
		assertTrue(waitFor(() -> ApplicationContext.purchased(), 10000));
		assertNull(settings.findPreference("settingsUpgrade"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(10, ((ListView) main.findViewById(R.id.list_slidermenu)).getCount());
	}

	@Test
	public void aboutOpensTheAboutScreen() throws Exception {
		SettingsActivity settings = open(null);
		click(settings, "settingsAbout");
		assertEquals(AboutUsActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theOptionsMenuReachesAboutSettingsAndUpgrade() throws Exception {
		// The gallery is given an empty ImageUrlsParcelable as its images extra, since only its
		// options menu is used here.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageGalleryActivity.class).putExtra("images", (android.os.Parcelable) new ImageUrlsParcelable());
		Activity gallery = Robolectric.buildActivity(ImageGalleryActivity.class, intent).setup().get();
		// Menu items 0, 1 and 2 start About, Settings and Settings again. Only item 2 adds Upgrade
		// "true", the entry to the upgrade flow.
		String[] screens = { "AboutUsActivity", "SettingsActivity", "SettingsActivity" };
		for (int item = 0; item < 3; item++) {
			assertTrue(shadowOf(gallery).clickMenuItem(item));
			Intent next = shadowOf(gallery).getNextStartedActivity();
			assertEquals("com.ralsato.recipes." + screens[item], next.getComponent().getClassName());
			assertEquals(item == 2 ? "true" : null, next.getStringExtra("Upgrade"));
		}
	}
}
