package com.ralsato.recipes;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsato.recipes.utils.ControlUtils;

import store.PurchaseStore;

/**
 * Settings screen: who is signed in (tap to sign out), the upgrade purchase and the about page.
 * Started with the extra "Upgrade" set to the string "true", it starts the upgrade at once.
 */
public class SettingsActivity extends PreferenceActivity {

	ProgressDialog progressDialog;
	ActionBar actionBar = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_layout);
		addPreferencesFromResource(R.xml.settings);

		enableActionBar();

		Resources res = getResources();

		// The signed-in entry shows the stored email; tapping it signs the user out.
		Preference loggedIn = findPreference("settingsLoggedIn");
		// Only a user id above 0 counts as signed in; otherwise the entry is removed.
		if (ApplicationContext.userId() > 0) {
			loggedIn.setTitle(String.format(res.getString(R.string.settings_logged_in_as), ApplicationContext.emailAddress()));
			loggedIn.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference) {
					logout();
					// The entry is removed at once, so the screen shows the sign-out without being
					// reopened.
					getPreferenceScreen().removePreference(preference);
					return true;
				}
			});
		} else {
			getPreferenceScreen().removePreference(loggedIn);
		}

		Preference upgrade = findPreference("settingsUpgrade");
		// After a purchase the upgrade entry is removed, so it cannot be started again from this
		// screen.
		if (ApplicationContext.purchased()) {
			getPreferenceScreen().removePreference(upgrade);
		} else {
			upgrade.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference) {
					startUpgrade();
					return true;
				}
			});
		}

		findPreference("settingsAbout").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				startActivity(new Intent(SettingsActivity.this, AboutUsActivity.class));
				return true;
			}
		});

		// The extra is the string "true", as BaseActivity's Upgrade menu item sends it.
		Intent intent = getIntent();
		// Also skipped when already purchased, so opening the screen this way never asks for a
		// second purchase.
		if ("true".equals(intent.getStringExtra("Upgrade")) && !ApplicationContext.purchased())
			startUpgrade();
	}

	/**
	 * Forgets the stored user: the keys LoginTask, AuthenticateTask and PersonalizeActivity write.
	 */
	private void logout() {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		editor.remove("UserIdNumber");
		editor.remove("EmailAddress");
		editor.remove("SecurityCode");
		editor.remove("ProfileId");
		// commit writes before returning, so the keys are gone before the entry leaves the screen.
		editor.commit();
	}

	/**
	 * Asks the store for the upgrade; "purchased" is stored only when the store answers paid.
	 */
	private void startUpgrade() {
		progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.settings_sending_purchase), true);
		PurchaseStore.requestPurchase(new PurchaseStore.OnPurchaseListener() {
			public void onPurchaseFinished(boolean paid) {
				// The dialog is hidden whether or not the store reports the purchase as paid.
				ControlUtils.hideProgressbar(progressDialog);
				if (paid) {
					SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this).edit();
					// Stored as the string "true", not as a boolean.
					editor.putString("purchased", "true");
					editor.commit();

					// Looked up again because it may already be gone from the screen, in which
					// case findPreference gives null.
					Preference upgrade = findPreference("settingsUpgrade");
					if (upgrade != null)
						getPreferenceScreen().removePreference(upgrade);
				}
			}
		});
	}

	private void enableActionBar() {
		actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.navigationbar));

		ImageView view = (ImageView) findViewById(android.R.id.home);
		if (view != null)
			view.setPadding(7, 0, 7, 0);

		// The platform action-bar title view is looked up by name; when it is absent the title
		// keeps its default styling.
		int titleId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
		if (titleId > 0) {
			TextView titleTextView = (TextView) findViewById(titleId);
			if (titleTextView != null) {
				titleTextView.setTextColor(Color.WHITE);
				titleTextView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
			}
		}
	}

	/**
	 * Only the home item is handled; other items return false and reach default handling.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			return false;
		}

		return true;
	}
}
