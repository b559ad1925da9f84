/*
 * Shows the about screen with two actions: a share button that sends a plain-text invitation
 * through a chooser, and a feedback button that opens a chooser for an email with a fixed
 * recipient and subject. onCreate must set the layout before enableActionBar and the findViewById
 * calls run, because they look up views inside it. The action bar's home button is enabled for up
 * navigation, and onOptionsItemSelected closes the screen when it is tapped.
 */
package com.ralsato.recipes;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AboutUsActivity extends Activity {
	ActionBar actionBar = null;
		
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState) ;     
       
        setContentView(R.layout.aboutus);
        
        enableActionBar();

        final Resources res = getResources();
        
        RelativeLayout btnShare = (RelativeLayout)findViewById(R.id.recipeDetailsActivityShare);                    
    	  btnShare.setOnClickListener(new View.OnClickListener(){
    		  public void onClick(View v){
  				Intent intent = new Intent(Intent.ACTION_SEND);
  				intent.setType("text/plain");        	
  				// The about_check_out format string is filled, in order, with the app name and the
  				// market URL; Html.fromHtml then turns its markup into styled text before it goes
  				// into EXTRA_TEXT.
  				intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(String.format(res.getString(R.string.about_check_out), getResources().getString(R.string.app_name), getResources().getString(R.string.market_url))));						
  				// The chooser asks the user to pick a target app every time, titled with the
  				// share_using string.
  				startActivity(Intent.createChooser(intent, res.getString(R.string.share_using)));
  			  }
    		});
    	  
    	  
    	 RelativeLayout btnEmail = (RelativeLayout)findViewById(R.id.recipeDetailsEmail);                    
      	 btnEmail.setOnClickListener(new View.OnClickListener()
         {
      		   @Override
               public void onClick(View v)
               {
      				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
      				emailIntent.setType("plain/text");
      				// EXTRA_EMAIL expects an array of recipients, so the single address is wrapped
      				// in one.
      				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {"feedback@recipes-app.example"});
      				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Sweet'N'Spicy for Android Feedback");
      				startActivity(Intent.createChooser(emailIntent, ""));
               }
         });   
        
    }
	
    private void enableActionBar() {
	    // getActionBar returns null when the theme has no action bar, and the calls below assume
	    // one exists.
	    actionBar = getActionBar();

	    actionBar.setDisplayHomeAsUpEnabled(true);      
	    actionBar.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.navigationbar));
	    
	    // android.R.id.home may not resolve to a view here, so the padding is applied only when it
	    // does.
	    ImageView v= (ImageView)findViewById(android.R.id.home);  
	    if (v != null)
	    	v.setPadding(7, 0, 7, 0);
        
        // The framework's title view id is looked up at run time by name; 0 means it was not
        // found, and the title then keeps its default style.
        int actionBarTitleId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
        if (actionBarTitleId > 0) {
            TextView title = (TextView) findViewById(actionBarTitleId);
            if (title != null) {
                title.setTextColor(Color.WHITE);
                title.setTypeface(Typeface.DEFAULT, Typeface.BOLD); 
            }
        }	    
	  }
    
    /**
     * Home is consumed and returns true; any other item returns false so default menu handling
     * still runs.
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
