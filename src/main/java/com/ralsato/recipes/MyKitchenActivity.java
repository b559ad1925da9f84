/*
 * Lets the user fill up to three ingredient slots from an auto-complete search box and then open
 * the list of recipes that use them. When the device is online, onCreateView starts a task that
 * loads the ingredient suggestions into the search box. Picking a suggestion stores its id in the
 * first empty slot and loads the slot's picture in the background, and tapping a slot empties it
 * again. The three slot ids, where 0 means empty, are the shared state: every change is followed
 * by disableSubmitIfNeeded, and the submit button passes all three ids on.
 */
package com.ralsato.recipes;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Toast;

import com.ralsato.recipes.classes.BaseFragment;
import com.ralsato.recipes.objects.Ingredient;
import com.ralsato.recipes.tasks.IngredientsListFetchTask;
import com.ralsato.recipes.utils.DeviceUtils;
import com.ralsato.recipes.utils.ImageUtils;

public class MyKitchenActivity extends BaseFragment{
	
	
	/**
	 * Root view kept from onCreateView so setIcons, disableSubmitIfNeeded and the suggestion
	 * listener can find the slot and submit buttons later.
	 */
	View _v;
	ProgressDialog progressDialog;
	IngredientsListFetchTask ingredientsFetchTask;
	AutoCompleteTextView autoTextView;
	/**
	 * Ids of the ingredients in slots 1 to 3, where 0 marks an empty slot; these values are what
	 * enables the submit button and what is sent to the recipe search.
	 */
	int selectedIngredientId1 = 0;
	int selectedIngredientId2 = 0;
	int selectedIngredientId3 = 0;
	

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.mykitchen, null);
		_v= v;
		
		
		
		Resources res = getResources();
		autoTextView = (AutoCompleteTextView)v.findViewById(R.id.AutoSearchText);
		
		// When offline only a toast is shown: no fetch task is started and no progress dialog is
		// opened.
		if (!DeviceUtils.isOnline(getActivity()))
		{
			Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
		}
		else
		{
			progressDialog = ProgressDialog.show(getActivity(), "", res.getString(R.string.mykitchen_loading_ingredientes), true);
			// The task is given the search box and the dialog it should fill and close.
			ingredientsFetchTask = new IngredientsListFetchTask(getActivity(), autoTextView, progressDialog);
			ingredientsFetchTask.execute();		
		}
		
		// Tapping a filled slot empties it: its id goes back to 0, the basket icon and empty-slot
		// label return and the search box is cleared and focused so a new ingredient can be picked
		// into it.
		v.findViewById(R.id.ing1).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
					int size = DeviceUtils.Get3x3ImageSize(getActivity());
					
					autoTextView.requestFocus();
					autoTextView.setText("");
					selectedIngredientId1 = 0;
					disableSubmitIfNeeded();
					((Button)v.findViewById(R.id.ing1)).setCompoundDrawables(null, ImageUtils.CropImage(getActivity(), R.drawable.basket,size,size), null, null);
					((Button)v.findViewById(R.id.ing1)).setText(R.string.mykitchen_slot_empty);
					DeviceUtils.showKeyboard(getActivity());
				}
		});
		v.findViewById(R.id.ing2).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
					int size = DeviceUtils.Get3x3ImageSize(getActivity());
					
					autoTextView.requestFocus();
					autoTextView.setText("");
					selectedIngredientId2 = 0;
					disableSubmitIfNeeded();
					((Button)v.findViewById(R.id.ing2)).setCompoundDrawables(null, ImageUtils.CropImage(getActivity(), R.drawable.basket,size,size), null, null);
					((Button)v.findViewById(R.id.ing2)).setText(R.string.mykitchen_slot_empty);
					DeviceUtils.showKeyboard(getActivity());
				}
		});			
		 v.findViewById(R.id.ing3).setOnClickListener(new View.OnClickListener() {
			 public void onClick(View v) {
					int size = DeviceUtils.Get3x3ImageSize(getActivity());
					
					autoTextView.requestFocus();
					autoTextView.setText("");
					selectedIngredientId3 = 0;
					disableSubmitIfNeeded();
					((Button)v.findViewById(R.id.ing3)).setCompoundDrawables(null, ImageUtils.CropImage(getActivity(), R.drawable.basket,size,size), null, null);
					((Button)v.findViewById(R.id.ing3)).setText(R.string.mykitchen_slot_empty);
					DeviceUtils.showKeyboard(getActivity());
				}
		 });
				
		// Tapping the search box clears any earlier query or picked name so a new search starts
		// from nothing.
		autoTextView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					autoTextView.setText("");
					}
		});
		
		
		((Button)v.findViewById(R.id.button)).setOnClickListener(new View.OnClickListener() {
 			    public void onClick(View v) {					

 			    	// Inside MainActivity the results screen replaces the current content and gets
 			    	// the ids through its constructor; otherwise it is started with the extras
 			    	// "ing1" to "ing3", the same keys the results screen reads from its arguments.
 			    	if (getActivity() instanceof MainActivity)
		    		{
		    			MainActivity mainActivity = (MainActivity)getActivity();
						mainActivity.switchContent(new MyKitchenRecipesActivity(selectedIngredientId1, selectedIngredientId2, selectedIngredientId3));
		    		}
		    		else
		    		{
		    			Intent i = new Intent(getActivity(), MyKitchenRecipesActivity.class);
		    			
						i.putExtra("ing1", selectedIngredientId1);
						i.putExtra("ing2", selectedIngredientId2);
						i.putExtra("ing3", selectedIngredientId3);
						
						startActivity(i);
		    		}

 			    }
 	    });
		
		
		
		setIcons();
		// Runs after the listeners are attached; the submit button right below starts disabled
		// because all three ids are still 0.
		autoCompleteLogic();
		
		((Button)v.findViewById(R.id.button)).setEnabled(false);		
		
		
		return v;
	}

	

	
	/**
	 * Puts the basket placeholder, cropped to the grid image size, on all three slot buttons.
	 */
	private void setIcons()
	{
		int size = DeviceUtils.Get3x3ImageSize(getActivity());
		
		((Button)_v.findViewById(R.id.ing1)).setCompoundDrawables(null, ImageUtils.CropImage(getActivity(), R.drawable.basket,size,size), null, null);
		((Button)_v.findViewById(R.id.ing2)).setCompoundDrawables(null, ImageUtils.CropImage(getActivity(), R.drawable.basket,size,size), null, null);
		((Button)_v.findViewById(R.id.ing3)).setCompoundDrawables(null, ImageUtils.CropImage(getActivity(), R.drawable.basket,size,size), null, null);
	}
	
	/**
	 * Enables submit when at least one slot holds an id; for example ids 0, 42, 0 enable it and 0,
	 * 0, 0 disable it.
	 */
	private void disableSubmitIfNeeded()
	{
		if (selectedIngredientId1 == 0 && selectedIngredientId2==0 && selectedIngredientId3==0)
		{
			((Button)_v.findViewById(R.id.button)).setEnabled(false);		
		}
		else
		{
			((Button)_v.findViewById(R.id.button)).setEnabled(true);
		}
	}
	
	private void autoCompleteLogic()
	{
		autoTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
          
            	// A missing adapter or item leaves every slot unchanged.
            	if (parent==null) return;
            	if (parent.getItemAtPosition(position)==null) return;
            	
            	
            	
            	// The cast relies on the adapter filled by the fetch task holding Ingredient
            	// objects.
            	Ingredient selectedIngredient =  (Ingredient) parent.getItemAtPosition(position);
            	
            	// The new ingredient goes into the first empty slot in order 1, 2, 3; with slot 1
            	// filled and slot 2 empty it lands in slot 2 even if slot 3 is also empty.
            	if (selectedIngredientId1==0)
            	{
            		selectedIngredientId1 = selectedIngredient.getIngredientId();
            		
            		setIngredientImageForButton( (Button)_v.findViewById(R.id.ing1), selectedIngredient);
            	}
            	else
            	if (selectedIngredientId2==0)
            	{
            		selectedIngredientId2 = selectedIngredient.getIngredientId();
            		setIngredientImageForButton( (Button)_v.findViewById(R.id.ing2), selectedIngredient);
            	}
            	else
            	if (selectedIngredientId3==0)
            	{
            		selectedIngredientId3 = selectedIngredient.getIngredientId();
            		setIngredientImageForButton( (Button)_v.findViewById(R.id.ing3), selectedIngredient);
            	}
            	else
            	{
            		// all slots taken: the third one is replaced
            		selectedIngredientId3 = selectedIngredient.getIngredientId();
            		setIngredientImageForButton( (Button)_v.findViewById(R.id.ing3), selectedIngredient);
            	}
            	
            	disableSubmitIfNeeded();
            	
            	
            }
        });
	}
	
	/**
	 * Shows the ingredient's name on the slot at once and its picture when the background download
	 * ends, falling back to the basket icon when no picture arrives.
	 */
	private void setIngredientImageForButton(final Button btn, final Ingredient selectedIngredient)
	{
		final int size = DeviceUtils.Get3x3ImageSize(getActivity());
		
		
		try {
			new AsyncTask< String, Void, Bitmap>() {
			    protected Bitmap doInBackground(String... _page) {
			    	
			    	
			    	// The size is passed in the query so the server returns a square image; with
			    	// size 120 the suffix is "?width=120&height=120&crop=auto&scale=both".
			    	String imageURL = selectedIngredient.getImageUrl() + "?width=" + size + "&height=" + size + "&crop=auto&scale=both"; 
			    			
			    	Bitmap img  = null;
					try {
						img = ImageUtils.GetDrawable(imageURL);
					} catch (Exception e) {
						// A failed download is only logged; the null result makes onPostExecute
						// show the basket icon.
						Log.e("MyKitchenActiviy", "Loading the ingredient image", e);
					}
							
					return img;
			    	
			    }
			    @Override
			    protected void onPostExecute(Bitmap result) {
			        super.onPostExecute(result);
			        
			        // A picture that arrives after this screen has gone (find was tapped), or after its
			        // slot was emptied or given another ingredient, is not shown.
			        if (getActivity()==null) return;
			        if (!btn.getText().toString().equals(selectedIngredient.getDisplayName())) return;
			        
			        
			        if (result!=null)
			        {
			        	btn.setCompoundDrawables(null, ImageUtils.CropImage(getActivity(),result,size,size), null, null);
			        }
			        else
			        {
			        	btn.setCompoundDrawables(null, ImageUtils.CropImage(getActivity(), R.drawable.basket,size,size), null, null);
			        }

			    }    
			}.execute();
			
			// The name is set right after execute, and onPostExecute runs later on the main
			// thread, so by then the name check in onPostExecute matches unless the slot changed
			// in between.
			btn.setText(selectedIngredient.getDisplayName());
			
			// The keyboard is closed once a pick has been placed; emptying a slot opens it again.
			DeviceUtils.hideKeyboard(getActivity());
			
		} catch (Exception e) {
			e.printStackTrace();
		}


	}
    
}
