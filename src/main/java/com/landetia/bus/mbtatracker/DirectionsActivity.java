/*
 * Shows the directions of one route, which arrives as the "routeNum" extra, and lets the user open
 * a direction's stops or the whole route map. On create it resets the shared application lists. If
 * a network is connected, a background task fetches the route configuration XML, fills the shared
 * stopMarkers list with the route's stops, tags each stop with its direction and returns the
 * direction names. Back on the UI thread, those names fill the list, and tapping one stores it in
 * the shared direction field and starts StopsActivity.
 */
package com.landetia.bus.mbtatracker;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdTargetingOptions;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class DirectionsActivity extends AppCompatActivity {
	String routeNum;
	Button displayMapButton;
	AdLayout mAdLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_direction);
		Bundle extras = getIntent().getExtras();
		// The starting intent must carry extras holding "routeNum"; if there are no extras at all,
		// this line throws.
		routeNum = extras.getString("routeNum");
		setTitle(routeNum);

		// The parser only appends to stopMarkers, so resetting these shared lists first keeps
		// stops from a previously viewed route out of them.
		NextbusApplication.getApplication().directionList = new ArrayList<String>();
		NextbusApplication.getApplication().stopMarkers = new ArrayList<>();
		NextbusApplication.getApplication().vehicleMarkers = new ArrayList<>();
		ListView lvRoutesAll = (ListView)findViewById(R.id.listRoutesAll);
		lvRoutesAll.setScrollbarFadingEnabled(false);

		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			// The argument is ignored, because doInBackground reads routeNum from the activity.
			new GetDirectionAndStopsTask().execute("");
		} else {
			// show the no-connection message instead of the list
			TextView tvTitle = (TextView)findViewById(R.id.tvListRoutesTitle);
			lvRoutesAll.setVisibility(View.GONE);
			tvTitle.setText("No connection to internet detected, please restart the application with network connectivity");
		}  

		// Setup map button
		displayMapButton = (Button)findViewById(R.id.displaymap);
		// This button and the "Map" menu item both start RouteMapActivity with the same route
		// extra.
		displayMapButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent routestopsIntent = new Intent(DirectionsActivity.this, RouteMapActivity.class);
				routestopsIntent.putExtra("routeNum", routeNum);
				startActivity(routestopsIntent);
			}
		});

		AddAdView();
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
		// Releases the ad view before teardown; the null check covers an activity destroyed before
		// AddAdView ran.
		if (mAdLayout != null) {
			mAdLayout.destroy();
		}
		super.onDestroy();
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Leaves the menu empty here; onPrepareOptionsMenu rebuilds its single item each time the
		// menu is shown.
		menu.clear();
		return true;
	}

    @Override
	public boolean onPrepareOptionsMenu(Menu menu) 
    { 
        menu.clear(); 
        // The item is in group 0 with id 0, and onOptionsItemSelected switches on the group id, so
        // this item opens the map.
        menu.add(0, 0, 0, "Map"); 
        return super.onPrepareOptionsMenu(menu); 
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch(item.getGroupId()) {
		case 0:
			// opens up map of entire route
			Intent routestopsIntent = new Intent(DirectionsActivity.this, RouteMapActivity.class);
			routestopsIntent.putExtra("routeNum", routeNum);
			startActivity(routestopsIntent);
			break;
		}
		// Reports every item as handled, even one outside group 0.
		return true;
	}
	
	/**
	 * Returns the response stream only for a 200 reply and null for any other status. A non-HTTP
	 * URL, or any exception while connecting, surfaces as an IOException naming the URL.
	 */
	private InputStream OpenHttpConnection(String urlStr) throws IOException {
		InputStream in = null;
		int resCode = -1;
		URL url = new URL(urlStr);
		URLConnection conn = url.openConnection();

		if (!(conn instanceof HttpURLConnection)) {
			throw new IOException("Connection is not HTTP");
		} 
		try{
			HttpURLConnection httpConn = (HttpURLConnection)conn;
			httpConn.setInstanceFollowRedirects (true);
			httpConn.setRequestMethod("GET");
			httpConn.connect();
			resCode = httpConn.getResponseCode();
			if (resCode == HttpURLConnection.HTTP_OK) {
				in = httpConn.getInputStream();
			}
		} catch (Exception e) {
			Log.d("Networking", e.getLocalizedMessage());
			throw new IOException("Error connecting to URL: " + urlStr);
		}
		return in;
	}

	/**
	 * Parses the route configuration in one pass. First the stop elements become BusStopMarker
	 * objects appended to the shared stopMarkers list; then each direction element's name is
	 * collected and copied onto the markers of the stops it lists. The reply must list all stops
	 * before any direction. Returns the direction names in document order: an IOException yields
	 * the names gathered so far, and a reply with no stops yields an empty list.
	 */
	private ArrayList<String> DirectionAndStopsListPullParser(String rte) throws XmlPullParserException, IOException{
		InputStream in = null;
		ArrayList<String> directionListStr = new ArrayList<String>();

		try {
			// prepare for pull parsing
			String url = "http://webservices.nextbus.com/service/publicXMLFeed?command=routeConfig&a="+TransitApplication.getAgency()+"&r="+rte+"&terse";		
			in = OpenHttpConnection(url);

			XmlPullParserFactory factory = XmlPullParserFactory.newInstance(); 
			XmlPullParser xpp = factory.newPullParser();
			// A null encoding lets the parser detect the encoding from the stream itself.
			xpp.setInput(in, null);		

			int eventType;
			
			// Skip ahead to the first stop of the route; a reply without stops has no directions
			do {
				eventType = xpp.next();
				if (eventType == XmlPullParser.END_DOCUMENT) return directionListStr;
			} while (eventType != XmlPullParser.START_TAG || !xpp.getName().equals("stop"));

			// Load all stops of the route with their locations
			while (xpp.getName().equals("stop")) {
				// Stop elements without a stopId are skipped. For the others, lat, lon and stopId
				// must parse as numbers, or the NumberFormatException leaves this method uncaught.
				if(xpp.getAttributeValue(null,"stopId") != null) {
					String tmpTag = xpp.getAttributeValue(null,"tag");	
					String tmpTitle = xpp.getAttributeValue(null,"title");
					double tmpLat = Double.parseDouble(xpp.getAttributeValue(null,"lat"));
					double tmpLon = Double.parseDouble(xpp.getAttributeValue(null,"lon"));
					int tmpStopId = Integer.parseInt(xpp.getAttributeValue(null,"stopId"));
					LatLng tmpPosition = new LatLng(tmpLat,tmpLon); 
					// The direction starts as an empty string and is filled in by the direction
					// loop below.
					NextbusApplication.getApplication().stopMarkers.add(new BusStopMarker(tmpStopId,tmpTag,tmpTitle,tmpPosition,""));
				}

				// Each stop here is an empty element, so nextTag first lands on its end tag and a
				// second nextTag reaches the next start tag. When that tag is not a stop, the loop
				// ends with eventType on it.
				eventType = xpp.nextTag();
				if (eventType == XmlPullParser.END_TAG) {
					eventType = xpp.nextTag();
				}
			}

			// Read every direction and assign it to its stops
			for (; eventType == XmlPullParser.START_TAG && xpp.getName().equals("direction"); eventType = xpp.nextTag()) {
				String tmpDir = xpp.getAttributeValue(null,"name");	
				directionListStr.add(tmpDir);
				// Moves onto the direction's first stop element.
				xpp.nextTag();
				// Continue processing all stop in the direction 
				while (xpp.getName().equals("stop")) {
					String tmpTag = xpp.getAttributeValue(null,"tag");
					// A linear search by tag; setting i to the size ends it at the first match. A
					// stop listed under directions A and then B is left holding B.
					for (int i=0; i<NextbusApplication.getApplication().stopMarkers.size(); i++) {
						if (NextbusApplication.getApplication().stopMarkers.get(i).getStopTag().equals(tmpTag)) {
							NextbusApplication.getApplication().stopMarkers.get(i).setStopDirection(tmpDir);
							i=NextbusApplication.getApplication().stopMarkers.size();
						}
					}
					if (xpp.nextTag() == XmlPullParser.END_TAG) {
						xpp.nextTag();
					}
				}
			}
			// Used to clear xml parser 
			while (xpp.next() != XmlPullParser.END_DOCUMENT) {
			}

		}catch (IOException e) {
			Log.d("ListRoutesActivity", e.getLocalizedMessage());
		} finally {
			// Runs on every exit, including the early return for a reply without stops and any
			// parser or number exception.
			if (in != null) in.close();
		}
		return directionListStr;
	}

	private class GetDirectionAndStopsTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... urls) {
			try {
				// Collect from next bus all directions for a routes stops
				NextbusApplication.getApplication().directionList = DirectionAndStopsListPullParser(routeNum);
			} catch (Exception e) {
				// The exception is only printed, so directionList keeps the empty list from
				// onCreate, and stopMarkers keeps any stops appended before the failure.
				e.printStackTrace();
			}
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			// Display all directions for a route in list view
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(DirectionsActivity.this,
					android.R.layout.simple_list_item_1, NextbusApplication.getApplication().directionList);
			ListView lvRoutesAll = (ListView)findViewById(R.id.listRoutesAll);
			lvRoutesAll.setAdapter(adapter);			
			lvRoutesAll.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View viewClicked, int position, long rowId) {
					// The position indexes the same list the adapter shows, so the stored
					// direction matches the tapped row.
					NextbusApplication.getApplication().direction = NextbusApplication.getApplication().directionList.get(position);
					Intent routestopsIntent = new Intent(DirectionsActivity.this, StopsActivity.class);
					routestopsIntent.putExtra("routeNum", routeNum);
					routestopsIntent.putExtra("direction", NextbusApplication.getApplication().direction);
					startActivity(routestopsIntent);
				}  
			});
		}
	}
}
