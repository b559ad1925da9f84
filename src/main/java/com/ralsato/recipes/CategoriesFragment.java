/*
 * Container fragment that hosts a single child screen in category_fragment_container: the category
 * grid, or the recipes of one category when the IS_CATEGORY_RECIPE argument is set. It passes the
 * category id, name and, when nonzero, type id on to the child as arguments. Back presses go to
 * the current child when it asks for them; otherwise the main activity's exit handling runs.
 */
package com.ralsato.recipes;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralsato.recipes.classes.BaseFragment;

public class CategoriesFragment extends BaseFragment{
    private FragmentManager mFragmentManager;
    public int current_show_view = 0;
    private FrameLayout mFrmContainer;
    private BaseFragment mCurrentFragment;
    /**
     * Records the class name of the child added last.
     */
    private String mcurrent_string;
    private boolean isCategoryRecipes = false;
    private int categoryId = 0;
    private String categoryName = null;
    private int categoryTypeId = 0;
    
    public CategoriesFragment() {

    }
    View _view;
    public static CategoriesFragment newInstance() {
    	
		CategoriesFragment f = new CategoriesFragment();
        return f;
	}    
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.categories_layout, null);
		_view = v;
		
		Bundle bundle = this.getArguments();
			
		if (bundle != null) {
			isCategoryRecipes = bundle.getBoolean("IS_CATEGORY_RECIPE");
			categoryId = bundle.getInt("CATEGORY_ID");
			categoryName = bundle.getString("CATEGORY_NAME");
			categoryTypeId = bundle.getInt("CATEGORY_TYPEID");
		}
		
	   mFrmContainer = (FrameLayout) v
	                    .findViewById(R.id.category_fragment_container);

		// The child fragment manager ties the child to this fragment's lifecycle and saved state.
		mFragmentManager = this.getChildFragmentManager(); 

		// The child is added only on first creation; after a restore, the fragment manager brings
		// the child back itself, and mCurrentFragment is that restored child.
		mCurrentFragment = (BaseFragment) mFragmentManager.findFragmentById(R.id.category_fragment_container);
		if (mFrmContainer != null && savedInstanceState == null)
        {
			if (!isCategoryRecipes ){
					            	
            	mcurrent_string = CategoriesActivity.class.getName();//reset the string
            	
            	CategoriesActivity fragment = new CategoriesActivity();
            	Bundle arg = new Bundle();
            	arg.putInt("CATEGORY_ID", categoryId);
            	arg.putString("CATEGORY_NAME", categoryName);
            	// A zero type id is left out; the child's getInt then reads 0 anyway, so both
            	// cases look the same to it.
            	if (categoryTypeId != 0) arg.putInt("CATEGORY_TYPEID", categoryTypeId);
            	
            	fragment.setArguments(arg);
            	
            	// Add the fragment to the 'category_fragment_container' FrameLayout
                mCurrentFragment = fragment;
                mFragmentManager.beginTransaction().add(R.id.category_fragment_container, fragment).commit();   
			} else {
            	mcurrent_string = CategoryRecipesActivity.class.getName();//reset the string
            	
            	CategoryRecipesActivity fragment = new CategoryRecipesActivity();
            	Bundle arg = new Bundle();
            	arg.putInt("CATEGORY_ID", categoryId);
            	arg.putString("CATEGORY_NAME", categoryName);            	
            	if (categoryTypeId != 0) arg.putInt("CATEGORY_TYPEID", categoryTypeId);
            	
            	fragment.setArguments(arg);
            	
            	// Add the fragment to the 'category_fragment_container' FrameLayout
                mCurrentFragment = fragment;
                mFragmentManager.beginTransaction().add(R.id.category_fragment_container, fragment).commit();  
            }
		}
		return v;
	}

	@Override
    public void onResume() {
        super.onStart();
    }
	
	@Override
    public void onStart() {
        super.onStart();
    }
	
	@Override
	public void onBackPressed() {
		// With no child, the inherited Back handling runs.
		if (mCurrentFragment!=null){
			if(mCurrentFragment.shouldPassBackButton()){				
				mCurrentFragment.onBackPressed();
			}
			else{
				// MainActivity.maininstance must already be set when Back reaches this point.
				MainActivity.maininstance.onBackPressedExitApp();
			}
		}
		else super.onBackPressed();
	}
	
	@Override
	public boolean shouldPassBackButton() {
		// Always true, so a caller that checks it forwards Back here and this fragment decides
		// where it goes.
		return true;
	}	
}
