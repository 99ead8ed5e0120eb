/*
 * Lists the stops of one direction of a route and opens arrival times for the one tapped. It reads
 * routeNum and direction from the intent and copies from the shared NextbusApplication.stopMarkers
 * each stop whose direction equals the extra. It shows that copy, one row per BusStopMarker as its
 * toString gives it. The tap handler passes routeNum with the tapped stop's title and id to
 * StopTimesActivity.
 */
package com.landetia.bus.mbtatracker;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdTargetingOptions;

import java.util.ArrayList;

/**
 * Lists the stops of the chosen direction, loaded by DirectionsActivity, and opens the arrival
 * times of the one tapped.
 */
public class StopsActivity extends AppCompatActivity {
	String routeNum;
	AdLayout mAdLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stops);
		Bundle extras = getIntent().getExtras();
		routeNum = extras.getString("routeNum");
		String direction = extras.getString("direction");
		setTitle(direction);

		// A local copy, final so the listener can use it, keeps positions in the tap handler
		// matching the rows even if the shared list changes later.
		final ArrayList<BusStopMarker> stops = new ArrayList<BusStopMarker>();
		for (BusStopMarker stop : NextbusApplication.getApplication().stopMarkers) {
			// An exact, case-sensitive match; with no direction extra nothing matches and the list
			// is empty.
			if (stop.getStopDirection().equals(direction)) {
				stops.add(stop);
			}
		}
		ListView lvStops = (ListView)findViewById(R.id.listStops);
		lvStops.setAdapter(new ArrayAdapter<BusStopMarker>(this, android.R.layout.simple_list_item_1, stops));
		lvStops.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View viewClicked, int position, long rowId) {
				Intent stopTimesIntent = new Intent(StopsActivity.this, StopTimesActivity.class);
				stopTimesIntent.putExtra("routeNum", routeNum);
				stopTimesIntent.putExtra("stopTitle", stops.get(position).getStopTitle());
				// StopTimesActivity reads this extra with getInt, so the id must travel as an int.
				stopTimesIntent.putExtra("stop", stops.get(position).getStopId());
				startActivity(stopTimesIntent);
			}
		});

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
}
