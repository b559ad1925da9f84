/*
 * Collects a star rating, a comment and an optional gallery picture for one recipe, then hands
 * them to AddReviewTask together with a progress dialog. The picture button opens a chooser under
 * the request code SELECT_PICTURE. onActivityResult decodes the chosen image into the bitmap
 * field. The save button reads that field, the rating bar and the comment box only at the moment
 * it is clicked, so a picture picked before saving is the one that gets sent.
 */
package com.ralsato.recipes;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsato.recipes.tasks.AddReviewTask;

import java.io.InputStream;

/**
 * Screen for rating a recipe (extras "UniqueId" and "Name") with a comment and an optional
 * picture from the gallery. AddReviewTask closes the screen once the review is saved.
 */
public class AddReviewActivity extends Activity {

	/**
	 * Request code for the picture chooser; onActivityResult ignores results that carry any other
	 * code.
	 */
	private static final int SELECT_PICTURE = 1;

	ProgressDialog progressDialog;
	ActionBar actionBar = null;
	String uniqueId;
	/**
	 * Stays null until a picture decodes successfully, so a review saved without a picture passes
	 * null to AddReviewTask.
	 */
	Bitmap bitmap = null;

	private RatingBar ratingBar;
	private EditText commentText;
	private ImageButton imageButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addreview);

		// Runs after setContentView so that its findViewById lookups have a view hierarchy to
		// search.
		enableActionBar();

		// Final so the two anonymous click listeners below can read strings from it.
		final Resources res = getResources();
		Intent intent = getIntent();
		// Passed unchanged to AddReviewTask; it is null if the starting intent lacks the extra.
		uniqueId = intent.getStringExtra("UniqueId");

		// The recipe name is shown as the screen title.
		if (intent.getStringExtra("Name") != null)
			setTitle(intent.getStringExtra("Name"));

		ratingBar = (RatingBar) findViewById(R.id.addRatingBar);
		commentText = (EditText) findViewById(R.id.addReviewActivityText);

		imageButton = (ImageButton) findViewById(R.id.addImageButton);
		imageButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
				pick.setType("image/*");
				// The chooser's answer comes back through onActivityResult with SELECT_PICTURE as
				// its request code.
				startActivityForResult(Intent.createChooser(pick, res.getString(R.string.add_review_select_picture)), SELECT_PICTURE);
			}
		});

		Button button = (Button) findViewById(R.id.addReviewActivityButton);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				progressDialog = ProgressDialog.show(AddReviewActivity.this, "", res.getString(R.string.add_review_saving), true);
				// The rating is truncated by the int cast, so 3.5 stars is sent as 3; the progress
				// dialog shown above goes to the task with the inputs.
				new AddReviewTask(AddReviewActivity.this, uniqueId, (int) ratingBar.getRating(),
						commentText.getText().toString(), progressDialog, bitmap).execute();
			}
		});
	}

	/**
	 * Decodes the picked picture; it is sent with the review and shown on the picture button.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled pick or a foreign result returns early and leaves any earlier picture in
		// place.
		if (requestCode != SELECT_PICTURE || resultCode != RESULT_OK)
			return;

		// Some pickers return no intent or no uri, so both cases lead to the unknown-path message.
		Uri uri = (data != null) ? data.getData() : null;
		if (uri == null) {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.add_review_error_unknown_path), Toast.LENGTH_SHORT).show();
			return;
		}

		try {
			InputStream in = getContentResolver().openInputStream(uri);
			// decodeStream returns null when the stream is not a decodable image; the picture is
			// decoded at full size.
			Bitmap picked = BitmapFactory.decodeStream(in);
			in.close();

			// When decoding fails, the previously chosen picture, if any, is kept.
			if (picked != null) {
				bitmap = picked;
				imageButton.setImageBitmap(bitmap);
			} else {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.add_review_error_internal), Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			// This catches any failure while opening, reading or closing the stream.
			Log.e("Add review", "Could not read the picked picture", e);
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.add_review_error_internal), Toast.LENGTH_SHORT).show();
		}
	}

	private void enableActionBar() {
		actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.navigationbar));

		// Pads the home icon by 7 pixels on each side when the platform exposes that view.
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
	 * Only the home (up) item is handled here; returning false leaves every other item to the
	 * default handling.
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
