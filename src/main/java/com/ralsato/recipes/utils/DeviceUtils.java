package com.ralsato.recipes.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Static helpers about the device: network, screen size, storage, keyboard and the first-run flag.
 */
public class DeviceUtils {

	/**
	 * Milliseconds: 15 s to open the connection and 30 s of waiting for data.
	 */
	private static final int CONNECTION_TIMEOUT = 15000;
	private static final int SOCKET_TIMEOUT = 30000;

	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network this is null, which counts as offline.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Display width in pixels.
	 */
	public static int getDeviceWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * Display height in pixels.
	 */
	public static int getDeviceHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static boolean checkExternalStorageEnabled() {
		// Only MEDIA_MOUNTED counts, so read-only storage returns false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * A new client that gives up after the connection and socket time-outs.
	 */
	public static DefaultHttpClient getHttpClientWithTimeOut() {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT);
		// Each call builds a new client, so callers share no connections.
		return new DefaultHttpClient(params);
	}

	public static void hideKeyboard(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The decor view's window token is used, so this works even when no view has the focus.
		imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
	}

	/**
	 * Shows the keyboard for the view that has the focus; does nothing when none has.
	 */
	public static void showKeyboard(Activity activity) {
		View focused = activity.getCurrentFocus();
		if (focused != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(focused, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	/**
	 * True until setRunned has been called once.
	 */
	public static boolean getFirstRun(Context context) {
		// A missing flag reads as true, so a fresh install counts as a first run.
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("FirstRun", true);
	}

	public static void setRunned(Context context) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putBoolean("FirstRun", false);
		// commit writes before it returns, so it blocks the calling thread.
		editor.commit();
	}

	/**
	 * Side in pixels of one of the three ingredient slot icons in My Kitchen, which share the
	 * screen width with room left for the buttons' padding.
	 */
	public static int Get3x3ImageSize(Activity activity) {
		// Three quarter-width icons fill three quarters of the screen; on a 1080 px screen each is
		// 270 px.
		return getDeviceWidth(activity) / 4;
	}
}
