/*
 * Parses the stores JSON text passed from SearchProductActivity's rows into one name-and-price map
 * per store. It shows them in the platform's two-line list item, with the name above the price and
 * the window title taken from the "Title" extra.
 */
package com.jalrotia.santosh.pricecheckindia;

import android.app.ListActivity;
import android.os.Bundle;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists a product's stores with their prices. The "StoreList" extra holds the stores JSON array as
 * text and "Title" the product's model.
 */
public class StoreActivity extends ListActivity {
	ArrayList<HashMap<String, String>> storeList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra("Title"));

		storeList = new ArrayList<HashMap<String, String>>();
		// A parse error or a store missing either key ends the loop, but the adapter is still set,
		// so stores read before the failure are shown.
		try {
			JSONArray stores = new JSONArray(getIntent().getStringExtra("StoreList"));
			for (int i = 0; i < stores.length(); i++) {
				JSONObject s = stores.getJSONObject(i);

				HashMap<String, String> store = new HashMap<String, String>();
				store.put("store", s.getString("store"));
				store.put("price", s.getString("price"));
				storeList.add(store);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		setListAdapter(new SimpleAdapter(this, storeList, android.R.layout.simple_list_item_2,
				new String[] { "store", "price" }, new int[] { android.R.id.text1, android.R.id.text2 }));
	}
}
