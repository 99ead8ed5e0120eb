/*
 * Shows the agency's routes and opens the directions of the one tapped. onCreate sets the row tap
 * handler, then starts GetRoutesTask. Its doInBackground runs RouteListPullParser off the main
 * thread, and its onPostExecute refills the shared NextbusApplication.routeList and binds the
 * ListView to that same list. The tap handler reads NextbusApplication.routeList by row position,
 * so it relies on the adapter showing that list and not a copy. An ad view is appended to
 * mainLayout at the end of onCreate and destroyed in onDestroy.
 */
package com.landetia.bus.mbtatracker;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdTargetingOptions;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Lists the agency's routes as "tag(title)" rows and opens the directions of the one tapped.
 */
public class RoutesActivity extends AppCompatActivity {
	AdLayout mAdLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_routes);

		ListView lvRoutes = (ListView)findViewById(R.id.listRoutes);
		lvRoutes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View viewClicked, int position, long rowId) {
				String route = NextbusApplication.getApplication().routeList.get(position);
				Intent directionsIntent = new Intent(RoutesActivity.this, DirectionsActivity.class);
				// Rows are built as tag(title), so the tag is the text before the first "(". For
				// "39(Forest Hills Station - Back Bay Station)", indexOf gives 2 and routeNum is
				// "39". Rows that RouteListPullParser builds always contain "(".
				directionsIntent.putExtra("routeNum", route.substring(0, route.indexOf("(")));
				startActivity(directionsIntent);
			}
		});
		// The argument is not read, since doInBackground ignores its parameters.
		new GetRoutesTask().execute("");

		AddAdView();
	}

	private void AddAdView() {
		AdRegistration.setAppKey(TransitApplication.getAmazonAdunitId());
		mAdLayout = new AdLayout(this);
		LinearLayout layout = (LinearLayout)findViewById(R.id.mainLayout);
		// Added after the layout's own children, so the ad ends up as the last child of
		// mainLayout.
		layout.addView(mAdLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		mAdLayout.loadAd(new AdTargetingOptions());
	}

	@Override
	public void onDestroy() {
		// mAdLayout is set only once AddAdView runs, so the check covers an activity destroyed
		// before onCreate got that far.
		if (mAdLayout != null) {
			mAdLayout.destroy();
		}
		super.onDestroy();
	}

	/**
	 * Reads every route of the agency as "tag(title)".
	 */
	private ArrayList<String> RouteListPullParser() throws XmlPullParserException, IOException {
		ArrayList<String> routes = new ArrayList<String>();
		// The stream is closed however the loop ends. An IOException here is only logged, so the
		// method returns the routes read up to that point, possibly none. An
		// XmlPullParserException still propagates to doInBackground.
		try (InputStream in = RouteMapActivity.OpenHttpConnection("http://webservices.nextbus.com/service/publicXMLFeed?command=routeList&a=" + TransitApplication.getAgency())) {
			XmlPullParser xpp = XmlPullParserFactory.newInstance().newPullParser();
			// A null encoding lets the parser take the encoding from the XML declaration or detect
			// it.
			xpp.setInput(in, null);
			for (int eventType = xpp.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xpp.next()) {
				if (eventType == XmlPullParser.START_TAG && xpp.getName().equals("route")) {
					// Attributes are read with a null namespace. A missing one gives null, which
					// the concatenation turns into the text "null".
					routes.add(xpp.getAttributeValue(null, "tag") + "(" + xpp.getAttributeValue(null, "title") + ")");
				}
			}
		} catch (IOException e) {
			Log.d("RoutesActivity", e.getLocalizedMessage());
		}
		return routes;
	}

	private class GetRoutesTask extends AsyncTask<String, Void, ArrayList<String>> {

		@Override
		protected ArrayList<String> doInBackground(String... urls) {
			try {
				return RouteListPullParser();
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure yields an empty list, so onPostExecute still runs and empties the
				// shared list rather than leaving old routes in it.
				return new ArrayList<String>();
			}
		}

		@Override
		protected void onPostExecute(ArrayList<String> result) {
			// Cleared and refilled in place because the adapter below and the tap handler both use
			// this one shared list. A second run of the task replaces the rows instead of
			// appending to them.
			NextbusApplication.getApplication().routeList.clear();
			NextbusApplication.getApplication().routeList.addAll(result);
			ListView lvRoutes = (ListView)findViewById(R.id.listRoutes);
			lvRoutes.setAdapter(new ArrayAdapter<String>(RoutesActivity.this,
					android.R.layout.simple_list_item_1, NextbusApplication.getApplication().routeList));
		}
	}
}
