/*
 * Shared base for the app's screens. onCreate hides the window title and stores the activity in
 * the static ApplicationContext.context, and onStart shows a toast whenever DeviceUtils reports no
 * connection. The options menu adds three items with ids 0, 1 and 2, and onOptionsItemSelected
 * maps those same ids to the About and Settings screens, so the two methods must be changed
 * together. The intent helpers read extras from the intent that started the activity.
 */
package com.ralsato.recipes.classes;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsato.recipes.AboutUsActivity;
import com.ralsato.recipes.ApplicationContext;
import com.ralsato.recipes.R;
import com.ralsato.recipes.SettingsActivity;
import com.ralsato.recipes.utils.DeviceUtils;
import com.ralsato.recipes.utils.Model;

public class BaseActivity extends Activity {
	 
	/**
	 * Returns 0 when the key is absent, so a stored 0 and a missing extra cannot be told apart.
	 */
	public int getIntIntentValue(String key) {
		return this.getIntent().getIntExtra(key, 0);
	}
	
	/**
	 * Returns null when the key is absent.
	 */
	public String getStringIntentValue(String key) {
		Intent intent = this.getIntent(); 
		return intent.getStringExtra(key);
	}
	
	/**
	 * The cast holds only while the app's Application object is an ApplicationContext; any other
	 * class makes it throw ClassCastException.
	 */
	public ApplicationContext Context() {
		return ((ApplicationContext)this.getApplicationContext());
	}
		
	@Override
    public void onCreate(Bundle savedInstanceState) {
		
        super.onCreate(savedInstanceState);
        // Window features must be requested before any content view is set, so subclasses must
        // call super.onCreate before their own setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // Static and overwritten by every activity that is created, so it always points to the one
        // created most recently.
        ApplicationContext.context = this;
    }  
	
	@SuppressWarnings("unused")
	@SuppressLint("NewApi")
	private void enableActionBar () {
		getActionBar().setDisplayHomeAsUpEnabled(true);
		  
		ImageView ABIcon = (ImageView)findViewById(android.R.id.home);
		if (ABIcon != null)
			ABIcon.setPadding(7,0,7,0);
		
		Drawable ABDrawable = getResources().getDrawable(R.drawable.navigationbar);  
		getActionBar().setBackgroundDrawable(ABDrawable);
		
		int titleId = Resources.getSystem().getIdentifier("action_bar_title", "id",  "android");
		 
		if (titleId > 0) {
			// Use this in case you want to change the title
			TextView title = (TextView)findViewById(titleId);
			if (title != null) {
			 	title.setTextColor(Color.WHITE);
				title.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
			}
		} 
	}
	
	
	@Override
    public boolean onSearchRequested() {
		
		// Hands search off to Model.goSearchRecipes and returns false to report that no default
		// search UI was started here.
		Model.goSearchRecipes(this, true, true);
		return false;
    }
	
	@Override
    public void onStart() {
		super.onStart();
		
		// warn the user when there is no network connection
		if(!DeviceUtils.isOnline(this)){
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
	    super.onCreateOptionsMenu(menu);       
	    
	    // The ids 0, 1 and 2 given here are the cases switched on in onOptionsItemSelected.
	    menu.add(0, 0, 0, "About").setIcon(android.R.drawable.ic_menu_help); 
	    menu.add(0, 1, 0, "Settings").setIcon(android.R.drawable.ic_menu_preferences);
	    menu.add(0, 2, 0, "Upgrade").setIcon(android.R.drawable.ic_menu_view);
	    
	    // getItem works by position, so index 2 is the third item, "Upgrade", only while no item
	    // is added ahead of these three.
	    if(ApplicationContext.purchased())
	    	menu.getItem(2).setVisible(false);
	    
	    return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		Intent intent = null;
	    boolean result = true;
	    
	    // The ids match those assigned in onCreateOptionsMenu.
	    switch (item.getItemId()) {

	    	case 0:
	    		
	    		intent = new Intent(this, AboutUsActivity.class);
	    		startActivity(intent);
	    		break;
	    		
	        case 1: 
	        	
	        	intent = new Intent(this, SettingsActivity.class);
	    		startActivity(intent);
	    		break;
	    		
	        case 2:
	        	
	        	// Upgrade opens the same SettingsActivity as item 1, but passes the extra
	        	// "Upgrade" as the string "true", not a boolean, so the receiver must read it as a
	        	// string.
	        	Intent fbUpgrade = new Intent(this, SettingsActivity.class);
	        	fbUpgrade.putExtra("Upgrade", "true");
	    		startActivity(fbUpgrade);
	        	break;	        
	        default:
	            // Any other id returns false, leaving the item to the framework's normal handling.
	            result = false;
	    }
	    
	    return result;
	}
	
}
