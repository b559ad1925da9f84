package com.ralsato.recipes;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsato.recipes.tasks.LoginTask;
import com.ralsato.recipes.utils.StringUtils;

/**
 * Sign-in screen: the user gives an email address and LoginTask signs them in. LoginTask reads
 * this screen's "RedirectTo" (and "UniqueId", "Name") extras itself and finishes the screen.
 */
public class SignupActivity extends Activity {

	ProgressDialog progressDialog;
	ActionBar actionBar = null;
	/**
	 * Read on each tap, so the address sent is whatever the field holds at that moment.
	 */
	private EditText emailEditText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signup);

		enableActionBar();

		final Resources res = getResources();

		emailEditText = (EditText) findViewById(R.id.emailEditText);

		Button button = (Button) findViewById(R.id.sign_in_button);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String email = emailEditText.getText().toString().trim();
				// An empty address is not sent.
				if (StringUtils.IsNullOrBlank(email))
					return;

				// The dialog goes to LoginTask, which also finishes the screen; nothing here hides
				// it.
				progressDialog = ProgressDialog.show(SignupActivity.this, "", res.getString(R.string.login_please_wait), true);
				new LoginTask(SignupActivity.this, email, progressDialog).execute();
			}
		});
	}

	/**
	 * Up arrow, bar background, 7 pixels of side padding on the home icon and a white bold title
	 * when that view exists.
	 */
	private void enableActionBar() {
		actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.navigationbar));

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
	 * The home (up) item closes the screen without signing in.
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
