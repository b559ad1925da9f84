package com.ralsato.recipes;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;

import com.ralsato.recipes.classes.BaseFragment;
import com.ralsato.recipes.tasks.FavoriteRecipesListTask;
import com.ralsato.recipes.utils.DeviceUtils;

/**
 * The signed-in user's favorite recipes, paged in by FavoriteRecipesListTask.
 */
public class FavoriteRecipesActivity extends BaseFragment {
	ProgressDialog progressDialog;
	ListView listView;
	GridView gridView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflated without a parent; the returned view is attached by the fragment framework.
		View v = inflater.inflate(R.layout.recipeslist, null);

		// The shared list layout's tab bar belongs to the recipe tabs, not to favorites.
		v.findViewById(R.id.segmented).setVisibility(View.GONE);

		// findViewById gives null when the layout lacks the view; the checks below use whichever
		// one exists.
		listView = (ListView) v.findViewById(R.id.regList);
		gridView = (GridView) v.findViewById(R.id.gridRecipes);

		Activity activity = getActivity();
		// Offline, no dialog is shown and no task is started, so the list stays empty.
		if (DeviceUtils.isOnline(activity)) {
			progressDialog = ProgressDialog.show(activity, "", getResources().getString(R.string.favorites_loading), true);
			// The list is used when the layout holds both a list and a grid.
			if (listView != null)
				new FavoriteRecipesListTask(activity, progressDialog, listView).execute();
			else if (gridView != null)
				new FavoriteRecipesListTask(activity, progressDialog, gridView).execute();
		} else {
			Toast.makeText(activity.getApplicationContext(), getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
		}

		// Returned at once; the task fills the list or grid later.
		return v;
	}
}
