/*
 * Base for the app's fragments. It gives subclasses hooks for the back button and for reloading
 * content, plus helpers that read extras from the host activity's intent. Those helpers call
 * getActivity(), so they work only while the fragment is attached.
 */
package com.ralsato.recipes.classes;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
	
	/**
	 * Written only through setVisibleStatus, and left for subclasses to read.
	 */
	protected boolean mVisible;
	
	//when user presses the hardware back button
	//subclasses can override this
    public boolean shouldPassBackButton() {
    	
        return false;
    }
    
    public void onBackPressed() {
    	
    }
	
	public int getIntIntentValue(String key) {
		// Returns 0 when the key is absent.
		return this.getActivity().getIntent().getIntExtra(key, 0);
	}
	
	public String getStringIntentValue(String key) {
		Intent intent = this.getActivity().getIntent(); 
		return intent.getStringExtra(key);
	}
	
	/**
	 * Goes through the host activity, so it must not be called before the fragment is attached.
	 */
	public boolean hasIntentValue(String key) {
		
		Activity activity = this.getActivity();
		
		Intent intent = activity.getIntent(); 

		return intent.hasExtra(key);
	}
	
	public void reloadContent(Activity parent, boolean manuallySelected) {
		
	}
	
	public void setVisibleStatus(boolean visible) {
		mVisible = visible;
	}
}
