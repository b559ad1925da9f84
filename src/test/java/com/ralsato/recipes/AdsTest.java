/*
 * Checks three things on the recipe details screen: the rotating ad strip, the interstitial that
 * stands before the recipe video, and the purchased flag that turns ads off. It also checks
 * AdsManager's rules for asking again after a failure. Rotation delays are run by idling the main
 * looper for whole seconds, so the 30 and 20 second steps pass without real waiting. Two tests
 * drive AdsManager directly with a bare Activity and a FrameLayout. One of them overrides
 * doInBackground to hand over a single ad that never fills.
 */
package com.ralsato.recipes;

import static com.ralsato.recipes.RecipeDetailsTest.next;
import static com.ralsato.recipes.RecipeDetailsTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ads.AdsManager;
import ads.IAd;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowVideoView;

/**
 * The ads of the recipe details screen and the recipe video behind its interstitial.
 */
public class AdsTest extends RunningApp {

	/**
	 * Returns the first child of an ad container. It is null while no network has put its view
	 * there yet.
	 */
	private static View shown(RecipeDetailsActivity a, int containerId) {
		return ((ViewGroup) a.findViewById(containerId)).getChildAt(0);
	}

	/** The screen once its first ad (AdMob, priority 1) shows. */
	private static RecipeDetailsActivity withAds(String uniqueId) throws Exception {
		// Ads load in the background, so this waits until the first network ad has added its view
		// and the whole strip is visible.
		RecipeDetailsActivity a = open(uniqueId);
		assertTrue(waitFor(() -> shown(a, R.id.admobContainer) != null && a.findViewById(R.id.adsContainer).getVisibility() == View.VISIBLE, 10000));
		return a;
	}

	@Test
	public void adsRotateAndTheInHouseAdOpensItsSite() throws Exception {
		RecipeDetailsActivity a = withAds("chocolate-fudge-cake");
		ImageView inhouse = (ImageView) a.findViewById(R.id.inhouse);
		assertEquals(View.GONE, inhouse.getVisibility());

		// the AdMob ad shows for 30 seconds, then the in-house ad with its picture
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		// The in-house picture loads separately from the view being shown. An intrinsic width of
		// 48 proves the image itself has arrived.
		assertTrue(waitFor(() -> inhouse.getVisibility() == View.VISIBLE && inhouse.getDrawable().getIntrinsicWidth() == 48, 10000));
		assertEquals(View.GONE, a.findViewById(R.id.admobContainer).getVisibility());

		// then, 20 seconds later, the InMobi ad
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		assertTrue(waitFor(() -> a.findViewById(R.id.inmobiContainer).getVisibility() == View.VISIBLE, 10000));
		assertEquals(View.GONE, inhouse.getVisibility());

		// performClick ignores visibility, so the in-house ad's listener still runs after the
		// rotation has hidden it. Its started intent opens WebViewActivity on the upgrade page.
		inhouse.performClick();
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, next(a)).setup().get();
		assertEquals("http://recipes-premium.example/upgrade", shadowOf(web.webView).getLastLoadedUrl());
	}

	@Test
	public void theVideoPlaysAfterTheInterstitial() throws Exception {
		RecipeDetailsActivity a = withAds("chocolate-fudge-cake");
		a.findViewById(R.id.imageLayout).performClick();

		// Tapping the image first shows a progress dialog and starts nothing. The player intent
		// from next(a) only comes after the interstitial, and by then the dialog has been
		// dismissed.
		assertTrue(ShadowProgressDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(a).getNextStartedActivity());
		Intent play = next(a);
		assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());

		VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, play).setup().get();
		ShadowVideoView video = shadowOf(player.videoView);
		// The video URI is the service base URL plus the recipe's unique id under videos, and
		// playback has begun as soon as the player is set up.
		assertEquals(a.getString(R.string.base_service_url) + "/videos/chocolate-fudge-cake.mp4", video.getVideoURIString());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
	}

	@Test
	public void oncePurchasedNoAdsAndTheVideoPlaysAtOnce() throws Exception {
		// The purchase is stored as the string true under purchased in the default preferences. It
		// is written before the screen opens so the details screen sees it on creation.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("purchased", "true").commit();
		RecipeDetailsActivity a = open("spaghetti-pomodoro");
		a.findViewById(R.id.imageLayout).performClick();

		// With the purchase recorded, the click starts the player at once, with no interstitial in
		// between.
		assertEquals(VideoPlayerActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// No ad view was ever added and the strip stays gone.
		assertEquals(0, ((ViewGroup) a.findViewById(R.id.admobContainer)).getChildCount());
		assertEquals(View.GONE, a.findViewById(R.id.adsContainer).getVisibility());
	}

	@Test
	public void anAdWithNoFillIsAskedForAgainOnlyAfterItsRefreshTime() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// A one-element array lets the anonymous ad count its refresh calls from inside the posted
		// lambda.
		int[] requests = { 0 };
		IAd noFill = new IAd() {
			IAdListener listener;
			public void configure(Activity activity, IAdListener listener, View parent) { this.listener = listener; }
			// reports its failure later, as the networks do (a few times at most, so the test ends either way)
			public void refresh() { if (++requests[0] < 5) new Handler(Looper.getMainLooper()).post(() -> listener.onAdFailed(this)); }
			public void stop() {}
			public void destroy() {}
		};
		// refreshIn is 60 seconds and showFor is 30. The test checks that after a no-fill the next
		// request waits out refreshIn.
		noFill.refreshIn = 60;
		noFill.showFor = 30;
		AdsManager ads = new AdsManager(a, null, new FrameLayout(a)) {
			@Override
			protected ArrayList<IAd> doInBackground(Integer... params) {
				return new ArrayList<IAd>(Collections.singletonList(noFill));
			}
		};
		ads.execute();
		assertTrue(waitFor(() -> ads.getStatus() == AsyncTask.Status.FINISHED, 10000));
		// One request as the manager starts, then exactly one more after 60 seconds of looper
		// time. So no retry fires before refreshIn, and one fires once it has passed.
		assertEquals(1, requests[0]);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals(2, requests[0]);
	}

	@Test
	public void aFailedAdListIsAskedForAgainNextTime() throws Exception {
		// the service fails once while storage is available; a later screen still gets its ads
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The manager must still reach FINISHED when its list request fails, rather than waiting
		// forever.
		failService();
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		AdsManager failed = new AdsManager(a, "chocolate-fudge-cake", new FrameLayout(a));
		failed.execute();
		assertTrue(waitFor(() -> failed.getStatus() == AsyncTask.Status.FINISHED, 10000));

		// With the service restarted, a new details screen shows its ads again. This shows the
		// failed result was not kept as the answer for later screens.
		stopService();
		startService();
		withAds("chocolate-fudge-cake");
	}
}
