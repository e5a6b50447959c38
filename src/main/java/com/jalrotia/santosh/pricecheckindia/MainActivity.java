/*
 * Builds the launcher screen in code with a two-column grid whose cells come, in array order, from
 * the categories string array. A tap sends the tapped cell's text to CategoryDetailsActivity under
 * the "category" extra.
 */
package com.jalrotia.santosh.pricecheckindia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

/**
 * The launcher: shows the categories in a grid, and a tapped category opens CategoryDetailsActivity.
 */
public class MainActivity extends Activity {
	private GridView gridView;
	private GridViewAdapter gridAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gridView = new GridView(this);
		gridView.setNumColumns(2);
		// Each array entry becomes one cell drawn with the platform's one-line list item layout,
		// so grid position i in the click listener maps straight to getItem(i).
		gridAdapter = new GridViewAdapter(this, getResources().getStringArray(R.array.categories));
		gridView.setAdapter(gridAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				Intent in = new Intent(MainActivity.this, CategoryDetailsActivity.class);
				in.putExtra("category", gridAdapter.getItem(i));
				startActivity(in);
			}
		});
		setContentView(gridView);
	}

	/**
	 * Static, so the adapter keeps no hidden reference to an enclosing activity beyond the context
	 * passed in.
	 */
	public static class GridViewAdapter extends ArrayAdapter<String> {
		public GridViewAdapter(Context context, String[] categories) {
			super(context, android.R.layout.simple_list_item_1, categories);
		}
	}
}
