/*
 * Processes each registration reply on the service's worker thread: the id extra is written with
 * commit first, for every reply, and the reply is then logged as a success or as an error
 * depending on whether an error extra is present.
 */
package com.ralsato.recipes;

import android.app.IntentService;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Log;

/**
 * Handles registration replies; the registration_id extra is kept in the RegistrationId preference.
 */
public class C2DMRegistrationIDReceiver extends IntentService {
	private static final String EXTRA_ERROR = "error";
	private static final String EXTRA_REGISTRATION_ID = "registration_id";
	
	public C2DMRegistrationIDReceiver() {
		// The string passed to the superclass only names the worker thread.
		super("errors@recipes-app.example");
	}

	public final void onHandleIntent(Intent intent) {
		PreferenceManager.getDefaultSharedPreferences(this).edit().putString("RegistrationId", intent.getStringExtra(EXTRA_REGISTRATION_ID)).commit();
	
        String error = intent.getStringExtra(EXTRA_ERROR);
        if (error == null) {
          Log.e("C2DM", "RegistrationId " + intent.getStringExtra(EXTRA_REGISTRATION_ID));  		
        } else {
          Log.e("C2DM", "Registration error " + error);  		
        }
	}
}
