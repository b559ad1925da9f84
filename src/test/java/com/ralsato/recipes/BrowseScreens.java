package com.ralsato.recipes;

import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ralsato.recipes.objects.Category;
import com.ralsato.recipes.objects.Recipe;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * What the browsing tests share: the main screen, its drawer and segmented bars, the fragments it
 * nests, and the names a list shows.
 */
public abstract class BrowseScreens extends RunningApp {
	protected MainActivity main;

	/**
	 * The main screen, its window focused and visible as on a device (Robolectric's window manager
	 * leaves it hidden; the ingredient suggestions only open in a visible, focused window).
	 */
	protected MainActivity startMain() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true).get();
		// getViewRootImpl and dispatchAppVisibility are hidden framework methods, hence
		// reflection.
		Object root = View.class.getMethod("getViewRootImpl").invoke(main.getWindow().getDecorView());
		root.getClass().getMethod("dispatchAppVisibility", boolean.class).invoke(root, true);
		return main;
	}

	protected void drawerRow(int position) {
		shadowOf((ListView) main.findViewById(R.id.list_slidermenu)).performItemClick(position);
	}

	/** Taps the middle of button `index` of the four in that fragment's segmented bar. */
	protected void tapSegment(Fragment f, int index) {
		View bar = f.getView().findViewById(R.id.segmented);
		// The centre of a segment when the bar is split into four equal parts. Index 1 on a 400 px
		// bar gives (1 + 0.5) * 400 / 4 = 150.
		float x = bar.getWidth() * (index + 0.5f) / 4;
		// A down and an up at the same point make a tap. y = 5 stays inside the bar.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 5, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 5, 0));
	}

	/** Puts a tab host made from the shown one's saved state in its place, as a process restore does. */
	protected void restoreTabs() throws Exception {
		CategoryTab restored = new CategoryTab();
		// The shown host's saved state seeds the new one before it is added.
		restored.setInitialSavedState(main.getSupportFragmentManager().saveFragmentInstanceState(shown(CategoryTab.class)));
		main.switchContent(restored);
		settle(300);
	}

	protected String title() {
		return String.valueOf(main.getActionBar().getTitle());
	}

	/** The shown fragment of that class, however deep it is nested; null when there is none. */
	protected <T extends Fragment> T shown(Class<T> type) {
		return find(main.getSupportFragmentManager(), type);
	}

	private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
		// getFragments can return null when nothing was ever added.
		for (Fragment f : manager.getFragments() == null ? new ArrayList<Fragment>() : manager.getFragments()) {
			// Removed fragments can stay in the list as null entries or unadded fragments.
			if (f == null || !f.isAdded()) {
				continue;
			}
			// A fragment without a view is not shown, so the search goes on into its children and
			// siblings.
			if (type.isInstance(f) && f.getView() != null) {
				return type.cast(f);
			}
			// Depth-first through child managers, so the first match in list order wins.
			T inner = find(f.getChildFragmentManager(), type);
			if (inner != null) {
				return inner;
			}
		}
		return null;
	}

	protected ListView list(Fragment f) {
		return f == null ? null : (ListView) f.getView().findViewById(R.id.regList);
	}

	/** The recipe or category names the list of that fragment holds (empty before it loads). */
	protected List<String> names(Fragment f) {
		List<String> out = new ArrayList<String>();
		ListAdapter adapter = f == null ? null : list(f).getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item instanceof Recipe) {
				out.add(((Recipe) item).getFoodName());
			} else if (item instanceof Category) {
				out.add(((Category) item).getName());
			}
		}
		return out;
	}
}
