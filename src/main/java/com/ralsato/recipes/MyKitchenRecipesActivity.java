/*
 * Lists the recipes that match up to three ingredient ids chosen on the kitchen screen. The ids
 * are stored in the fragment's arguments by the three-argument constructor and read back in
 * onCreateView, and a missing argument bundle leaves every id at 0. When online, a RecipesListTask
 * in search mode 8 fills whichever of the list or the grid the layout contains. Back leads to the
 * kitchen screen.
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

public class MyKitchenRecipesActivity extends BaseFragment{
	
	GridView gridView;
	ListView listView;
	ProgressDialog progressDialog;
	
	int ingId1;
	int ingId2;
	int ingId3 = 0;
	
	/**
	 * No-argument constructor used when the fragment is built without ingredients, for example on
	 * re-creation; the arguments are then read back in onCreateView.
	 */
	public	MyKitchenRecipesActivity()
	{
	}

	/**
	 * The three ids come from the kitchen screen, where 0 marks an empty slot; they are kept in
	 * the arguments so they survive a re-creation.
	 */
	public	MyKitchenRecipesActivity(int _ingId1, int _ingId2, int _ingId3)
	{	
		Bundle arg = new Bundle();
		arg.putInt("ing1", _ingId1);
		arg.putInt("ing2", _ingId2);
		arg.putInt("ing3", _ingId3);
		setArguments(arg);
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.recipeslist, null);
		Bundle bundle = getArguments();
		// Without arguments the ids keep their value 0, the same value that marks an empty slot on
		// the kitchen screen.
		if (bundle != null) {
			ingId1 = bundle.getInt("ing1");
			ingId2 = bundle.getInt("ing2");
			ingId3 = bundle.getInt("ing3");
		}
		Resources res = getResources();
		
		// The layout holds either a list or a grid; the list is used first and the grid only when
		// the list is missing.
		listView = (ListView) v.findViewById(R.id.regList);
		
		gridView = (GridView) v.findViewById(R.id.gridRecipes);
		
		
		if (!DeviceUtils.isOnline(getActivity()))
		{
			Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
		}
		else
		{
			progressDialog = ProgressDialog.show(getActivity(), "", res.getString(R.string.mykitchen_searching_recipes), true);
			
			// mode 8: recipes matching the selected ingredients
			if (listView!=null)
			new RecipesListTask(getActivity(), progressDialog,listView, 8, 0, null, ingId1,ingId2,ingId3, false).execute();
			else if (gridView!=null)
				new RecipesListTask(getActivity(), progressDialog,gridView, 8, 0, null, ingId1,ingId2,ingId3, false).execute();
		}	
		
		
		return v;
	}
	
	@Override
	public void onBackPressed() {
		
		// Back leads to the kitchen screen rather than whatever screen came before.
		Model.goMyKitchen(getActivity());
	}
	
	@Override
	public boolean shouldPassBackButton() {
		
		return true;
	}

}
