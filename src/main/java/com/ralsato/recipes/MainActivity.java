/*
 * Hosts the app's navigation drawer and swaps screens as fragments inside R.id.frame_container.
 * onCreate styles the action bar and fills the drawer from the items vector, then shows
 * HubActivity with row 0 selected. A screen is chosen in two ways: by a drawer click, or by a
 * "LaunchFragment" extra delivered to onNewIntent. Each path either calls switchContent or hands
 * off to Model helpers, and finalizeSlideDrawer then highlights the matching row and sets the
 * title. Row positions in items are the shared contract between these paths. Back presses go to
 * the current BaseFragment when it asks for them; otherwise two presses end the process.
 */
package com.ralsato.recipes;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsato.recipes.classes.BaseFragment;
import com.ralsato.recipes.utils.DeviceUtils;
import com.ralsato.recipes.utils.GlobalVarClass;
import com.ralsato.recipes.utils.Model;

import java.util.Vector;

public class MainActivity extends FragmentActivity {

	/**
	 * Set in onCreate and cleared in onDestroy so other classes can reach the live activity.
	 */
	public static MainActivity maininstance;
	/**
	 * Cached in onCreate; each drawer click clears its tabs and resets it to standard navigation.
	 */
	public ActionBar actionBar;

	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;

	/**
	 * Shown while the drawer is open; mTitle is restored when it closes.
	 */
	private CharSequence mDrawerTitle;
	private CharSequence mTitle;
	
	SampleAdapter adapter = null;

	/**
	 * Set to this in onCreate; switchFragment does nothing while it is still null.
	 */
	private Context con = null;

	/**
	 * Fragment currently shown, if it is a BaseFragment; onBackPressed asks it whether to handle
	 * Back.
	 */
	BaseFragment _baseFragment = null;
	/**
	 * Row order fixes the positions used by SlideMenuClickListener and finalizeSlideDrawer: 0
	 * featured, 1 search, 2 categories, 3 my kitchen, 4 favorites, 5 community, 6 ask question, 7
	 * personalize, 8 add recipe, 9 settings, 10 upgrade.
	 */
	Vector<SampleItem> items = new Vector<SampleItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		con = this;

		maininstance = this;

		actionBar = getActionBar();
		Log.e("on Create ", "Create()");
		mTitle = mDrawerTitle = getTitle();

		enableActionBar();
		makeSlideList();

