/*
 * Shows the products of one category, whose name comes from the "category" intent extra, in a list
 * with a banner ad, a refresh button and a search box. onCreate first looks for a cached JSON
 * response in shared preferences under the category name. If one is found,
 * ParseCategoryDetailsFromResponse shows it after a one-second background delay. If not, and a
 * network is active, RestHttpAsyncTask downloads the feed through the HttpRestClient built in
 * onCreate, caches the body and fills the list while a progress dialog is up. Tapping a row opens
 * StoreActivity with that row's store list and model, and the search button opens
 * SearchProductActivity.
 */
package com.jalrotia.santosh.pricecheckindia;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryDetailsActivity extends ListActivity {
	public final static String PREFS_NAME = "PriceCheckIndiaPrefs";
	/**
	 * Rows bound to list_item, each a map with the keys model, brand, section and storeList; both
	 * parse tasks add to this same list.
	 */
	ArrayList<HashMap<String, String>> productList;
	private GridView gridView;
	private MainActivity.GridViewAdapter gridAdapter;

	private String urlPrefix = "http://api.pricecheckindia.com/feed/product/";
	private String urlSuffix = ".json?user=demo_user&key=YOUR_API_KEY";

    // products JSONArray
    JSONArray products = null;
	/**
	 * Built once in onCreate for this category's URL, so both the first download and every refresh
	 * request the same address and read the body back through getResponse.
	 */
	HttpRestClient hClient;

	/**
	 * Category name used as the shown heading and as the preferences cache key; only the URL and
	 * the search extra use it with spaces replaced.
	 */
	String title;

	/**
	 * Created just before a download task starts and dismissed in that task's onPostExecute.
	 */
	private ProgressDialog progress;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.category_details_activity);


		// Banner Ad
		AdView mAdView = findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		productList = new ArrayList<HashMap<String, String>>();

        title = getIntent().getStringExtra("category");
        TextView titleTextView=findViewById(R.id.title);
        titleTextView.setText(title);
		setTitle("Price Check India");

		try{
			// Spaces in the category become underscores, so "Mobile Phones" is requested as urlPrefix +
			// "Mobile_Phones" + urlSuffix.
			String path = urlPrefix+title.replace(" ", "_") + urlSuffix;
			hClient = new HttpRestClient(path);

		ListView lv=getListView();
		// The listener reads the text of the storeList and model views inside the tapped row, so
		// it depends on the adapter binding those keys to those view ids.
		lv.setOnItemClickListener( new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				String storeList = ((TextView) view.findViewById(R.id.storeList)).getText().toString();
				String model = ((TextView) view.findViewById(R.id.model)).getText().toString();

				Intent in = new Intent(getApplicationContext(), StoreActivity.class);
				in.putExtra("StoreList", storeList);
				in.putExtra("Title", model);

				startActivity(in);

			}
		});

		//Check for cache
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // The key is the unmodified title, so "Mobile Phones" is cached under "Mobile Phones"; the
        // default is an empty string when nothing is stored.
        String response = settings.getString(title,"");

		if(response != ""){
			new ParseCategoryDetailsFromResponse().execute(response);
		}else{
			if(isConnected()){
				// The task starts before the dialog exists, but its onPostExecute runs on the main
				// thread only after onCreate returns, so progress is set by the time it is
				// dismissed.
				new RestHttpAsyncTask().execute("");

			progress = new ProgressDialog(this);
			progress.setTitle("Please Wait");
			progress.setMessage("Loading Products for "+title+"...");
			progress.setCancelable(false);
			progress.show();

			}else{
				AlertDialog.Builder dlg = new AlertDialog.Builder(this);
				String message = "This application requires an access to Internet. Please connect to internet and try again";
				dlg.setMessage(message);
				dlg.setTitle("Price Check India");
				dlg.setCancelable(true);
				dlg.setPositiveButton("OK", null);
				dlg.create().show();
			}
		}

        }catch(Exception e){

        }

	}

	/**
	 * Takes the same download path as onCreate but skips the cache check, and its result
	 * overwrites the cached entry for this title.
	 */
	public void RefreshProduct_Click(View v){
		if(isConnected()){
			new RestHttpAsyncTask().execute("");

			progress = new ProgressDialog(this);
			progress.setTitle("Please Wait");
			progress.setMessage("Refreshing Products for "+title+"...");
			progress.setCancelable(false);
			progress.show();

		}else{
			AlertDialog.Builder dlg = new AlertDialog.Builder(this);
			String message = "This application requires an access to Internet. Please connect to internet and try again";
			dlg.setMessage(message);
			dlg.setTitle("Price Check India");
			dlg.setCancelable(true);
			dlg.setPositiveButton("OK", null);
			dlg.create().show();
		}
	}

	/**
	 * Holds a title and an optional bitmap; with the one-argument constructor the image stays
	 * null.
	 */
	public class ProductItem {
		private String title;
		private Bitmap image;

		public ProductItem( String title) {
			super();
			this.title = title;
		}
		public ProductItem(Bitmap image, String title) {
			super();
			this.image = image;
			this.title = title;
		}

	}

	public void SearchProduct_Click(View v){
		EditText searchText = findViewById(R.id.searchText);

		// Blank search text only shows a toast, and no activity is started.
		if( searchText.getText().toString().equals(null) ||  searchText.getText().toString().equals("")){
			ToastMessage("Please enter a product search text");
			return;
		}
		Intent in = new Intent(this, SearchProductActivity.class);
		String product = searchText.getText().toString();
		in.putExtra("product", product);
		// The category is passed in the same underscored form used in the feed URL.
		in.putExtra("category", title.replace(" ", "_"));

		//Hide keyboard
		InputMethodManager imm = (InputMethodManager)getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);

		startActivity(in);
	}

	private void ToastMessage(String s) {
		Context context = getApplicationContext();
		int duration = Toast.LENGTH_LONG;
		
		Toast toast = Toast.makeText(context, s, duration);
		toast.show();
	}

	/**
	 * Returns false when there is no active network, since getActiveNetworkInfo then returns null,
	 * as well as when that network is not connected.
	 */
	public boolean isConnected(){
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected())
			return true;
		else
			return false;
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_category_details, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			// The settings item is consumed here without any further action.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	// Download the category products, cache the JSON and show them
	private class RestHttpAsyncTask extends
			AsyncTask<String, Void, String> {


		@Override
		protected String doInBackground(String... params) {
			try {
				// Execute performs the GET off the main thread; the body stays inside hClient, so
				// the task returns null and onPostExecute reads the body from the client instead
				// of its own argument.
				hClient.Execute(HttpRestClient.RequestMethod.GET);
			} catch (Exception e) {
				e.printStackTrace();
				progress.dismiss();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String response) {
			String body = hClient.getResponse();

			//Store in cache
			SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();

			// The body is written before it is parsed, so a later onCreate for the same title
			// takes the cache path.
			editor.putString(title, body); // value to store

			// Commit the edits!
			editor.commit();

			//Parse JSON
			if(body != null){
                try {
                    JSONObject jsonObj = new JSONObject(body);

                    // Getting JSON Array node
                    products = jsonObj.getJSONArray("product");

                    // Replace any previously shown products
                    productList.clear();

                    // looping through all products
                    for (int i = 0; i < products.length(); i++) {
                        JSONObject p = products.getJSONObject(i);

                        String model = p.getString("model");
                        String brand = p.getString("brand");
                        // The value is not kept, but getString throws if the key is missing, so
                        // one product without "section" sends the whole parse to the catch below.
                        p.getString("section");
                        JSONArray stores = p.getJSONArray("stores");

                        // tmp hashmap for single product
                        HashMap<String, String> product = new HashMap<String, String>();

                        // Products with no stores get no row; a product with 3 stores is shown
                        // with "3 Stores Available".
                        if(stores.length() > 0) {
                            // adding each child node to HashMap key => value
                            product.put("model", model);
                            product.put("brand", brand);
                            product.put("section", stores.length() + " Stores Available");
                            // The stores array is kept as JSON text, and a row tap passes it to
                            // StoreActivity as the StoreList extra.
                            product.put("storeList", stores.toString());

                            // adding product to product list
                            productList.add(product);
                        }

                    }

                    ListAdapter adapter = new SimpleAdapter(
                            CategoryDetailsActivity.this, productList,
                            R.layout.list_item, new String[] { "model", "brand", "section", "storeList" }, new int[] {
                            R.id.model, R.id.brand, R.id.section, R.id.storeList });

                    setListAdapter(adapter);

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body that can't be read is not kept, so the next open downloads again.
                    editor.remove(title).commit();
                    ToastMessage("Error reading Category Products. Please try again later!");
                }



			}else{
				ToastMessage("Error getting Category Products. Please check your internet connection!");
			}

    		// The dialog is dismissed on both the success and the error path.
    		progress.dismiss();
		}
	}

	//Parse cached response
	private class ParseCategoryDetailsFromResponse extends
			AsyncTask<String, Void, String> {


		@Override
		protected String doInBackground(String... params) {

			try {
				// No progress dialog is shown on the cache path; the sleep only delays when the
				// rows appear.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			// The cached string is passed on unchanged to onPostExecute.
			return params[0];
		}

		@Override
		protected void onPostExecute(String response) {

			//Parse JSON
			try {
				// The rows are built the same way as in RestHttpAsyncTask.onPostExecute, so a
				// change to the row keys or the store filter has to be made in both.
				JSONObject jsonObj = new JSONObject(response);

				// Getting JSON Array node
				products = jsonObj.getJSONArray("product");

				// looping through all products
				for (int i = 0; i < products.length(); i++) {
					JSONObject p = products.getJSONObject(i);

					String model = p.getString("model");
					String brand = p.getString("brand");
					p.getString("section");
					JSONArray stores = p.getJSONArray("stores");

					// tmp hashmap for single product
					HashMap<String, String> product = new HashMap<String, String>();

					if(stores.length() > 0) {
						// adding each child node to HashMap key => value
						product.put("model", model);
						product.put("brand", brand);
						product.put("section", stores.length() + " Stores Available");
						product.put("storeList", stores.toString());

						// adding product to product list
						productList.add(product);
					}

				}

				ListAdapter adapter = new SimpleAdapter(
						CategoryDetailsActivity.this, productList,
						R.layout.list_item, new String[] { "model", "brand", "section", "storeList" }, new int[] {
						R.id.model, R.id.brand, R.id.section, R.id.storeList });

				setListAdapter(adapter);
				// The cache notice is shown only after a successful parse; a JSON error here only
				// prints a stack trace and leaves the list as it was.
				ToastMessage("Products shown are from cache. Press Refresh button to update the product list");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
