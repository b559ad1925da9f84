/*
 * Shows the popular-recipes list under a four-way segmented control whose third segment is preset
 * as pushed. Presses on the other segments go to the matching screens, and the list itself is
 * filled by a RecipesListTask that reloadContent starts.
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

public class PopularRecipesActivity extends BaseFragment {
	ProgressDialog progressDialog;
	ListView listView;
	GridView gridView;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
		View v = inflater.inflate(R.layout.recipeslist, null);
		Resources res = getResources();
		
		SegmentedButton buttons = (SegmentedButton) v.findViewById(R.id.segmented);
		buttons.clearButtons();
		buttons.addButtons(res.getString(R.string.search), res.getString(R.string.categories), res.getString(R.string.popular), res.getString(R.string.latest));
		// Index 2 is this screen's own segment, so the click handler below gives it no branch and
		// pressing it does nothing.
		buttons.setPushedButtonIndex(2);
		
		buttons.setOnClickListener(new SegmentedButton.OnClickListenerSegmentedButton() {
			public void onClick(int index) {
				if (index == 1) {
					Model.goCategories(getActivity(), true, false);
				}
				else if (index == 3) {
					Model.goLatestRecipes(getActivity(), true, false);
				}
				else if (index == 0) {
					Model.goSearchRecipes(getActivity(), true, false);
				}
			}
		});
		// The layout supplies a list or a grid; reloadContent fills the list when it exists and
		// uses the grid only otherwise.
		listView = (ListView) v.findViewById(R.id.regList);
		gridView = (GridView) v.findViewById(R.id.gridRecipes);
						
		reloadContent(getActivity(), true);
		
		return v;
	}
	
	/**
	 * The context argument is not read; the method uses getActivity(), and does nothing while the
	 * fragment is detached.
	 */
	public void reloadContent(Activity context, boolean showLoading){
		Activity activity = getActivity();
		// mVisible ends false only when a task was started; it stays true when offline or
		// detached.
		mVisible = true;
		if (activity != null) {
			if (DeviceUtils.isOnline(activity)) {
				// With showLoading false, the task gets a null dialog and runs with no loading
				// indicator.
				ProgressDialog prg = null;
				if(showLoading){
					progressDialog = ProgressDialog.show(activity, "", getResources().getString(R.string.loading_recipes), true);
					prg = progressDialog;
				}
				if(listView != null){
					new RecipesListTask(activity, prg, listView, 4, 0, null, 0, 0, 0, false).execute();
				}
				else if(gridView != null){
					new RecipesListTask(activity, prg, gridView, 4, 0, null, 0, 0, 0, false).execute();
				}
				mVisible = false;
			}
			else{
				Toast.makeText(activity.getApplicationContext(), getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	@Override
	public void onBackPressed()
	{
		// Back on this screen is handed to the main activity's exit handling rather than popping
		// the fragment.
		MainActivity.maininstance.onBackPressedExitApp();
	}
}
