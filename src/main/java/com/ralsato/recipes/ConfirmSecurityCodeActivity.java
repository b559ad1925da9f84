/*
 * Screen where the user enters an emailed security code. The confirm button runs AuthenticateTask
 * with the typed code, and the resend button runs SendSecurityCodeEmail. Each shows a progress
 * dialog and passes it to its task. When launched with the extra "SendCode" set to "true", the
 * code is sent at once. A TextWatcher enables the confirm button only while the field is
 * non-empty.
 */
package com.ralsato.recipes;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsato.recipes.tasks.AuthenticateTask;
import com.ralsato.recipes.tasks.SendSecurityCodeEmail;
import com.ralsato.recipes.utils.Model;

public class ConfirmSecurityCodeActivity extends Activity {

	/**
	 * Holds the most recently shown dialog. Each send or confirm replaces it with the one handed
	 * to the new task.
	 */
	ProgressDialog progressDialog;
	ActionBar actionBar = null;
    private EditText emailSecurityCode;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Resources res = getResources();
        setContentView(R.layout.confirmsecuritycode); 
        
        enableActionBar();
		ensureUi();
		
		Intent intent = getIntent(); 
		
		// The null check comes first, so a missing extra or any value other than "true" skips the
		// automatic send.
		if(intent.getStringExtra("SendCode") != null && intent.getStringExtra("SendCode").equals("true"))
		{
			// Email the security code in the background
			progressDialog = ProgressDialog.show(this, res.getString(R.string.security_code_sending), res.getString(R.string.security_code_wait), true);
			
			new SendSecurityCodeEmail(this, progressDialog).execute();
			
		}
    }
    
    private void enableActionBar(){
		actionBar = getActionBar();
	    actionBar.setDisplayHomeAsUpEnabled(true);  
	    actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.navigationbar));

	    // The home icon view may not be found, hence the null check.
	    ImageView view = (ImageView)findViewById(android.R.id.home);
	    if(view!=null)
			view.setPadding(7, 0, 7, 0);
		
		// Looks up the platform's action-bar title id by name. A result of 0 means it was not
		// found, and the styling is skipped.
		int titleId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
		if (titleId > 0) {
		    TextView titleTextView = (TextView) findViewById(titleId);
		    if(titleTextView!=null)
		    {
		    	titleTextView.setTextColor(Color.WHITE);
		    	titleTextView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);  
		    }
		}
	}
    
    
    
    private void ensureUi(){
    	
    	final Resources res = getResources();
    	
    	final Button button = (Button) findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// The code is read when the button is clicked. emailSecurityCode is assigned later
            	// in this method, but before any click can happen.
            	progressDialog = ProgressDialog.show(ConfirmSecurityCodeActivity.this, "", res.getString(R.string.security_code_wait), true);
            	new AuthenticateTask(ConfirmSecurityCodeActivity.this, 
            			emailSecurityCode.getText().toString(), progressDialog).execute();
            }
        });
        
        ImageButton resendCode = (ImageButton) findViewById(R.id.resendcode);
        resendCode.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	progressDialog = ProgressDialog.show(ConfirmSecurityCodeActivity.this, res.getString(R.string.security_code_sending), res.getString(R.string.security_code_wait), true);
    			new SendSecurityCodeEmail(ConfirmSecurityCodeActivity.this, progressDialog).execute();
            }
        });
        emailSecurityCode = (EditText) findViewById(R.id.emailSecurityCode);
		TextWatcher fieldValidatorTextWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The enabled state only changes on edits, so before the first keystroke the
				// button keeps its state from the layout.
				button.setEnabled(emailEditTextFieldIsValid());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}

			private boolean emailEditTextFieldIsValid(){
				// Any non-empty text counts as valid, even whitespace.
				return !TextUtils.isEmpty(emailSecurityCode.getText());
			}
		};
		emailSecurityCode.addTextChangedListener(fieldValidatorTextWatcher);
    }


	@Override
	public boolean onSearchRequested()
	{
		// The hardware search key opens the recipe search screen instead.
		Model.goSearchRecipes(this, true, true);
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
