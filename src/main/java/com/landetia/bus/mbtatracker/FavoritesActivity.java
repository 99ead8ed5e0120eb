package com.landetia.bus.mbtatracker;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdTargetingOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Lists saved favorites and opens stop times for the one tapped.
 */
public class FavoritesActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

	private List<String> names = new ArrayList<String>();
	private HashMap<String, HashSet> ids = new HashMap<String, HashSet>();
	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	private ArrayAdapter<String> adapter;
	protected ListView favoritesList;
	private AdLayout mAdLayout;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorites);

		favoritesList = (ListView) findViewById(R.id.listViewFavorites);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names);
		favoritesList.setAdapter(adapter);

		favoritesList.setOnItemClickListener(this);
		registerForContextMenu(favoritesList);

		// load favorites from storage
		preferences = getSharedPreferences(TransitApplication.getPreferenceFileName(),MODE_PRIVATE);
		editor = preferences.edit();
		LoadFavorites();

		AddAdView();
	}

	@Override
	public void onResume() {
		// reload favorites in case they changed while away
		LoadFavorites();
		super.onResume();
	}

	private void AddAdView() {
		AdRegistration.setAppKey(TransitApplication.getAmazonAdunitId());

		// Dynamically create ad view using the Amazon Mobile Ads SDK
		mAdLayout = new AdLayout(this);
		LinearLayout layout = (LinearLayout)findViewById(R.id.mainLayout);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		layout.addView(mAdLayout, lp);

		// You may set targeting options to provide additional data points to help target ads.
		AdTargetingOptions adOptions = new AdTargetingOptions();

		// Call the loadAd method
		mAdLayout.loadAd(adOptions);

	}

	@Override
	public void onDestroy() {
		if (mAdLayout != null) {
			mAdLayout.destroy();
		}
		super.onDestroy();
	}

	/**
	 * Every preference key is a favorite's display name, and every value must be a HashSet, or the
	 * cast throws.
	 */
	private void LoadFavorites() {
		// load favorite from storage
		Map<String,?> prefsMap = preferences.getAll();

		names.clear();
		ids.clear();
		for (Map.Entry<String, ?> entry : prefsMap.entrySet()) {
			names.add(entry.getKey());
			ids.put(entry.getKey(), (HashSet) entry.getValue());
		}

		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View viewClicked, int position, long rowId) {
		// The row text is the preference key, so it finds that favorite's set.
		String name = ((TextView) viewClicked).getText().toString();
		Set id = ids.get(name);
		// A set keeps no order: it holds "route=" + the route and "stop=" + the stop id, which
		// sorting puts in that order; the stop id must parse as an int.
		Iterator<String> iterator = new TreeSet<String>(id).iterator();
		String routeNum = iterator.next().substring("route=".length());
		String StopId = iterator.next().substring("stop=".length());

		Intent routestopsIntent = new Intent(FavoritesActivity.this,StopTimesActivity.class);
		routestopsIntent.putExtra("routeNum", routeNum);
		routestopsIntent.putExtra("stopTitle", name);
		routestopsIntent.putExtra("stop", Integer.parseInt(StopId));
		startActivity(routestopsIntent);
	}	
}
