/*
 * Builds the home screen as two tabs, each hosting a whole activity: Transit runs RoutesActivity
 * and Favorites runs FavoritesActivity. Each tab gets a label and a drawable icon, and tabs appear
 * in the order they are added, so Transit comes first.
 */
package com.landetia.bus.mbtatracker;

import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.widget.TabHost;

import com.google.android.gms.ads.AdView;

public class HomeActivity extends TabActivity  {
	SharedPreferences app_preferences;
	private AdView adView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);

		TabHost tabHost = getTabHost();

		// Tab for Routes
		TabHost.TabSpec listSpec = tabHost.newTabSpec("Transit");
		// setting Title and Icon for the Tab
		listSpec.setIndicator("Transit",ContextCompat.getDrawable(this, R.drawable.nextbus));
		// The tab's content is the activity this intent starts, not a view.
		Intent listIntent = new Intent(this, RoutesActivity.class);
		listSpec.setContent(listIntent);

		// Tab for Favorites
		TabHost.TabSpec favoritesSpec = tabHost.newTabSpec("Favorites");
		favoritesSpec.setIndicator("Favorites",ContextCompat.getDrawable(this, R.drawable.favorites));
		Intent favoritesIntent = new Intent(this, FavoritesActivity.class);
		favoritesSpec.setContent(favoritesIntent);

		// Adding all TabSpec to TabHost
		tabHost.addTab(listSpec); // Adding Bus tab
		tabHost.addTab(favoritesSpec); // Adding Favorites tab
	}

}
