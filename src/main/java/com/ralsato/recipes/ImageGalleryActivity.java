/*
 * Shows a swipeable gallery of images passed in the launching Intent's "images" extra, with an
 * optional description text under it. Tapping an image shows that image's comment in a toast when
 * the comment is not blank.
 */
package com.ralsato.recipes;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsato.recipes.classes.BaseActivity;
import com.ralsato.recipes.classes.ImageUrlsParcelable;
import com.ralsato.recipes.objects.ImageUrl;
import com.ralsato.recipes.utils.StringUtils;

public class ImageGalleryActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private ImageUrlsParcelable images;
	private ImageGalleryAdapter imageAdapter;
	private Gallery gallery;
	private String title;
	private String description;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imagegallery);

		gallery = (Gallery) findViewById(R.id.gallery);

		Bundle extras = getIntent().getExtras();
		this.title = getIntent().getStringExtra("Title");
		// The description view is filled only when the extra is present; otherwise it keeps its
		// layout default.
		if (getIntent().hasExtra("Description")) {
			this.description = getIntent().getStringExtra("Description");

			TextView lblDescription = (TextView) findViewById(R.id.description);
			lblDescription.setText(this.description);
		}

		if (extras != null) {
			// images stays null when the Intent has no extras at all.
			images = (ImageUrlsParcelable) extras.getParcelable("images");
		}

		imageAdapter = new ImageGalleryAdapter(this, this, images);
		gallery.setAdapter(imageAdapter);

		gallery.setOnItemClickListener(this);
	}

	/**
	 * pos indexes the same ImageUrlsParcelable the adapter displays, so each tap maps to the image
	 * shown at that position.
	 */
	public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
		ImageUrl currentImage = images.get(pos);

		if (StringUtils.IsNotNullOrBlank(currentImage.getComment())) {
			Toast.makeText(getApplicationContext(),
					currentImage.getComment() + " ", Toast.LENGTH_SHORT).show();
		}
	}
}
