/*
 * Fragment that shows one level of categories in a grid, or in a list when the layout has no grid,
 * and lets the user drill down. Its arguments give the parent category id, name and type;
 * reloadContent starts a CategoriesTask with that id to fill whichever view is used. Tapping a
 * category scans the application's shared category list for any entry whose parent id matches: if
 * one exists subcategories open, otherwise that category's recipes. The segmented bar switches to
 * search, popular or latest, and Back on a subcategory level returns to the top categories.
 */
package com.ralsato.recipes;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;

import com.ralsato.recipes.classes.BaseFragment;
import com.ralsato.recipes.objects.Category;
import com.ralsato.recipes.tasks.CategoriesTask;
import com.ralsato.recipes.utils.DeviceUtils;
import com.ralsato.recipes.utils.Model;
import com.ralsato.recipes.utils.SegmentedButton;

import java.util.List;

public class CategoriesActivity extends BaseFragment {
	
	GridView gridView;
	ProgressDialog progressDialog;
	ListView listView;
	boolean hasInnerCategories;
	/**
	 * Parent category id from the arguments; it stays 0 when none are given and is passed
	 * unchanged to the task.
	 */
	private int catId = 0;
	private String name = "";
	private int typeId = 0;
	/**
	 * Set only on a named subcategory level, so that a container asking shouldPassBackButton
	 * forwards Back here instead of exiting.
	 */
	boolean _needGoBack = false;

	public static CategoriesActivity newInstance() {
		CategoriesActivity f = new CategoriesActivity();
        return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.categories, null);
		
		Bundle bundle = this.getArguments();
		
		if (bundle != null) {
			// Bundle.getInt gives 0 for a missing key and getString gives null.
			catId = bundle.getInt("CATEGORY_ID");
			name = bundle.getString("CATEGORY_NAME");
			typeId = bundle.getInt("CATEGORY_TYPEID");
		}
		final Resources res = getResources();

		SegmentedButton buttons = (SegmentedButton) v.findViewById(R.id.segmented);
	    buttons.clearButtons();
	    buttons.addButtons(res.getString(R.string.search), res.getString(R.string.categories), res.getString(R.string.popular), res.getString(R.string.latest));
	    // Index 1 is Categories, so that button shows as pressed; tapping it does nothing because
	    // no branch handles 1.
	    buttons.setPushedButtonIndex(1);
	    buttons.setOnClickListener(new SegmentedButton.OnClickListenerSegmentedButton() {       
	          
	          public void onClick(int index) {
	        	  if (index == 2) {
	        		  Model.goPopularRecipes(getActivity(), true, false);
	        	  } else if (index == 3) {
	        		  Model.goLatestRecipes(getActivity(), true, false); 
	        	  } else if (index == 0) {
	        		  Model.goSearchRecipes(getActivity(), true, false);	        		  
	        	  }
	          }
	   });  
	    
	    gridView = (GridView) v.findViewById(R.id.gridRecipes);
		listView = (ListView) v.findViewById(R.id.regList);
		if (gridView != null) {
			gridView.setVisibility(View.VISIBLE);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Category c = (Category) gridView.getItemAtPosition(position);
					List<Category> categories = ((ApplicationContext) getActivity().getApplicationContext()).categories;
					
					// The application's category list must already be filled, since its size is
					// read without a null check; the scan runs over every entry, and one match,
					// such as an entry whose parent is the tapped id 5, is enough to open
					// subcategories.
					boolean hasInnerCategories = false;
								
					for (int i = 0; i < categories.size(); i++) {
						if (categories.get(i).getHierarchyCategoryId() == c.getCategoryId()) {
							hasInnerCategories = true;
						}
					}
					
					if (hasInnerCategories){
						Model.goToSubCategories(getActivity(), c.getCategoryId(), c.getName(), 1, true, true);
					} else {
						Model.goCategoryRecipes(getActivity(), c.getCategoryId(), c.getName(), 1, true, true);
					}
				}
			});
			// When the grid is used, the list is hidden so only one view is shown.
			if (listView != null) {
				listView.setVisibility(View.GONE);
			}
		}
		
		
		// This listener is set without a null check, so the layout must contain regList even when
		// the grid is used.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Category c = (Category) listView.getItemAtPosition(position);
				List<Category> categories = ((ApplicationContext) getActivity().getApplicationContext()).categories;
				boolean hasInnerCategories = false;
							
				for (int i = 0; i < categories.size(); i++) {
					if (categories.get(i).getHierarchyCategoryId() == c.getCategoryId()) {
						hasInnerCategories = true;
					}
				}
				
				if (hasInnerCategories){
					Model.goToSubCategories(getActivity(), c.getCategoryId(), c.getName(), 1, true, true);
				} else {
					Model.goCategoryRecipes(getActivity(), c.getCategoryId(), c.getName(), 1, true, true);
				}
			}
		});
		
	    // When offline, only a toast appears and nothing loads.
	    if (DeviceUtils.isOnline(getActivity())) {
	    	
	    	Log.e(Integer.toString(getIntIntentValue("HierarchyCategoryId")) , Integer.toString(getIntIntentValue("HierarchyCategoryId")), null);
	    	// A null name or exactly Categories marks the top level; any other name is a
	    	// subcategory level, which gets the title, the view-recipes row opening this parent's
	    	// own recipes, and Back handling.
	    	if ((name != null) && (!name.equals("Categories"))) {
	    		_needGoBack = true;
	    	 	v.findViewById(R.id.subCategoriesTitle).setVisibility(View.VISIBLE);
	    	 	v.findViewById(R.id.line1).setVisibility(View.VISIBLE);
	    	    v.findViewById(R.id.viewRecipes).setVisibility(View.VISIBLE);
		    	v.findViewById(R.id.viewRecipesClick).setOnClickListener(new View.OnClickListener(){
		    		  public void onClick(View v){
		    			  Model.goCategoryRecipes(getActivity(), catId, name, typeId, true, true);
		    		  }
		    	});
	    	} else {
	    		v.findViewById(R.id.subCategoriesTitle).setVisibility(View.GONE);
	    		v.findViewById(R.id.line1).setVisibility(View.GONE);
	    		v.findViewById(R.id.viewRecipes).setVisibility(View.GONE);
	    	}
	    	
	    	reloadContent(getActivity(), true);
	    	
		} else {
			Toast.makeText(getActivity().getApplicationContext(), res.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
		}
	    
	    return v;
	}
	
	@Override
	public void reloadContent(Activity context, boolean showLoading) {
		FragmentActivity act = this.getActivity();		
		
		// mVisible is true only while the dialog and task are being set up.
		this.mVisible = true;		
		 
	    ProgressDialog prg = null;
	    if (showLoading) {
	    	// prg stays null when showLoading is false, so the task gets no dialog; the field
	    	// keeps the last dialog that was shown.
	    	prg  = progressDialog = ProgressDialog.show(act, "", this.getResources().getString(R.string.loading_recipes), true); 
	    }
	    
	    // The grid takes priority; the list is filled only when the layout has no grid.
	    if (gridView != null) {
	    	new CategoriesTask(act, prg, gridView, catId).execute();
	    } else {
	    	new CategoriesTask(act, prg, listView, catId).execute();
	    }
	    
	    this.mVisible = false;
	    
	}	

	  @Override
	  public boolean shouldPassBackButton() {
		return _needGoBack;
	  }
	  
	  @Override
	  public void onBackPressed() {
		// Back always leads to the top category screen.
		Model.goCategories(getActivity(), true, true);
	  }
}
