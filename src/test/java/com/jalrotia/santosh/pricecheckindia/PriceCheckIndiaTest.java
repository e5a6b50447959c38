/*
 * Drives the app's screens under Robolectric against a local feed server that FeedServer.start
 * sets as the JVM's HTTP proxy, so the real HttpURLConnection downloads reach it. Helpers build
 * each next activity from the intent the previous screen started. Start.await pumps the main
 * looper until background results arrive, and the tests then check rows, toasts, dialogs and the
 * category cache.
 */
package com.jalrotia.santosh.pricecheckindia;

import static com.jalrotia.santosh.pricecheckindia.Start.await;
import static com.jalrotia.santosh.pricecheckindia.Start.launcher;
import static com.jalrotia.santosh.pricecheckindia.Start.row;
import static com.jalrotia.santosh.pricecheckindia.Start.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PriceCheckIndiaTest {
	/**
	 * Started once for the class, and its proxy settings stay in effect for every test, which is
	 * why the refresh test restores the port it changes.
	 */
	@BeforeClass
	public static void startFeed() throws Exception {
		feed.FeedServer.start();
	}

	static SharedPreferences cache() {
		// The tests read this cache by category name with contains and getString.
		return RuntimeEnvironment.getApplication().getSharedPreferences(CategoryDetailsActivity.PREFS_NAME, Context.MODE_PRIVATE);
	}

	static CategoryDetailsActivity open(String category) {
		Intent in = new Intent().putExtra("category", category);
		return Robolectric.buildActivity(CategoryDetailsActivity.class, in).setup().get();
	}

	/** Taps the list's row and opens the activity that the tap started. */
	static <T extends Activity> T tapRow(ListView list, int i, Class<T> type) {
		// getView builds a real row, so the click listener can read the row's TextViews; the
		// position is also passed as the id.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		Intent in = shadowOf((Activity) list.getContext()).getNextStartedActivity();
		assertEquals(type.getName(), in.getComponent().getClassName());
		return Robolectric.buildActivity(type, in).setup().get();
	}

	static ListView search(CategoryDetailsActivity details, String text) throws Exception {
		// Counted before the click so a toast from this search can be told apart from earlier
		// ones; the wait ends when either the list is set or a new toast appears.
		int toasts = ShadowToast.shownToastCount();
		((EditText) details.findViewById(R.id.searchText)).setText(text);
		details.SearchProduct_Click(null);
		SearchProductActivity search = Robolectric.buildActivity(SearchProductActivity.class,
				shadowOf(details).getNextStartedActivity()).setup().get();
		await(() -> search.getListAdapter() != null || ShadowToast.shownToastCount() > toasts);
		return search.getListView();
	}

	@Test
	public void launcherCategoryDownloadsListsProductsWithStoresAndCaches() throws Exception {
		CategoryDetailsActivity details = tap(launcher(), "Mobile Phones");
		assertEquals("Mobile Phones", ((TextView) details.findViewById(R.id.title)).getText().toString());
		ListAdapter list = details.getListAdapter();
		assertEquals(3, list.getCount());
		assertEquals("Galaxy S5, Samsung, 2 Stores Available", row(list, 0));
		assertEquals("Moto G, Motorola, 2 Stores Available", row(list, 2));
		// Checks that the downloaded feed text is stored under the category's name.
		assertTrue(cache().getString("Mobile Phones", "").contains("Lumia 520"));
	}

	@Test
	public void cacheIsShownUntilRefreshReplacesIt() throws Exception {
		// The row shows "1 Stores Available" rather than the seeded "s", so the section text comes
		// from the one store object.
		cache().edit().putString("Laptops", "{\"product\":[{\"model\":\"Old\",\"brand\":\"B\",\"section\":\"s\",\"stores\":[{}]}]}").commit();
		CategoryDetailsActivity details = open("Laptops");
		await(() -> details.getListAdapter() != null);
		assertEquals("Old, B, 1 Stores Available", row(details.getListAdapter(), 0));
		assertEquals("Products shown are from cache. Press Refresh button to update the product list", ShadowToast.getTextOfLatestToast());

		details.RefreshProduct_Click(null);
		// Waits on the row count, because the adapter is already set from the cache.
		await(() -> details.getListView().getCount() == 2);
		assertEquals("Pavilion 14, HP, 2 Stores Available", row(details.getListAdapter(), 1));
		assertTrue(cache().getString("Laptops", "").contains("Pavilion 14"));

		// A refresh that can't connect drops the body that the client had before.
		String port = System.getProperty("http.proxyPort");
		// Moving the proxy port away from the feed server makes the refresh unable to connect
		// while the server keeps running.
		System.setProperty("http.proxyPort", "1");
		try {
			details.RefreshProduct_Click(null);
			// The assertion shows the screen removes the category's cache entry once it gets that
			// null.
			await(() -> !cache().contains("Laptops"));
		} finally {
			// Restored even if the wait throws, so later tests still reach the feed server.
			System.setProperty("http.proxyPort", port);
		}
		assertFalse(cache().contains("Laptops"));
	}

	@Test
	public void noNetworkAndNoCacheAsksForInternet() {
		// A null active network makes the device look offline; Robolectric gives each test a fresh
		// application, so Laptops has no cache here.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		open("Laptops");
		assertEquals("This application requires an access to Internet. Please connect to internet and try again",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void failedDownloadsShowErrorsAndCacheNothing() throws Exception {
		CategoryDetailsActivity details = open("Tablets");
		await(() -> ShadowToast.getLatestToast() != null);
		assertEquals("Error getting Category Products. Please check your internet connection!", ShadowToast.getTextOfLatestToast());
		assertFalse(cache().contains("Tablets"));

		// The search's own download also fails, so search() stops waiting on the new toast rather
		// than on a list.
		search(details, "dell");
		assertEquals("Error searching Products. Please check your internet connection!", ShadowToast.getTextOfLatestToast());

		// A product without its section makes the body unreadable.
		open("Cameras");
		// Matched by prefix because the toast from opening Tablets stays the latest until this one
		// appears.
		await(() -> ShadowToast.getTextOfLatestToast().startsWith("Error reading"));
		assertEquals("Error reading Category Products. Please try again later!", ShadowToast.getTextOfLatestToast());
		assertFalse(cache().contains("Cameras"));
	}

	@Test
	public void productOpensItsStores() throws Exception {
		StoreActivity stores = tapRow(tap(launcher(), "Mobile Phones").getListView(), 0, StoreActivity.class);
		assertEquals("Galaxy S5", stores.getTitle().toString());
		// StoreActivity's list items are the maps built from Galaxy S5's store array, so get reads
		// their keys directly.
		assertEquals("Flipkart", ((Map<?, ?>) stores.getListView().getItemAtPosition(0)).get("store"));
		assertEquals("28500", ((Map<?, ?>) stores.getListView().getItemAtPosition(1)).get("price"));
	}

	@Test
	public void searchListsMatchingBrandsOrModelsAndOpensStores() throws Exception {
		CategoryDetailsActivity details = open("Mobile Phones");
		details.SearchProduct_Click(null);
		// An empty search text shows a prompt and starts no activity, which the null next-started
		// intent confirms.
		assertEquals("Please enter a product search text", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(details).getNextStartedActivity());

		// Matching lowercases both sides, so "SAMSUNG" finds the two Samsung products by brand.
		ListView list = search(details, "SAMSUNG");
		assertEquals(2, list.getCount());
		assertEquals("Galaxy Note 3, Samsung, 1 Stores Available", row(list.getAdapter(), 1));

		list = search(details, "moto g");
		assertEquals(1, list.getCount());
		assertEquals("Moto G", tapRow(list, 0, StoreActivity.class).getTitle().toString());
	}

	@Test
	public void optionsMenuHoldsSettings() {
		CategoryDetailsActivity details = open("Laptops");
		// RoboMenu lets onCreateOptionsMenu inflate the real menu without a window, and selecting
		// the settings item must report it was handled.
		RoboMenu menu = new RoboMenu(details);
		details.onCreateOptionsMenu(menu);
		assertTrue(details.onOptionsItemSelected(menu.findItem(R.id.action_settings)));
	}
}
