/*
 * Starts the app as a home-screen launcher would. It resolves the MAIN and LAUNCHER activity of
 * the app's own package, builds it, and lets it settle. It then prints the action bar title, each
 * drawer row's title, and the visible text under frame_container. Nothing is asserted; the output
 * shows what the first screen holds.
 */
package com.ralsato.recipes;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app the way a launcher does, after the service stand-in: the MAIN/LAUNCHER activity
 * found through the package manager; prints what the screen shows once it settles.
 * Run with: mvn -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
public class AppLauncher extends RunningApp {

	@Test
	public void launch() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(main, 0).get(0);
		// The resolved activity name is loaded as a class, so the manifest decides which activity
		// starts, not the test.
		Class<? extends Activity> launcher = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, main).setup().get();
		settle(3000);

		System.out.println("== " + activity.getActionBar().getTitle());
		ListView drawer = (ListView) activity.findViewById(R.id.list_slidermenu);
		for (int i = 0; i < drawer.getCount(); i++) {
			// Each row is built from the adapter itself, so every title prints, whether or not the
			// drawer has laid that row out.
			View row = drawer.getAdapter().getView(i, null, drawer);
			System.out.println("drawer: " + ((TextView) row.findViewById(R.id.row_title)).getText());
		}
		print(activity.findViewById(R.id.frame_container));
	}

	private static void print(View view) {
		// A hidden view is skipped along with all of its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		// A ListView's children are not walked, so list rows never print here. The drawer rows
		// come from the loop above.
		if (view instanceof ViewGroup && !(view instanceof ListView)) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
