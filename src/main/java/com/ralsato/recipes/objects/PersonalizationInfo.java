/*
 * Gathers three optional lists from one JSON object: PersonalizationStep items from Steps,
 * UserProfile items from Profiles and UserProfilePreferences items from ProfilePreferences. Each
 * list is parsed on its own. A list stays null when its key is missing or JSON null, and becomes
 * empty but non-null when the array has no elements, so callers must tell the two cases apart.
 */
package com.ralsato.recipes.objects;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalizationInfo {

	public void setSteps(ArrayList<PersonalizationStep> steps) {
		this.steps = steps;
	}

	public ArrayList<PersonalizationStep> getSteps() {
		return steps;
	}

	private ArrayList<PersonalizationStep> steps;
	
	public void setProfiles(ArrayList<UserProfile> profiles) {
		this.profiles = profiles;
	}

	public ArrayList<UserProfile> getProfiles() {
		return profiles;
	}

	private ArrayList<UserProfile> profiles;
	
	public void setProfilePreferences(
			ArrayList<UserProfilePreferences> profilePreferences) {
		this.profilePreferences = profilePreferences;
	}

	public ArrayList<UserProfilePreferences> getProfilePreferences() {
		return profilePreferences; 
	}

	private ArrayList<UserProfilePreferences> profilePreferences;
	
	/**
	 * Each array is read only when its key is non-null, and each element is built by its own
	 * class's JSON constructor.
	 */
	public PersonalizationInfo (JSONObject object) throws JSONException, ParseException {
		
		if(!object.isNull("Steps")) {
			steps = new ArrayList<PersonalizationStep>();
			
			JSONArray stepsArray = object.getJSONArray("Steps");
	    	
	    	// The length check only skips a loop that would not run; an empty array still leaves
	    	// the freshly created list empty, not null.
	    	if(stepsArray.length() > 0)
	    		for (int i = 0; i < stepsArray.length(); i++) {			
	    			
	    			// Each element is cast to JSONObject, so an element of another kind throws
	    			// ClassCastException. Any exception from an element constructor ends the whole
	    			// parse.
	    			PersonalizationStep step = new PersonalizationStep((JSONObject)stepsArray.get(i));
	    			steps.add(step);	    		
	    		} 
		}
		
		if(!object.isNull("Profiles")) {
			profiles = new ArrayList<UserProfile>();
			
			JSONArray profilesArray = object.getJSONArray("Profiles");
	    	
	    	if(profilesArray.length() > 0)
	    		for (int i = 0; i < profilesArray.length(); i++) {			
	    			
	    			// Same element rule as Steps: cast to JSONObject, then parsed by UserProfile.
	    			UserProfile profile = new UserProfile((JSONObject)profilesArray.get(i));
	    			profiles.add(profile);	    		
	    		} 
		} 
		
		if(!object.isNull("ProfilePreferences")) {
			profilePreferences = new ArrayList<UserProfilePreferences>();
			
			JSONArray preferencesArray = object.getJSONArray("ProfilePreferences");
	    	
	    	if(preferencesArray.length() > 0)
	    		for (int i = 0; i < preferencesArray.length(); i++) {			
	    			
	    			// Same element rule again, this time parsed by UserProfilePreferences.
	    			UserProfilePreferences preference = new UserProfilePreferences((JSONObject)preferencesArray.get(i));
	    			profilePreferences.add(preference);	    		
	    		} 
		} 
	}
	
}
