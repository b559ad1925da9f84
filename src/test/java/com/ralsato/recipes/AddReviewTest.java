/*
 * Drives AddReviewActivity end to end under Robolectric. Each test opens the review screen, sets
 * the rating bar and comment, taps send, then reads back what the service field stored for the
 * recipe. The rate and fill helpers, together with RecipeDetailsTest's open, next, row, text and
 * signIn, enter a review through the same intent the details screen starts. The cases are a
 * signed-in review with a picked picture, a signed-out review filed under the device's user,
 * accented text kept through both the review and the image upload, and a review the service
 * rejects.
 */
package com.ralsato.recipes;

import static com.ralsato.recipes.RecipeDetailsTest.next;
import static com.ralsato.recipes.RecipeDetailsTest.open;
import static com.ralsato.recipes.RecipeDetailsTest.row;
import static com.ralsato.recipes.RecipeDetailsTest.signIn;
import static com.ralsato.recipes.RecipeDetailsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.ralsato.recipes.tasks.ImageUploadTask;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProgressDialog;

/**
 * Rate and review a recipe from its details screen (AddReviewActivity).
 */
public class AddReviewTest extends RunningApp {

	/** The review screen as the details screen's rate button opens it. */
	private static AddReviewActivity rate(RecipeDetailsActivity details) throws Exception {
		// Clicking rate only records a started intent on the shadow activity. The review screen is
		// then built from the intent that next(details) yields, so it receives exactly the extras
		// the details screen put in.
		details.rate.performClick();
		return Robolectric.buildActivity(AddReviewActivity.class, next(details)).setup().get();
	}

	/**
	 * Sets the two widgets the review is made from, by id. The stars are whole numbers, so 4
	 * becomes a rating of 4.0.
	 */
	private static void fill(AddReviewActivity review, int stars, String comments) {
		((RatingBar) review.findViewById(R.id.addRatingBar)).setRating(stars);
		((EditText) review.findViewById(R.id.addReviewActivityText)).setText(comments);
	}

	@Test
	public void aReviewWithAPictureIsStoredAndShown() throws Exception {
		signIn(3, "ana@example.com");
		AddReviewActivity review = rate(open("chicken-tikka-masala"));
		// The screen titles itself with the name of the recipe under review, which shows the
		// recipe extra reached it.
		assertEquals("Chicken Tikka Masala", review.getTitle());
		fill(review, 4, "Creamy & mild");

		// An 8x8 bitmap is compressed to PNG bytes, and those bytes are registered behind a media
		// content URI. When the activity opens a stream for the picked image, the shadow content
		// resolver returns this picture.
		Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.PNG, 100, png);
		Uri uri = Uri.parse("content://media/external/images/media/7");
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
		// The image button starts a picker. Handing that started intent back with RESULT_OK and
		// the URI as data plays the gallery returning a choice.
		review.findViewById(R.id.addImageButton).performClick();
		shadowOf(review).receiveResult(shadowOf(review).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(uri));

		review.findViewById(R.id.addReviewActivityButton).performClick();
		// The activity finishes once the send completes, so isFinishing marks the moment the
		// service has the review.
		assertTrue(waitFor(review::isFinishing, 10000));

		JSONArray feedbacks = service.storedRecipe("chicken-tikka-masala").getJSONArray("Feedbacks");
		// New feedback is appended to the recipe's list, so the last element is the one just sent.
		JSONObject stored = feedbacks.getJSONObject(feedbacks.length() - 1);
		// One joined string checks user id 3, rating 4 and the comment in a single assertion.
		assertEquals("3 4 Creamy & mild", stored.getInt("UserId") + " " + stored.getInt("Rating") + " " + stored.getString("Details"));
		// The stored FeedbackImageUrl is relative to the service base URL. The served file reports
		// image/jpeg, although the picked file was a PNG.
		HttpURLConnection image = (HttpURLConnection) new URL(review.getString(R.string.base_service_url) + "/" + stored.getString("FeedbackImageUrl")).openConnection();
		assertEquals("image/jpeg", image.getContentType());

		RecipeDetailsActivity again = open("chicken-tikka-masala");
		View shown = row(again, R.id.recipeFeedbacks, R.id.userName, "Ana Lima");
		assertEquals("Creamy & mild", text(shown, R.id.review));
		assertEquals(View.VISIBLE, shown.findViewById(R.id.feedbackImage).getVisibility());
		// The count shown on the details screen includes the new review.
		assertEquals("2 reviews", text(again, R.id.detailReviewCount));
	}

	@Test
	public void signedOutTheReviewIsSentForTheDevice() throws Exception {
		// With no signIn, the review is stored under the user the service keeps for the device's
		// unique id, as the next assertions compare.
		AddReviewActivity review = rate(open("green-salad"));
		fill(review, 3, "Fresh");
		review.findViewById(R.id.addReviewActivityButton).performClick();
		assertTrue(waitFor(review::isFinishing, 10000));

		// Index 0 is the new review, because this recipe has no earlier feedback in these tests.
		JSONObject stored = service.storedRecipe("green-salad").getJSONArray("Feedbacks").getJSONObject(0);
		assertEquals(service.storedUser(ApplicationContext.uniqueDeviceId()).getInt("UserId"), stored.getInt("UserId"));
		assertEquals("3 Fresh", stored.getInt("Rating") + " " + stored.getString("Details"));
	}

	@Test
	public void accentedCommentsAreStoredAsWritten() throws Exception {
		AddReviewActivity review = rate(open("green-salad"));
		fill(review, 5, "Tr\u00e8s bon, \u00e0 refaire");
		review.findViewById(R.id.addReviewActivityButton).performClick();
		assertTrue(waitFor(review::isFinishing, 10000));
		JSONObject stored = service.storedRecipe("green-salad").getJSONArray("Feedbacks").getJSONObject(0);
		assertEquals("Tr\u00e8s bon, \u00e0 refaire", stored.getString("Details"));

		// Upload is called directly with the stored FeedbackId and new text. The next line reads
		// Details right after it returns, so the accented text must survive the upload path as
		// well.
		new ImageUploadTask(review, stored.getInt("FeedbackId"), "Cr\u00e8me fra\u00eeche").Upload(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		assertEquals("Cr\u00e8me fra\u00eeche", service.storedRecipe("green-salad").getJSONArray("Feedbacks").getJSONObject(0).getString("Details"));
	}

	@Test
	public void aRefusedReviewKeepsTheScreenOpen() throws Exception {
		// The intent is built by hand with a UniqueId the service does not know, so the send fails
		// instead of storing a review.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddReviewActivity.class).putExtra("UniqueId", "no-such-recipe");
		AddReviewActivity review = Robolectric.buildActivity(AddReviewActivity.class, intent).setup().get();
		fill(review, 5, "Great");
		review.findViewById(R.id.addReviewActivityButton).performClick();

		// The progress dialog closing marks the end of the failed request. Only after that does
		// isFinishing being false show that the screen stayed open.
		assertTrue(waitFor(() -> !ShadowProgressDialog.getLatestDialog().isShowing(), 10000));
		assertFalse(review.isFinishing());
	}
}
