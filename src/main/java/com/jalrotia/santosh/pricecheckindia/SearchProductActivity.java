/*
 * Starts one background download of a category's product feed when the screen is created. It then
 * filters the products on the main thread and binds the matches to list rows. The feed URL is
 * fixed at creation from the "category" extra, and the "product" extra is lowercased once, so each
 * comparison only lowercases the feed side. A tapped row passes its model and store-array text to
 * StoreActivity, read back from the row's own TextViews.
 */
package com.jalrotia.santosh.pricecheckindia;

import android.app.ListActivity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads the feed of the "category" extra (in its underscore form) and lists the products with
 * stores whose model or brand contains the "product" extra, ignoring case.
 */
public class SearchProductActivity extends ListActivity {
	/**
	 * Filled only in onPostExecute and bound by reference to the adapter; each map uses the keys
	 * named in the adapter's from array.
	 */
	ArrayList<HashMap<String, String>> productList;

	private String urlPrefix = "http://api.pricecheckindia.com/feed/product/";
	private String urlSuffix = ".json?user=demo_user&key=YOUR_API_KEY";

	HttpRestClient hClient;

	String product;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		productList = new ArrayList<HashMap<String, String>>();
		product = getIntent().getStringExtra("product").toLowerCase();
		hClient = new HttpRestClient(urlPrefix + getIntent().getStringExtra("category") + urlSuffix);

		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				Intent in = new Intent(getApplicationContext(), StoreActivity.class);
				// Read from the row's views rather than from productList, so this depends on
				// list_item binding storeList and model to these ids.
				in.putExtra("StoreList", ((TextView) view.findViewById(R.id.storeList)).getText().toString());
				in.putExtra("Title", ((TextView) view.findViewById(R.id.model)).getText().toString());
				startActivity(in);
			}
		});

		// The argument is never read by doInBackground.
		new SearchAsyncTask().execute("");
	}

	// Download the category products and show those that match
	private class SearchAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			try {
				hClient.Execute(HttpRestClient.RequestMethod.GET);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Execute resets the response to null before connecting, so after an exception this
			// returns null rather than an earlier body.
			return hClient.getResponse();
		}

		@Override
		protected void onPostExecute(String response) {
			if (response == null) {
				Toast.makeText(getApplicationContext(), "Error searching Products. Please check your internet connection!", Toast.LENGTH_LONG).show();
				return;
			}
			// A missing key in any product throws out of the loop before setListAdapter, so no
			// list appears, not even the rows matched before it.
			try {
				JSONArray products = new JSONObject(response).getJSONArray("product");
				for (int i = 0; i < products.length(); i++) {
					JSONObject p = products.getJSONObject(i);
					String model = p.getString("model");
					String brand = p.getString("brand");
					JSONArray stores = p.getJSONArray("stores");

					// Products with an empty stores array are skipped even when they match; for
					// the query "moto g", the model "Moto G" matches through its lowercase form.
					if (stores.length() > 0 && (model.toLowerCase().contains(product) || brand.toLowerCase().contains(product))) {
						HashMap<String, String> item = new HashMap<String, String>();
						item.put("model", model);
						item.put("brand", brand);
						// For example, two stores give "2 Stores Available"; one store gives "1
						// Stores Available".
						item.put("section", stores.length() + " Stores Available");
						item.put("storeList", stores.toString());
						productList.add(item);
					}
				}

				setListAdapter(new SimpleAdapter(SearchProductActivity.this, productList,
						R.layout.list_item, new String[] { "model", "brand", "section", "storeList" }, new int[] {
						R.id.model, R.id.brand, R.id.section, R.id.storeList }));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
