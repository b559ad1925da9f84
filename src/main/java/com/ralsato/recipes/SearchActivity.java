/*
 * Presents the recipe search form with a four-way segmented bar for search, categories, popular
 * and latest. Pressing the go button or Enter calls search, which trims the text and opens the
 * results if anything is left. When MainActivity is the host, the results open as a CategoryTab
 * through switchContent; otherwise a SearchRecipesActivity replaces this fragment in its
 * container. The searchInProgress flag keeps Enter from starting repeated searches, and
 * connectivity is checked on every start.
 */
package com.ralsato.recipes;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.ralsato.recipes.classes.BaseFragment;
import com.ralsato.recipes.utils.DeviceUtils;
import com.ralsato.recipes.utils.GlobalVarClass;
import com.ralsato.recipes.utils.Model;
import com.ralsato.recipes.utils.SegmentedButton;

public class SearchActivity extends BaseFragment implements View.OnKeyListener {
	View _view;
	boolean searchInProgress = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.search, null);
		_view = v;

		final Resources res = getResources();

		searchInProgress = false;

		// Buttons are cleared before adding so a re-created view doesn't end up with two sets;
		// index 0, search, is shown as pressed.
		SegmentedButton buttons = (SegmentedButton) v.findViewById(R.id.segmented);
		buttons.clearButtons();
		buttons.addButtons(res.getString(R.string.search),
				res.getString(R.string.categories), res.getString(R.string.popular),
				res.getString(R.string.latest));

		buttons.setPushedButtonIndex(0);
		buttons.setOnClickListener(new SegmentedButton.OnClickListenerSegmentedButton() {
			@Override
			public void onClick(int index) {
				// Indexes follow the order the buttons were added: 0 search, 1 categories, 2
				// popular, 3 latest.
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

		final EditText searchText = (EditText) v.findViewById(R.id.SearchText);
		searchText.setOnKeyListener(this);

		v.findViewById(R.id.search_go_button).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						search();
					}
				});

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

		if (!DeviceUtils.isOnline(getActivity())) {
			Toast.makeText(getActivity().getApplicationContext(),
					getResources().getString(R.string.network_error),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Triggers a search for recipes matching the entered text
	 */
	private void search() {
		DeviceUtils.hideKeyboard(getActivity());
		EditText searchText = (EditText) _view.findViewById(R.id.SearchText);

		String searchValue = searchText.getText().toString().trim();
		if (searchValue.length() > 0) {
			// The flag is set only when a search runs and cleared only in onCreateView and
			// onResume, so after one search Enter does nothing until the fragment resumes.
			searchInProgress = true;
			// Inside MainActivity the results replace the content as a fragment; anywhere else they
			// replace this form in its container.
			if (getActivity() instanceof MainActivity) {
				MainActivity mainActivity = (MainActivity) getActivity();
				boolean isVideo;
				if (((RadioButton) _view.findViewById(R.id.search_videos))
						.isChecked()) {
					isVideo = true;
				} else {
					isVideo = false;
				}

				// The shared GlobalVarClass value is reset to 0 before the results fragment is
				// created.
				GlobalVarClass.getInstance().setValue(0);
				CategoryTab searchRecipesFragment = new CategoryTab();
				Bundle args = new Bundle();
				args.putString("SEARCH_TEXT", searchValue);
				args.putBoolean("SEARCH_VIDEO", isVideo);
				searchRecipesFragment.setArguments(args);
				mainActivity.switchContent(searchRecipesFragment);
			} else {
				// getId() is the container this fragment sits in, so the results take its place
				// there; inside SearchFragment that container is search_fragment_container.
				SearchRecipesActivity searchRecipesFragment = new SearchRecipesActivity();
				Bundle args = new Bundle();
				args.putString("SEARCH_TEXT", searchValue);
				args.putBoolean("SEARCH_VIDEO", ((RadioButton) _view.findViewById(R.id.search_videos))
						.isChecked());
				searchRecipesFragment.setArguments(args);
				getFragmentManager().beginTransaction().replace(getId(), searchRecipesFragment).commit();
			}
		}
	}

	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event) {
		boolean result = false;
		// Only the key code is checked, not down or up, so Enter is consumed on both events. After
		// a search with text, the first event sets searchInProgress and the second is skipped.
		// Other keys return false and reach the EditText.
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_ENTER:
			if (!searchInProgress) {
				search();
			}
			result = true;
			break;
		default:
			break;
		}

		return result;
	}

	@Override
	public void onBackPressed() {
		MainActivity.maininstance.onBackPressedExitApp();
	}

	@Override
	public boolean shouldPassBackButton() {
		// Unlike the search results fragments, this one returns false here, and its back handler
		// asks MainActivity to exit the app.
		return false;
	}
}
