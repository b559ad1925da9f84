package com.ralsato.recipes;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

/**
 * Lets the app's background tasks finish: sleeps a little and runs the main looper, until a
 * condition holds or a time limit passes.
 */
public final class Screen {
	private Screen() {
	}

	public static boolean waitFor(Callable<Boolean> condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			Thread.sleep(50);
		}
	}

	public static void settle(long millis) throws Exception {
		waitFor(() -> false, millis);
	}
}
