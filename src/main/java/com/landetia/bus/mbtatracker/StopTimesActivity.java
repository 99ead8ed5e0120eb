/*
 * Shows the next arrivals at one stop and can save that stop as a favorite. onCreate reads
 * routeNum, stopTitle and the int stop id from the starting intent, sets the title and starts
 * GetPredictionsTask. That task calls RouteMapActivity.StopPredictionPullParser off the main
 * thread and writes its text into tvStopTimes. The one options item stores the stop in the app's
 * shared preferences, keyed by its title. An ad view is added and is destroyed with the activity.
 */
package com.landetia.bus.mbtatracker;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdTargetingOptions;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Shows the next arrivals at one stop of a route, and saves the stop as a favorite.
 */
public class StopTimesActivity extends AppCompatActivity {
	String routeNum;
	String stopTitle;
	int stopId;
	AdLayout mAdLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stoptimes);
		// The starting intent must carry extras; otherwise getExtras gives null and the reads
		// below throw.
		Bundle extras = getIntent().getExtras();
		routeNum = extras.getString("routeNum");
		stopTitle = extras.getString("stopTitle");
		// getInt gives 0 when the extra is missing or is not an int.
		stopId = extras.getInt("stop");
		setTitle(stopTitle);

		new GetPredictionsTask().execute("");

		AddAdView();
	}

	private void AddAdView() {
		AdRegistration.setAppKey(TransitApplication.getAmazonAdunitId());
		mAdLayout = new AdLayout(this);
		LinearLayout layout = (LinearLayout)findViewById(R.id.mainLayout);
		layout.addView(mAdLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		mAdLayout.loadAd(new AdTargetingOptions());
	}

	@Override
	public void onDestroy() {
		if (mAdLayout != null) {
			mAdLayout.destroy();
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// onOptionsItemSelected does not look at the item id, so this is the one item it expects.
		menu.add(0, 0, 0, "Add to favorites");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// FavoritesActivity lists the keys and sorts the set to find the route, then the stop id.
		SharedPreferences.Editor editor = getSharedPreferences(TransitApplication.getPreferenceFileName(), MODE_PRIVATE).edit();
		// Keyed by stop title, so saving a second stop with the same title replaces the first. For
		// route 39 and stop 1234 the set is {"route=39", "stop=1234"}.
		editor.putStringSet(stopTitle, new HashSet<String>(Arrays.asList("route=" + routeNum, "stop=" + stopId)));
		// commit writes synchronously, so a FavoritesActivity opened right after already sees the
		// stop.
		editor.commit();
		Toast.makeText(this, stopTitle + " added to favorites", Toast.LENGTH_SHORT).show();
		return true;
	}

	private class GetPredictionsTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... urls) {
			try {
				return RouteMapActivity.StopPredictionPullParser(routeNum, stopId);
			} catch (Exception e) {
				e.printStackTrace();
				// This text replaces the arrival times whenever the load throws.
				return "Predictions not available!";
			}
		}

		@Override
		protected void onPostExecute(String result) {
			((TextView)findViewById(R.id.tvStopTimes)).setText(result);
		}
	}
}