		Fragment newContent = new HubActivity();
		if (newContent != null) {
			switchFragment(newContent, null, true);
		}
		// Marks the Featured row and sets its title to match the hub screen shown just above.
		finalizeSlideDrawer(0);
		Log.e("redirect to at new intent ", "checking");
	}
	
	private void enableActionBar() {
		getActionBar().setDisplayHomeAsUpEnabled(true);
		// The home icon view may not be found on every platform build, so padding is applied only
		// when it exists.
		ImageView view = (ImageView) findViewById(android.R.id.home);
		if (view != null)
			view.setPadding(7, 0, 7, 0);

		getActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.drawable.navigationbar));

		// Looks up the framework's action bar title view by name; 0 means no such id, so the white
		// bold styling is skipped.
		int titleId = Resources.getSystem().getIdentifier("action_bar_title",
				"id", "android");
		if (titleId > 0) {
			TextView titleTextView = (TextView) findViewById(titleId);
			if (titleTextView != null) {
				titleTextView.setTextColor(Color.WHITE);
				titleTextView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		overridePendingTransition(0, 0); // This will disable animation.
	}

	@Override
	protected void onPause() {
		super.onPause();
		overridePendingTransition(0, 0); // This will disable animation.
	}

	public void onDestroy() {
		Log.e("on destroy ", "onDestroy()");
		// Cleared only if it still points here, so a newer instance registered before this one is
		// destroyed keeps its reference.
		if (maininstance == this)
			maininstance = null;
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {

		super.onNewIntent(intent);
		Log.e("On new intent is fired", "checking");
		// Replacing the stored intent lets getIntIntentValue and getStringIntentValue read the new
		// intent's extras.
		setIntent(intent);

		String newFragmentStr = null;

		Log.e("redirect to at new intent ", "checking");
		if (intent.hasExtra("LaunchFragment")) {
			newFragmentStr = intent.getStringExtra("LaunchFragment");

			Log.e("redirect to at new intent, value is ", newFragmentStr);
		}

		// With no LaunchFragment extra, the hub is shown and row 0 selected.
		if (newFragmentStr == null) {
			Log.e("LaunchFragment", "null");
			Model.goHub(this, true, true);
			finalizeSlideDrawer(0);
		} else {
			Log.e("LaunchFragment", newFragmentStr);
			// Favorites selects row 4, Personalize row 7, CookingAnswers row 6, and Community or
			// UserCommunity row 5; any other non-null value falls to categories on row 2.
			if (newFragmentStr.equals("Favorites")) {
				Log.e("LaunchFragment ", "calling favorite");
				switchContent(new FavoriteRecipesActivity());
				finalizeSlideDrawer(4);
			} else if (newFragmentStr.equals("Personalize")) {
				Model.goToPersonalize(this, false);
				finalizeSlideDrawer(7);
			} else if (newFragmentStr.equals("CookingAnswers")) {
				Model.goToAskQuestion(this, true,
						getStringIntentValue("UniqueId"), false);
				finalizeSlideDrawer(6);
			} else if (newFragmentStr.equals("Community")) {
				Model.goToRecentActivity(this, true, false);
				finalizeSlideDrawer(5);
			} else if (newFragmentStr.equals("UserCommunity")) {
				Model.goToRecentActivity(this, true, getIntIntentValue("UserId"),
						getStringIntentValue("UserName"), false);
				finalizeSlideDrawer(5);
			} else {
				Model.goCategories(this, true, true);
				finalizeSlideDrawer(2);
			}

		}
	}

	/**
	 * Returns 0 when the key is absent.
	 */
	public int getIntIntentValue(String key) {
		return getIntent().getIntExtra(key, 0);
	}

	/**
	 * Returns null when the key is absent.
	 */
	public String getStringIntentValue(String key) {
		Intent i = getIntent();
		return i.getStringExtra(key);
	}

	public ApplicationContext Context() {
		return (ApplicationContext) getApplicationContext();
	}

	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	
	/**
	 * replace() removes whatever fragment the container held and is not added to the back stack,
	 * so Back is handled only by onBackPressed.
	 */
	public void switchContent(Fragment fragment) {
		FragmentManager manager = getSupportFragmentManager();
		manager.beginTransaction().replace(R.id.frame_container, fragment)
				.commit();
		if (fragment instanceof BaseFragment) {
			_baseFragment = (BaseFragment) fragment;
		} else {
			_baseFragment = null;
		}
	}

	/**
	 * Same swap as switchContent, followed by highlighting drawer row index.
	 */
	public void switchContentAndChangeSlideItem(Fragment fragment, int index) {
		FragmentManager manager = getSupportFragmentManager();
		manager.beginTransaction().replace(R.id.frame_container, fragment)
				.commit();
		if (fragment instanceof BaseFragment) {
			_baseFragment = (BaseFragment) fragment;
		} else {
			_baseFragment = null;
		}
		finalizeSlideDrawer(index);
	}

	@Override
	public boolean onSearchRequested() {
		// Returning false reports that no system search UI was started; the app's own search
		// screen is shown instead.
		Model.goSearchRecipes(this, true, true);
		return false;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Only warns; the activity keeps starting even when offline.
		if (!DeviceUtils.isOnline(this)) {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
		}
	}

	// Sliding Menu related

	private void makeSlideList() {
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layoutmine);
		mDrawerList = (ListView) findViewById(R.id.list_slidermenu);

		// The two string resources are the accessibility descriptions for opening and closing the
		// drawer.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,R.drawable.ic_title_menu,
				R.string.app_name, R.string.app_name) {
			public void onDrawerClosed(View view) {
				getActionBar().setTitle(mTitle);
				invalidateOptionsMenu();
			}

			public void onDrawerOpened(View drawerView) {
				getActionBar().setTitle(mDrawerTitle);
				invalidateOptionsMenu();
			}
		};
		mDrawerLayout.setDrawerListener(mDrawerToggle);

		Resources resources = getResources();
		
		// Cleared first so that building the list again does not add duplicate rows.
		items.removeAllElements();
		
		items.add(new SampleItem(resources.getString(R.string.menu_featured), R.drawable.hub_icon_curve));
		items.add(new SampleItem(resources.getString(R.string.menu_search), R.drawable.ico_search));
		items.add(new SampleItem(resources.getString(R.string.menu_categories), R.drawable.ico_categories));
		items.add(new SampleItem(resources.getString(R.string.menu_mykitchen), R.drawable.ico_mykitchen));
		items.add(new SampleItem(resources.getString(R.string.menu_favorites), R.drawable.ico_fav));
		items.add(new SampleItem(resources.getString(R.string.menu_community), R.drawable.ico_community));
		items.add(new SampleItem(resources.getString(R.string.menu_askquestion), R.drawable.ico_questions));
		items.add(new SampleItem(resources.getString(R.string.menu_personalize), R.drawable.ico_per));
		items.add(new SampleItem(resources.getString(R.string.menu_addrecipe), R.drawable.add_recipes));
		items.add(new SampleItem(resources.getString(R.string.menu_settings), R.drawable.ico_settings));
		
		// The upgrade row, position 10, exists only while the app is not purchased, so that
		// position can be clicked only then.
		if(!ApplicationContext.purchased())
		{
			items.add(new SampleItem(resources.getString(R.string.menu_upgrade), R.drawable.ico_upgrade));
		}
		
		// The adapter wraps the same Vector, so getView reading items by position sees the same
		// rows as the list.
		adapter = new SampleAdapter(con, items);
		

		mDrawerList.setOnItemClickListener(new SlideMenuClickListener());
		mDrawerList.setAdapter(adapter);
	}

	/**
	 * Passes resource 0 to the superclass because getView inflates sliding_menu_row itself.
	 */
	public class SampleAdapter extends ArrayAdapter<SampleItem> {
		public SampleAdapter(Context context, Vector<SampleItem> items) {
			super(context, 0, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused; only the icon and title are rebound below.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.sliding_menu_row, null);
			}

			SampleItem item = items.elementAt(position);

			ImageView icon = (ImageView) convertView
					.findViewById(R.id.row_icon);
			icon.setImageResource(item.iconRes);

			TextView title = (TextView) convertView
					.findViewById(R.id.row_title);
			title.setText(item.tag);

			return convertView;
		}
	}

	private class SlideMenuClickListener implements
			ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// Rows 8 and 9 open an email chooser or another activity, and rows 4, 6 and 7 open signup
			// for a signed-out user, so the drawer selection and title stay on the current screen.
			if(position != 8 && position != 9 && (ApplicationContext.userId() > 0
					|| (position != 4 && position != 6 && position != 7)))
			{
				finalizeSlideDrawer(position);
			}
			Intent intent = null;
			Fragment newContent = null;

			// Clears tabs that the previous screen may have added, before any new screen is
			// chosen.
			actionBar.removeAllTabs();
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

			switch (position) {
			case 0:
				newContent = new HubActivity();
				break;
			case 1:
				// Rows 1 and 2 both open CategoryTab; the value set here (0 for the Search row, 1
				// for the Categories row) is all that tells them apart.
				GlobalVarClass.getInstance().setValue(0);
				newContent = new CategoryTab();
				break;
			case 2:
				GlobalVarClass.getInstance().setValue(1);
				newContent = new CategoryTab();
				break;
			case 3:
				newContent = new MyKitchenActivity();
				break;
			case 4:
				if (ApplicationContext.userId() > 0) {
					newContent = new FavoriteRecipesActivity();
				} else {
					intent = new Intent(con, SignupActivity.class);
					intent.putExtra("RedirectTo", "Favorites");
					startActivity(intent);
				}
				break;
			case 5:
				newContent = new RecentActivityActivity(-1, "");
				break;
			case 6:
				if (ApplicationContext.userId() > 0) {
					// Reads "UniqueId" from the activity's current intent, which is null when that
					// intent lacks the extra.
					newContent = new CookingAnswersActivity(
							getStringIntentValue("UniqueId"));
				}
				else
				{
					intent = new Intent(con, SignupActivity.class);
					intent.putExtra("RedirectTo", "AskQuestion");
					startActivity(intent);
				}
				break;
			case 7:
				if (ApplicationContext.userId() > 0) {
					newContent = new PersonalizeActivity();
				}
				else
				{
					intent = new Intent(con, SignupActivity.class);
					intent.putExtra("RedirectTo", "Personalize");
					startActivity(intent);
				}
				break;
			case 8:
				OpenEmailRecipt();
				break;
			case 9:
				startActivity(new Intent(con, SettingsActivity.class));
				break;	
			case 10:
				// The upgrade row opens SettingsActivity, the same as the settings row.
				startActivity(new Intent(con, SettingsActivity.class));
				break;
			
			default:
				break;
			}

			// When no fragment was chosen (signup, email chooser, settings), the drawer is only
			// closed.
			if (newContent != null) {
				switchFragment(newContent, intent, true);
			} else if (con instanceof MainActivity) {
				MainActivity mainActivity = (MainActivity) con;
				mainActivity.hideSlidingMenu();
			}
		}
	}

	/**
	 * Opens a chooser for a prefilled email whose body is a template of the recipe details to
	 * send.
	 */
	private void OpenEmailRecipt() {
		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("message/rfc822");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,new String[] { "feedback@recipes-service.example" });
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Add my recipe");
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "\nPlease include the below details\n\nName of the food\n\nNumber of servings\n\nPreparation Time\n\nIngredients & Instructions\n\nPicture of the food\n");
		startActivity(Intent.createChooser(emailIntent, "Send Email"));
	}

	/**
	 * intent and animate are not used; only the content swap happens.
	 */
	public void switchFragment(Fragment newContent, Intent intent,
			boolean animate) {
		if (con != null) {
			switchContent(newContent);
		}
	}

	/**
	 * An out-of-range pos makes elementAt throw, which is swallowed, leaving the highlight and
	 * title unchanged. For example, pos 10 when purchased fails because items holds only indices 0
	 * to 9. The drawer is closed either way.
	 */
	public void finalizeSlideDrawer(int pos) {
		try {
			SampleItem item = items.elementAt(pos);
			mDrawerList.setItemChecked(pos, true);
			mDrawerList.setSelection(pos);
			setTitle(item.tag);
		} catch (Exception ex) {
		}
		mDrawerLayout.closeDrawer(mDrawerList);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean drawerOpen = mDrawerLayout.isDrawerOpen(mDrawerList);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle consumes taps on the home icon to open or close the drawer.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void setTitle(CharSequence title) {
		// Stored so onDrawerClosed can restore this title after the drawer title was shown.
		mTitle = title;
		getActionBar().setTitle(mTitle);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Syncs the drawer indicator with the drawer's restored open or closed state.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	public void showMenu() {
		if (mDrawerLayout != null) {
			mDrawerLayout.openDrawer(mDrawerList);
		}
	}

	public void hideSlidingMenu() {
		if (mDrawerLayout != null) {
			mDrawerLayout.closeDrawer(mDrawerList);
		}
	}

	/**
	 * Set by the first Back press that reaches onBackPressedExitApp and cleared in onStop, so
	 * leaving the activity restarts the two-press sequence.
	 */
	boolean isBackAllowed = false;

	@Override
	public void onBackPressed() {
		if (_baseFragment != null) {
			// When the fragment declines Back, the press counts toward exiting the app.
			if (_baseFragment.shouldPassBackButton()) {
				_baseFragment.onBackPressed();
			} else {
				onBackPressedExitApp();
				return;
			}
		} else {
			onBackPressedExitApp();
			return;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		isBackAllowed = false;
	}

	public void onBackPressedExitApp() {
		if (!isBackAllowed) {
			// The first press only warns; a second press while the flag is still set calls
			// close_app.
			Toast.makeText(this, "To exit app, press back again",Toast.LENGTH_SHORT).show();
			isBackAllowed = true;
		} else {
			close_app();
		}
	}

	public void close_app() {
		// finish() is followed by killing this process, ending every component in it, not just
		// this activity.
		finish();
		Log.i("==", "close application");
		android.os.Process.killProcess(android.os.Process.myPid());
		super.onBackPressed();
	}

	private class SampleItem {
		/**
		 * tag is used both as the row text and as the action bar title when the row is selected.
		 */
		public SampleItem(String tag, int iconRes) {
			this.tag = tag;
			this.iconRes = iconRes;
		}

		public int iconRes;
		public String tag;
	}

}
