/*
 * Tracks launches in the default shared preferences and shows a rating dialog once both thresholds
 * are met. app_launched counts the launch and stores the first-launch time, then decides whether
 * to call showRateDialog. The dialog's buttons write back to the same preference keys and so
 * change what later launches do.
 */
package com.ralsato.recipes.classes;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.ralsato.recipes.R;

/**
 * Counts the app's launches and, after enough launches and days, asks the user to rate the app.
 * "No, thanks" is remembered, so the question is not asked again.
 */
public class RateTheApp {
	/**
	 * Days that must pass after the first recorded launch; 3 days is 259,200,000 ms.
	 */
	private final static int DAYS_UNTIL_PROMPT = 3;
	/**
	 * Number of launches, counting the current one, that is needed before the prompt.
	 */
	private final static int LAUNCHES_UNTIL_PROMPT = 7;

	public static void app_launched(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		if (pref.getBoolean("RateDontShowAgain", false)) {
			return;
		}

		SharedPreferences.Editor editor = pref.edit();

		// The current launch is counted before the check, so the 7th call is the first that can
		// prompt.
		long launchCount = pref.getLong("RateLaunchCount", 0) + 1;
		editor.putLong("RateLaunchCount", launchCount);

		long firstLaunch = pref.getLong("RateFirstLaunch", 0);
		// A stored value of 0 means no launch has been recorded yet, so the first call stores the
		// current time.
		if (firstLaunch == 0) {
			firstLaunch = System.currentTimeMillis();
			editor.putLong("RateFirstLaunch", firstLaunch);
		}
		// The count is saved before the dialog is shown, so it holds even if the dialog is never
		// answered.
		editor.commit();

		// Both thresholds must pass; 24L makes the arithmetic long. For example, a first launch at
		// time T prompts on the 7th launch at or after T + 259,200,000 ms.
		if (launchCount >= LAUNCHES_UNTIL_PROMPT
				&& System.currentTimeMillis() >= firstLaunch + DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000) {
			showRateDialog(context, pref);
		}
	}

	/**
	 * Rate opens the store page, Later starts the launch count again and No, thanks stops asking.
	 */
	private static void showRateDialog(final Context context, final SharedPreferences pref) {
		new AlertDialog.Builder(context)
				.setTitle(context.getString(R.string.rate_title))
				.setMessage(context.getString(R.string.rate_text))
				.setPositiveButton(context.getString(R.string.rate_submit),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								pref.edit().putBoolean("RateDontShowAgain", true).commit();
								context.startActivity(new Intent(Intent.ACTION_VIEW,
										Uri.parse(context.getString(R.string.market_url))));
								dialog.dismiss();
							}
						})
				.setNeutralButton(context.getString(R.string.rate_later),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Only the count is reset; the first-launch time stays, so 7 more
								// launches are enough to prompt again.
								pref.edit().putLong("RateLaunchCount", 0).commit();
								dialog.dismiss();
							}
						})
				.setNegativeButton(context.getString(R.string.rate_dismiss),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								pref.edit().putBoolean("RateDontShowAgain", true).commit();
								dialog.dismiss();
							}
						})
				.show();
	}
}
