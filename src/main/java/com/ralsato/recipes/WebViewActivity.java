package com.ralsato.recipes;

import android.app.ActionBar;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Shows the page named by the "Url" extra inside the app. Links followed on the page stay in
 * this view.
 */
public class WebViewActivity extends Activity {

	ActionBar actionBar = null;
	WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Built in code and set as the whole content, so this screen has no layout file.
		webView = new WebView(this);
		setContentView(webView);

		enableActionBar();
		// The fixed web_title replaces the activity label, whatever page is loaded.
		setTitle(getResources().getString(R.string.web_title));

		// Without a WebViewClient, followed links would leave for an outside browser; the default
		// client keeps them here.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("Url"));
	}

	private void enableActionBar() {
		actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.navigationbar));

		// findViewById may give null for the home icon, in which case no padding is set.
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
