/*
 * Hosts a four-page ViewPager whose pages mirror four action-bar navigation tabs. Swiping a page
 * selects its tab, selecting a tab moves the pager and sets the activity title, and each page
 * change stores the page index in the GlobalVarClass singleton, which onResume reads to restore
 * the page. Arguments given to this fragment are passed down to the Search and Categories pages
 * when the adapter builds them. Back presses go to whichever page fragment is showing. The host
 * activity must be a MainActivity with a usable actionBar.
 */
package com.ralsato.recipes;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralsato.recipes.classes.BaseFragment;
import com.ralsato.recipes.utils.GlobalVarClass;

public class CategoryTab extends BaseFragment implements ActionBar.TabListener{

	private ViewPager viewPager; 
	private CategoryTabsPagerAdapter mAdapter;
	private MainActivity activity;  
	private String[] tabs = { "Search", "Categories", "Popular", "Latest" };
	private int tab = 0;
	private String search_keyword = null;
	private boolean search_isVideos = true;
	private boolean isCategoryRecipes = false;
	private int categoryId = 0;
	private String categoryName = "";
	private int categoryTypeId = 0;
	View rootView;
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);        
		// The instance survives configuration changes, so the argument fields and tab index keep
		// their values when the view is rebuilt.
		setRetainInstance(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		rootView = inflater.inflate(R.layout.category_tabmain, container, false);
		activity = ((MainActivity)getActivity());  

		Bundle bundle = this.getArguments();
		if(bundle != null){
			// Missing keys fall back to the Bundle defaults of null, false and 0. If a bundle
			// arrives without SEARCH_VIDEO, search_isVideos becomes false, not the field's initial
			// true.
			search_keyword = bundle.getString("SEARCH_TEXT");
			search_isVideos = bundle.getBoolean("SEARCH_VIDEO");
			isCategoryRecipes = bundle.getBoolean("IS_CATEGORY_RECIPE");
			categoryId = bundle.getInt("CATEGORY_ID");
			categoryName = bundle.getString("CATEGORY_NAME");
			categoryTypeId = bundle.getInt("CATEGORY_TYPEID");
		}

		viewPager = (ViewPager) rootView.findViewById(R.id.main_pager);

		// The child fragment manager nests the page fragments inside this fragment instead of the
		// activity.
		mAdapter = new CategoryTabsPagerAdapter(getChildFragmentManager());
		viewPager.setAdapter(mAdapter);
		
		activity.actionBar.setHomeButtonEnabled(true);
		activity.actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);           
		// Old tabs are cleared first so that rebuilding the view does not duplicate the four tabs.
		activity.actionBar.removeAllTabs();
		// Adding Tabs
		for (String tab_name : tabs) {
			// Tabs are added in array order, so a tab's position equals its page index, which
			// onTabSelected depends on.
			activity.actionBar.addTab(activity.actionBar.newTab().setText(tab_name)
					.setTabListener(this));
		}

		/**                                                                
		 * on swiping the viewpager make respective tab selected
		 * */                                                             
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() { 
			@Override                                                       
			public void onPageSelected(int position) {                      
				// on changing the page                                     
				// make respected tab selected   
				Log.d("", "onPageSelected:"+position);
				// This fires onTabSelected, which sets the same page again and updates the title.
				activity.actionBar.setSelectedNavigationItem(position); 
				// Positions 0 to 3 are stored as they are, and any other position leaves the
				// global value unchanged.
				switch(position)
				{
				case 0: 
					GlobalVarClass.getInstance().setValue(0);
					break;
				case 1:
					GlobalVarClass.getInstance().setValue(1);
					break;
				case 2:
					GlobalVarClass.getInstance().setValue(2);
					break;
				case 3:
					GlobalVarClass.getInstance().setValue(3);
					break;
				}
			}                                                               

			@Override                                                       
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				Log.d("", "onPageScrolled arg0:"+arg0);
			}                                                               

			@Override                                                       
			public void onPageScrollStateChanged(int arg0) {
			}                                                               
		});     
		
		return rootView;
	}
	
	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		
	}
	
	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// Position 2 shows the Popular page and titles the activity "Popular".
		viewPager.setCurrentItem(tab.getPosition()); 
		activity.setTitle(tabs[tab.getPosition()]);
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		
	}
	
	class CategoryTabsPagerAdapter extends FragmentPagerAdapter { 
		
		public CategoryTabsPagerAdapter(FragmentManager fm) { 
		super(fm); 
		} 

		public int getCount() { 
		// Four pages, one for each entry in tabs.
		return 4;
		} 

		@Override 
		public Fragment getItem(int index) { 

			// An index outside 0 to 3 returns null.
			BaseFragment fragment = null;
			if(index == 0)
			{
				searchfm = new SearchFragment();
				// The search page only gets arguments when a keyword was passed in, so with no
				// keyword it starts without a bundle.
				if(search_keyword != null)
				{
					Bundle arg = new Bundle();
					arg.putString("SEARCH_TEXT", search_keyword);
					arg.putBoolean("SEARCH_VIDEO", search_isVideos);
					searchfm.setArguments(arg);
				}
				fragment = searchfm; 
			}
			else if(index==1)
			{
				categoryfm = new CategoriesFragment();
				Bundle arg = new Bundle();
				arg.putBoolean("IS_CATEGORY_RECIPE", isCategoryRecipes);
				// An id of 0 means no category was given, so the page falls back to id 2 with the
				// title "Categories".
				if(categoryId == 0)
				{
					arg.putInt("CATEGORY_ID", 2);
					arg.putString("CATEGORY_NAME", "Categories");
				}
				else{
					arg.putInt("CATEGORY_ID", categoryId);
					arg.putString("CATEGORY_NAME", categoryName);
				}
				// The type id key is left out entirely when it is 0.
				if(categoryTypeId != 0)
				{
					arg.putInt("CATEGORY_TYPEID", categoryTypeId);
				}
				categoryfm.setArguments(arg);
				fragment = categoryfm;
			}
			else if(index==2)
			{
				popularfm = new PopularRecipesActivity();
				fragment = popularfm;
			}
			else if(index==3)
			{
				newestfm = new NewestRecipesActivity();
				fragment = newestfm;
			}

			return fragment; 
			} 

		@Override
		public Object instantiateItem(ViewGroup container, int index) {
			// A page restored from saved state comes back without getItem, so the fields are set
			// here from whichever fragment the pager shows.
			Object fragment = super.instantiateItem(container, index);
			if(index == 0)
				searchfm = (SearchFragment) fragment;
			else if(index == 1)
				categoryfm = (CategoriesFragment) fragment;
			else if(index == 2)
				popularfm = (PopularRecipesActivity) fragment;
			else if(index == 3)
				newestfm = (NewestRecipesActivity) fragment;
			return fragment;
		}
	} 

	/**
	 * These hold the live page fragments. getItem and instantiateItem fill them, and onBackPressed
	 * uses them.
	 */
	private SearchFragment searchfm;
	private CategoriesFragment categoryfm;
	private PopularRecipesActivity popularfm;
	private NewestRecipesActivity newestfm;
	@Override
	public void onResume() {
		super.onResume();

		// A negative stored value keeps the last tab. A stored 3, for example, reopens the Latest
		// page.
		if(GlobalVarClass.getInstance().getValue() >= 0)
			tab = GlobalVarClass.getInstance().getValue();

		viewPager.setCurrentItem(tab);
	}
	
	

	@Override
	public void onBackPressed() { 
		// The Search and Categories pages handle back themselves only when they ask to. Otherwise,
		// or before they exist, BaseFragment's handling runs. Pages 2 and 3 always get the press.
		if (viewPager.getCurrentItem() == 0) { 
			if(searchfm != null)
			{
				if(searchfm.shouldPassBackButton())
				{
					searchfm.onBackPressed();
				}
				else
					super.onBackPressed();
			}
			else
				super.onBackPressed();
		} 
		else if (viewPager.getCurrentItem() == 1) { 
			if(categoryfm != null)
			{
				if(categoryfm.shouldPassBackButton())
				{
					categoryfm.onBackPressed();
				}
				else
					super.onBackPressed(); 
			}
			else
				super.onBackPressed(); 
		}
		else if (viewPager.getCurrentItem() == 2) { 
			popularfm.onBackPressed(); 
		}
		else if (viewPager.getCurrentItem() == 3) { 
			newestfm.onBackPressed(); 
		}
	}
	
	@Override
	public boolean shouldPassBackButton()
	{
		// Always true, so a parent always hands back presses to this fragment.
		return true;
	}
}
