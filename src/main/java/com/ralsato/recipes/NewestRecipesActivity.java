/*
 * Shows the latest recipes under a four-tab segmented bar where the last tab, latest, is pushed.
 * The other tabs open the search, categories and popular screens through Model. reloadContent
 * starts a RecipesListTask in mode 5 on the list or grid found in the layout; onCreateView calls
 * it once with a progress dialog. Back exits the app through MainActivity.
 */
package com.ralsato.recipes;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;

import com.ralsato.recipes.classes.BaseFragment;
import com.ralsato.recipes.tasks.RecipesListTask;
import com.ralsato.recipes.utils.DeviceUtils;
import com.ralsato.recipes.utils.Model;
import com.ralsato.recipes.utils.SegmentedButton;

public class NewestRecipesActivity extends BaseFragment{
	
	GridView gridView;
	ListView listView;
	
	ProgressDialog progressDialog;
	
	public NewestRecipesActivity()
	{
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
				
		View v = inflater.inflate(R.layout.recipeslist, null);
		Resources res = getResources();	
		
		SegmentedButton buttons = ((SegmentedButton)v.findViewById(R.id.segmented));
		buttons.clearButtons();
		// Tab order is search, categories, popular, latest, so index 3 pushed marks this screen.
		buttons.addButtons(res.getString(R.string.search),res.getString(R.string.categories),res.getString(R.string.popular),res.getString(R.string.latest));
		buttons.setPushedButtonIndex(3);
		buttons.setOnClickListener(new SegmentedButton.OnClickListenerSegmentedButton()
		{
			@Override
			public void onClick (int index)
			{
				// Index 3 is this screen and has no branch, so tapping it again does nothing.
				if (index==1)
				{
					Model.goCategories(getActivity(),true,false);
				}
				else if (index==2)
				{
					Model.goPopularRecipes(getActivity(),true,false);
				}
				else if (index==0)
				{
					Model.goSearchRecipes(getActivity(),true,false);
				}
			}
		
		});
		
		
		listView = (ListView) v.findViewById(R.id.regList);
		gridView = (GridView) v.findViewById(R.id.gridRecipes);
		
		
		reloadContent(getActivity(),true );
		
		return v;
	}
	

	
	@Override
	public void reloadContent(Activity context, boolean showProgress)
	{
		
		// The current activity is used instead of the context argument; with no activity attached
		// nothing is loaded.
		Activity currentContext= getActivity();
		// mVisible goes back to false only after a task has been started; offline or without an
		// activity it stays true.
		mVisible = true;
		if (currentContext!=null)
		{	
			
			if (DeviceUtils.isOnline(currentContext))
			{
				// Stays null when showProgress is false, so the task then runs without a dialog.
				ProgressDialog _progressDialog = null;
				if (showProgress)
				{
					progressDialog = ProgressDialog.show(currentContext, "",
							getResources().getString(R.string.loading_recipes), true);
					_progressDialog = progressDialog;
				}
				
				// mode 5: latest recipes
				if (listView!=null)
					new RecipesListTask(currentContext, _progressDialog,listView, 5, 0, null, 0,0,0, false).execute();
				else if (gridView!=null)
					new RecipesListTask(currentContext, _progressDialog,gridView, 5, 0, null, 0,0,0, false).execute();
							
				mVisible = false;
			}
			else
			{
				Toast.makeText(currentContext.getApplicationContext(), getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
				
			}

		}
		
	}
	
	@Override
	public void onBackPressed() {
		// On this screen back exits the app instead of returning to an earlier screen.
		MainActivity.maininstance.onBackPressedExitApp();
	}

	
}
