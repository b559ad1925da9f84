package com.ralsato.recipes.objects;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Personalization setup data made of steps, profiles and profile preferences.
 */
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
	 * A list stays null when its key is null or absent, but is empty when the array is empty, so
	 * callers must handle both.
	 */
	public PersonalizationInfo (JSONObject object) throws JSONException, ParseException {
		
		if(!object.isNull("Steps")) {
			steps = new ArrayList<PersonalizationStep>();
			
			JSONArray cats = object.getJSONArray("Steps");
	    	
	    	if(cats.length() > 0)
	    		for (int i = 0; i < cats.length(); i++) {			
	    			
	    			// The cast throws ClassCastException if an element is not a JSON object.
	    			PersonalizationStep cat = new PersonalizationStep((JSONObject)cats.get(i));
	    			steps.add(cat);	    		
	    		} 
		}
		
		if(!object.isNull("Profiles")) {
			profiles = new ArrayList<UserProfile>();
			
			JSONArray cats = object.getJSONArray("Profiles");
	    	
	    	if(cats.length() > 0)
	    		for (int i = 0; i < cats.length(); i++) {			
	    			
	    			UserProfile cat = new UserProfile((JSONObject)cats.get(i));
	    			profiles.add(cat);	    		
	    		} 
		} 
		
		if(!object.isNull("ProfilePreferences")) {
			profilePreferences = new ArrayList<UserProfilePreferences>();
			
			JSONArray cats = object.getJSONArray("ProfilePreferences");
	    	
	    	if(cats.length() > 0)
	    		for (int i = 0; i < cats.length(); i++) {			
	    			
	    			UserProfilePreferences cat = new UserProfilePreferences((JSONObject)cats.get(i));
	    			profilePreferences.add(cat);	    		
	    		} 
		} 
	}
	
}
