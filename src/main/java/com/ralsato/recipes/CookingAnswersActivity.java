/*
 * Fragment where the user asks cooking questions and sees answers. When its view is created, it
 * reads a unique id from its arguments and runs CookingAnswersListTask to fill the list and hint
 * table. The go button and the Enter key both call askQuestion, which posts the question with
 * AddCookingQuestionTask, reloads the list, hides the keyboard and clears the field.
 */
package com.ralsato.recipes;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;

import com.ralsato.recipes.classes.BaseFragment;
import com.ralsato.recipes.tasks.AddCookingQuestionTask;
import com.ralsato.recipes.tasks.CookingAnswersListTask;
import com.ralsato.recipes.utils.DeviceUtils;
import com.ralsato.recipes.utils.Model;
import com.ralsato.recipes.utils.StringUtils;

public class CookingAnswersActivity extends BaseFragment implements View.OnKeyListener{
	
	View _view;
	EditText askText;
	boolean searchInProgress = false;
	String uniqueId = "";
	String previousQuestion = "";
	
	/**
	 * The framework re-creates fragments through the no-argument constructor.
	 */
	public CookingAnswersActivity()
	{
	}

	/**
	 * The id is kept in the arguments, so a re-created fragment reads it back.
	 */
	public CookingAnswersActivity(String udid)
	{
		Bundle arg = new Bundle();
		arg.putString("UniqueId", udid);
		setArguments(arg);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.cookinganswer, null);
		// With no arguments, uniqueId stays "".
		if (getArguments() != null)
			uniqueId = getArguments().getString("UniqueId");
		
		_view = v;
		
		askText = (EditText) v.findViewById(R.id.questiontext);
        askText.setOnKeyListener(this);
		
		v.findViewById(R.id.questiongo).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	askQuestion();
            }
        });
		
		v.findViewById(R.id.viewBasicsClick).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	Model.goToCookingBasics(getActivity(), false);
            }
        });
		
		new CookingAnswersListTask(getActivity(),(ListView) v.findViewById(R.id.regList),
				((TableLayout)v.findViewById(R.id.cookingHint))).execute();
		
		return v;
	}
	
    
    
    private void askQuestion(){
    	// Sends only non-blank text that differs from the previous question. Typing the same
    	// question twice in a row sends it once.
    	if(!searchInProgress && StringUtils.IsNotNullOrBlank(((EditText)_view.findViewById(R.id.questiontext)).getText().toString()) &&
				!previousQuestion.equals(((EditText)_view.findViewById(R.id.questiontext)).getText().toString()))
    	{
    		searchInProgress = true;
    		// The task gets a one-element Float array whose only element is null.
    		new AddCookingQuestionTask(getActivity(),((EditText)_view.findViewById(R.id.questiontext)).getText().toString(), uniqueId).execute(new Float[1]);
			// The text is saved before the field is cleared, so the duplicate check compares
			// against what was actually sent.
			previousQuestion = ((EditText)_view.findViewById(R.id.questiontext)).getText().toString();
			DeviceUtils.hideKeyboard(getActivity());
	       	new CookingAnswersListTask(getActivity(),(ListView) _view.findViewById(R.id.regList),
	       			((TableLayout)_view.findViewById(R.id.cookingHint))).execute();
			searchInProgress = false;
			((EditText)_view.findViewById(R.id.questiontext)).setText("");
    	}
    }

    @Override
    public void onResume() {
        super.onStart();
        searchInProgress = false;
    }

	@Override
	public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
		// Any Enter event triggers askQuestion. After the first one clears the field, a following
		// Enter finds blank text and does nothing. Returning true consumes Enter, and other keys
		// pass through.
		switch(keyEvent.getKeyCode())
        {
            case(KeyEvent.KEYCODE_ENTER):
            	askQuestion();
                return true;
            default:
                return false;
        }
	}
}
