package com.jalrotia.santosh.pricecheckindia;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start (see README): prints the launcher's categories and, given -Dcategory, taps it and
 * prints the products that CategoryDetailsActivity shows from the feed stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		feed.FeedServer.start();
		String category = System.getProperty("category");
		GridView grid = launcher();
		for (int i = 0; i < grid.getCount(); i++) {
			System.out.println(grid.getItemAtPosition(i));
		}
		if (category == null) {
			return;
		}
		ListAdapter list = tap(grid, category).getListAdapter();
		for (int i = 0; list != null && i < list.getCount(); i++) {
			System.out.println(row(list, i));
		}
	}

	static String row(ListAdapter list, int i) {
		Map<?, ?> row = (Map<?, ?>) list.getItem(i);
		return row.get("model") + ", " + row.get("brand") + ", " + row.get("section");
	}

	static GridView launcher() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		return (GridView) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** Taps the category in the launcher's grid and waits until its screen has its products. */
	static CategoryDetailsActivity tap(GridView grid, String category) throws InterruptedException {
		for (int i = 0; i < grid.getCount(); i++) {
			if (grid.getItemAtPosition(i).equals(category)) {
				grid.performItemClick(null, i, i);
			}
		}
		CategoryDetailsActivity details = Robolectric.buildActivity(CategoryDetailsActivity.class,
				shadowOf((android.app.Activity) grid.getContext()).getNextStartedActivity()).setup().get();
		await(() -> details.getListAdapter() != null);
		return details;
	}

	/** Lets the background tasks run and their results reach the main thread, for at most 5 seconds. */
	static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
