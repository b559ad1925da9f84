package com.ralsato.recipes;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import service.RecipeServiceStub;

/**
 * Base of the tests that run the app: starts the service stand-in where base_service_url points,
 * and lets the app's background tasks finish (sleeping a little and running the main looper, until
 * a condition holds or a time limit passes).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class RunningApp {
	protected RecipeServiceStub service;

	@Before
	public void startService() throws Exception {
		service = RecipeServiceStub.start(RuntimeEnvironment.getApplication().getString(R.string.base_service_url));
	}

	@After
	public void stopService() {
		service.stop();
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
