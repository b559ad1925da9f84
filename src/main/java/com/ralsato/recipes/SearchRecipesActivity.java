/*
 * Runs a recipe search for the keyword and video flag taken from its arguments and shows the
 * results. onCreateView builds the same four-way segmented bar as SearchActivity. When online, it
 * shows a progress dialog and starts RecipesListTask on whichever of the list or grid the layout
 * contains, trying the list first. Back returns to the search form through Model.goSearchRecipes.
 */
package com.ralsato.recipes;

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

public class SearchRecipesActivity extends BaseFragment {
	ProgressDialog progressDialog;
	GridView gridView;
	ListView listView;
	/**
	 * Replaced by the "SEARCH_TEXT" argument whenever arguments exist; Bundle.getString gives null
	 * if that key is missing.
	 */
	String keyword = "";
	boolean isVideos = true;


	public static SearchRecipesActivity newInstance() {
		SearchRecipesActivity fragment = new SearchRecipesActivity();
		return fragment;
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.recipeslist, null);
		Bundle bndl =getArguments();
		if(bndl != null){
			keyword = bndl.getString("SEARCH_TEXT");
			isVideos =bndl.getBoolean("SEARCH_VIDEO"); 
		}
		final Resources res = getResources();
		SegmentedButton buttons = (SegmentedButton) v
				.findViewById(R.id.segmented);
		buttons.clearButtons();
		buttons.addButtons(res.getString(R.string.search), res.getString(R.string.categories), res.getString(R.string.popular), res.getString(R.string.latest));
		buttons.setPushedButtonIndex(0);
		buttons.setOnClickListener(new SegmentedButton.OnClickListenerSegmentedButton() {
			@Override
			public void onClick(int index) {
				if (index == 2) {
					Model.goPopularRecipes(getActivity(), true, false);
				} else if (index == 3) {
					Model.goLatestRecipes(getActivity(), true, false);
				} else if (index == 1) {
					Model.goCategories(getActivity(), true, false);
				} else if (index == 0) {
					Model.goSearchRecipes(getActivity(), true, false);
				}
			}
		});

		listView = (ListView) v.findViewById(R.id.regList);
		gridView = (GridView) v.findViewById(R.id.gridRecipes);
		if (DeviceUtils.isOnline(getActivity())) {

			progressDialog = ProgressDialog.show(getActivity(), "", res.getString(R.string.searching_recipes), true);
			// The task gets the same arguments for the list and the grid, differing only in the
			// view it fills.
			if (listView != null) {
				new RecipesListTask(getActivity(), progressDialog, listView, 6,
						0, keyword, 0, 0, 0, isVideos).execute();
			} else if (gridView != null) {
				new RecipesListTask(getActivity(), progressDialog, gridView, 6,
						0, keyword, 0, 0, 0, isVideos).execute();
			}
		} else {
			// When offline, a toast is shown and no search task starts, so the views stay empty.
			Toast.makeText(getActivity().getApplicationContext(),getResources().getString(R.string.network_error),
					Toast.LENGTH_SHORT).show();
		}
		return v;

	}

	
	@Override
	public void onBackPressed() {
		Model.goSearchRecipes(getActivity(), true, false);
	}

	@Override
	public boolean shouldPassBackButton() {
		return true;
	}
}
