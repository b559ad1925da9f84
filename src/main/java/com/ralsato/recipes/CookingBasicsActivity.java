/*
 * Lists cooking basics and lets the user search them. On creation it shows a loading dialog and
 * runs CookingBasicsListTask with an empty keyword. The search button or Enter runs the task again
 * with the typed keyword, hides the keyboard and clears the field. Each run is given the progress
 * dialog shown for it.
 */
package com.ralsato.recipes;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsato.recipes.tasks.CookingBasicsListTask;
import com.ralsato.recipes.utils.DeviceUtils;
import com.ralsato.recipes.utils.StringUtils;

public class CookingBasicsActivity extends Activity implements View.OnKeyListener{ 
	
	ProgressDialog progressDialog;
	EditText askText;
	ActionBar actionBar = null;
	String uniqueId = "";
	String previousQuestion = "";
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cookingbasic);
        
        enableActionBar();
        
        askText = (EditText) findViewById(R.id.questiontext); 
        askText.setOnKeyListener(this);
        
        findViewById(R.id.search_go_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	search();
            }
        });
        
        // This dialog is handed to the list task below.
        progressDialog = ProgressDialog.show(this, "", getResources().getText(R.string.loading), true);
        
		// The empty keyword makes this first load unfiltered by search text.
		new CookingBasicsListTask(this, (ListView) findViewById(R.id.regList),"", progressDialog).execute();
    }
    
    private void enableActionBar(){
		actionBar = getActionBar();
	    actionBar.setDisplayHomeAsUpEnabled(true);  
	    actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.navigationbar));

	    ImageView view = (ImageView)findViewById(android.R.id.home);
		if (view != null)
			view.setPadding(7, 0, 7, 0);
		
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
    
    private void search(){
    	Resources res = getResources();
		
		String keyword = ((EditText)findViewById(R.id.questiontext)).getText().toString();
				
		// Blank input does nothing: no dialog and no task.
		if(StringUtils.IsNotNullOrBlank(keyword))
		{
			progressDialog = ProgressDialog.show(this, "", res.getString(R.string.question_searching_basics), true);
			DeviceUtils.hideKeyboard(this);
			new CookingBasicsListTask(this, (ListView) findViewById(R.id.regList),keyword, progressDialog).execute();
			((EditText)findViewById(R.id.questiontext)).setText("");
		}
    }

    @Override
    public void onResume() {
        super.onStart();
    }

	@Override
	public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
		// Both Enter events reach search. The first clears the field, so the second finds blank
		// text and is ignored.
		switch(keyEvent.getKeyCode())
        {
            case(KeyEvent.KEYCODE_ENTER):
            	search();
                return true;
            default:
                return false;
        }
	}
 }
