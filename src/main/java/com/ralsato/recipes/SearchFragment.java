/*
 * Hosts the search screens as a child fragment in search_fragment_container. With a "SEARCH_TEXT"
 * argument it starts with a SearchRecipesActivity for that text and video flag. Without one it
 * starts with a SearchActivity form, which takes the activity's intent extras as its arguments.
 * Back presses go to whichever child was recorded in mCurrentFragment.
 */
package com.ralsato.recipes;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralsato.recipes.classes.BaseFragment;

public class SearchFragment extends BaseFragment {
	View _view;
	boolean searchInProgress = false;
	private FrameLayout mFrmContainer;
	private BaseFragment mCurrentFragment;
	private FragmentManager mFragmentManager;
	public int current_show_view = 0;
	private String search_keyword = null;
	/**
	 * A bundle that lacks "SEARCH_VIDEO" still overwrites this default, since Bundle.getBoolean
	 * returns false for a missing key.
	 */
	private boolean search_isVideos = true;
	
	private String mcurrent_string;

	public static SearchFragment newInstance() {
		SearchFragment fragment = new SearchFragment();
		return fragment;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.search_layout, null);
		_view = v;

		Bundle bndl = getArguments();
		if (bndl != null) {
			search_keyword =  bndl.getString("SEARCH_TEXT");
			search_isVideos =  bndl.getBoolean("SEARCH_VIDEO");
		}
		
		mFrmContainer = (FrameLayout) v.findViewById(R.id.search_fragment_container);
		mFragmentManager = getChildFragmentManager();
		
		if (mFrmContainer != null) {
			// After recreation the child fragment manager restores the child itself, so adding
			// another child would stack a duplicate; mCurrentFragment is the restored child then.
			if (savedInstanceState != null) {
				mCurrentFragment = (BaseFragment) mFragmentManager.findFragmentById(R.id.search_fragment_container);
				return v;
			}
			// Without a keyword the search form is shown; mcurrent_string records the class name
			// of the child that was added.
			if (search_keyword == null){
				mcurrent_string = SearchActivity.class.getName();
				SearchActivity fragment = new SearchActivity();
				fragment.setArguments(getActivity().getIntent().getExtras());
				mCurrentFragment = fragment;
				mFragmentManager.beginTransaction().add(R.id.search_fragment_container, fragment).commit();
			}
			else{
				mcurrent_string = SearchRecipesActivity.class.getName();
				SearchRecipesActivity searchRecipesFragment =  new SearchRecipesActivity();
				Bundle arg = new Bundle();
				arg.putString("SEARCH_TEXT", search_keyword);
				arg.putBoolean("SEARCH_VIDEO", search_isVideos);
				searchRecipesFragment.setArguments(arg);
				mCurrentFragment = searchRecipesFragment;
				mFragmentManager.beginTransaction().add(R.id.search_fragment_container, searchRecipesFragment).commit();
			}
		} 
		
		searchInProgress =false;
		return v;
	}

	@Override
	public void onResume() {
		super.onStart();
		searchInProgress = false;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onBackPressed() {
		// Back is handed to the current child.
		mCurrentFragment.onBackPressed();
		
	}
	
	@Override
	public boolean shouldPassBackButton() {
		// Returns true, and onBackPressed forwards the press to the current child.
		return true;
	}

}
