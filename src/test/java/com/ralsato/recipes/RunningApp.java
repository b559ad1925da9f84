package com.ralsato.recipes;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URI;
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
	/**
	 * Tests may replace this with a new stub; stopService stops whichever one is current.
	 */
	protected RecipeServiceStub service;
	private HttpServer failing;

	@Before
	public void startService() throws Exception {
		service = RecipeServiceStub.start(RuntimeEnvironment.getApplication().getString(R.string.base_service_url));
	}

	@After
	public void stopService() {
		service.stop();
		if (failing != null)
			failing.stop(0);
		failing = null;
	}

	/**
	 * Puts in the stand-in's place a server that answers every call with status 500 and an error
	 * body, as a failing service does, until stopService.
	 */
	protected void failService() throws Exception {
		// The stub stops first, because the failing server binds the same port taken from
		// base_service_url.
		service.stop();
		failing = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(RuntimeEnvironment.getApplication().getString(R.string.base_service_url)).getPort()), 0);
		failing.createContext("/", exchange -> {
			byte[] body = "{\"ErrorCode\":100,\"Message\":\"Server error\"}".getBytes();
			// The length given matches the body bytes, so the response is sent with a fixed
			// length.
			exchange.sendResponseHeaders(500, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		failing.start();
	}

	/**
	 * Runs pending main looper tasks before every check, so results that background work posts
	 * reach the views. The condition is checked at least once, even with 0 ms. On timeout it
	 * returns false rather than throwing, and the caller asserts.
	 */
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
		// A condition that never holds makes this run the looper for the whole span.
		waitFor(() -> false, millis);
	}
}
