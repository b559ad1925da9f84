/*
 * Stores the application instance in a static field at startup and offers static getters for
 * values kept in the default shared preferences, such as profile and user ids, email, codes and
 * consent flags. The preference getters wrap their work in try blocks, so any exception yields a
 * default: 0 for numbers, an empty string for text, false for flags. getLocation reads the last
 * fix from the best enabled location provider.
 */
package com.ralsato.recipes;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;

import com.ralsato.recipes.objects.Category;
import com.ralsato.recipes.utils.StringUtils;

import java.util.List;

public class ApplicationContext extends Application {
	/**
	 * Set once in onCreate; the preference getters depend on it, so calls made before then fail
	 * inside their try blocks and return defaults, while getLocation has no such guard.
	 */
	public static Context context;
	/**
	 * Category list shared across screens; the category click handlers scan it to decide whether a
	 * category has children.
	 */
	public List<Category> categories;

	public void onCreate() {
		super.onCreate();
		context = this;
	}

	public static int profileId() {
		int profileId = 0;
		try {
			SharedPreferences pref = PreferenceManager
					.getDefaultSharedPreferences(context);
			profileId = pref.getInt("ProfileId", 0);
		} catch (Exception ex) {
		}
		return profileId;
	}

	public static String emailAddress() {
		String email = "";
		try {
			SharedPreferences pref = PreferenceManager
					.getDefaultSharedPreferences(context);
			email = pref.getString("EmailAddress", "");
		} catch (Exception ex) {
		}
		return email;
	}

	public static String securityCode() {
		String sc = "";
		try {
			SharedPreferences pref = PreferenceManager
					.getDefaultSharedPreferences(context);
			sc = pref.getString("SecurityCode", "");
		} catch (Exception ex) {
		}
		return sc;
	}

	public static String uniqueDeviceId() {
		String uniqueDeviceId = "";
		try {
			SharedPreferences pref = PreferenceManager
					.getDefaultSharedPreferences(context);
			// On the first call the StringUtils check finds no stored id, so a new one is
			// generated and committed at once; later calls and restarts then read the same value.
			if (StringUtils.IsNullOrBlank(pref.getString("UniqueDeviceId", ""))) {
				SharedPreferences.Editor editor = pref.edit();
				editor.putString("UniqueDeviceId",
						"android_" + StringUtils.Random(3) + "@recipes-app.example");
				editor.commit();
			}
			// The value is read back after any write, so both branches return what is stored.
			uniqueDeviceId = pref.getString("UniqueDeviceId", "");
		} catch (Exception ex) {
		}
		return uniqueDeviceId;
	}

	public static int userId() {
		int userId = 0;
		try {
			SharedPreferences pref = PreferenceManager
					.getDefaultSharedPreferences(context);
			userId = pref.getInt("UserIdNumber", 0);
		} catch (Exception ex) {
		}
		return userId;
	}

	public static String registrationId() {
		String s = "";
		try {
			SharedPreferences pref = PreferenceManager
					.getDefaultSharedPreferences(context);
			s = pref.getString("RegistrationId", "");
		} catch (Exception ex) {
		}
		return s;
	}

	public static boolean healthRemedyDisclaimerOk() {
		boolean s = false;
		try {
			SharedPreferences pref = PreferenceManager
					.getDefaultSharedPreferences(context);
			// Flags are stored as strings; only Yes, in any letter case, counts as true, and a
			// missing key falls back to No, giving false.
			s = pref.getString("healthRemedyDisclaimerOk", "No")
					.equalsIgnoreCase("Yes");
		} catch (Exception ex) {
		}
		return s;
	}

	public static boolean cookingQuestionPublicAnswerOk() {
		boolean s = false;
		try {
			SharedPreferences pref = PreferenceManager
					.getDefaultSharedPreferences(context);
			s = pref.getString("cookingQuestionPublicAnswerOk", "No")
					.equalsIgnoreCase("Yes");
		} catch (Exception ex) {
		}
		return s;
	}

	public static boolean purchased() {
		boolean purchased = false;
		try {
			SharedPreferences pref = PreferenceManager
					.getDefaultSharedPreferences(context);
			// Same string pattern: only true, in any letter case, gives true, and a missing key
			// gives false.
			purchased = pref.getString("purchased", "false").equalsIgnoreCase(
					"true");
		} catch (Exception ex) {
		}
		return purchased;
	}
	
	private static Location location = null;
	
	/**
	 * Returns the cached location when there is one; otherwise it asks the best enabled provider
	 * for its last known fix, which may be null, as it is when no provider is enabled. Nothing
	 * here stores that result in the cache.
	 */
	public static Location getLocation() {
		Location l = null; 
		
		if (location != null) {
			l = location;
		} else {
		    LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);	
		    Criteria criteria = new Criteria();
		    // Coarse accuracy and low power keep the request light; altitude and bearing are not
		    // needed for a position.
		    criteria.setAccuracy(Criteria.ACCURACY_COARSE);
		    criteria.setAltitudeRequired(false);
		    criteria.setBearingRequired(false);
		    criteria.setCostAllowed(true);
		    criteria.setPowerRequirement(Criteria.POWER_LOW);
		    String provider = locationManager.getBestProvider(criteria, true);
		    if (provider != null)
		    	l = locationManager.getLastKnownLocation(provider);
		}
		
	    return l;
	}
}
