/*
 * Fragment that lists the recipes of one category, given by the CATEGORY_ID, CATEGORY_NAME and
 * CATEGORY_TYPEID arguments, in the grid or, when the layout has none, in the list. It reuses the
 * categories layout, shows the category name as the title of the view-recipes row, and starts a
 * RecipesListTask behind a loading dialog when the device is online. Back returns to the top
 * categories.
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
import android.widget.TextView;
import android.widget.Toast;

import com.ralsato.recipes.classes.BaseFragment;
import com.ralsato.recipes.tasks.RecipesListTask;
import com.ralsato.recipes.utils.DeviceUtils;
import com.ralsato.recipes.utils.Model;
import com.ralsato.recipes.utils.SegmentedButton;

public class CategoryRecipesActivity extends BaseFragment {
	
	GridView gridView;
	ProgressDialog progressDialog;
	ListView listView;
	int categoryId, typeId;
	String title;
	
	public static CategoryRecipesActivity newInstance() {
		CategoryRecipesActivity f = new CategoryRecipesActivity();
        return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.categories, null);
		
		Bundle bundle = this.getArguments();
			
		if (bundle != null) {
			categoryId = bundle.getInt("CATEGORY_ID");
			title = bundle.getString("CATEGORY_NAME");
			// Missing ints read as 0, and a missing name is null, which setText shows as empty.
			typeId = bundle.getInt("CATEGORY_TYPEID");
		}

        final Resources res = getResources();
        
		SegmentedButton buttons = (SegmentedButton) v.findViewById(R.id.segmented);
	    buttons.clearButtons();
	    buttons.addButtons(res.getString(R.string.search), res.getString(R.string.categories), res.getString(R.string.popular), res.getString(R.string.latest));
	    // Index 1, Categories, shows as pressed; tapping it does nothing because no branch handles
	    // 1.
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
		
		v.findViewById(R.id.viewRecipes).setVisibility(View.VISIBLE);
		// INVISIBLE keeps the chevron's space so the row layout does not shift.
		v.findViewById(R.id.restaurantDetailsActivityMenuChevron).setVisibility(View.INVISIBLE);
        TextView tv = ((TextView)v.findViewById(R.id.viewreceipietitle));
         tv.setText(title);

        listView = (ListView) v.findViewById(R.id.regList);
        gridView = (GridView) v.findViewById(R.id.gridRecipes);
        
		if (gridView != null) {
			gridView.setVisibility(View.VISIBLE);
			// The list is hidden only when a grid exists, and it must be present in that case.
			listView.setVisibility(View.GONE);
		}
		
	    
	    if (DeviceUtils.isOnline(getActivity())) {
		    // The dialog is handed to the task, which receives it as a constructor argument.
		    progressDialog = ProgressDialog.show(getActivity(), "", res.getString(R.string.loading_recipes), true);
		    
	        if (gridView != null) {
	        	// Only the view differs between the two branches; type id and category id come
	        	// from the arguments and the remaining arguments are fixed.
	        	new RecipesListTask(getActivity(), progressDialog, gridView, typeId, categoryId, null, 0, 0, 0, false).execute();						        	
	        } else if (listView != null) {
	        	new RecipesListTask(getActivity(), progressDialog, listView, typeId, categoryId, null, 0, 0, 0, false).execute();
	        }
		} else {
			// When offline, only a toast appears and nothing loads.
			Toast.makeText(getActivity().getApplicationContext(), res.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
		}
	    
	    return v;
	}
	    
    @Override
    public void onBackPressed() {
    	Model.goCategories(getActivity(), true, true);
    }	    	  
    
    @Override
    public boolean shouldPassBackButton() {
    	// Always true, so Back is handed to this fragment, which returns to the categories.
    	return true;
    }	    	  
}
