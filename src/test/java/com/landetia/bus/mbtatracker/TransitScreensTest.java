/*
 * Walks the list screens in the order a user would: routes, directions, stops, a stop's arrival
 * times, then favorites. Where it can, it builds each screen from the intent the previous one
 * started. Each test checks the rows shown, the ad view at the end of mainLayout and the extras
 * handed to the next screen, against the data served by the feed FeedTest starts.
 */
package com.landetia.bus.mbtatracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The Transit tab's screens and the favorites, from routes down to a stop's arrival times. */
public class TransitScreensTest extends FeedTest {

	private static Intent intent(Class<?> screen, String routeNum) {
		// Every screen tested here reads the route from routeNum.
		return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("routeNum", routeNum);
	}

	@Test
	public void routesListTheFeedsRoutesAndOpenDirections() {
		RoutesActivity routes = Robolectric.setupActivity(RoutesActivity.class);
		ListView list = (ListView) routes.findViewById(R.id.listRoutes);
		// Rows are tag(title), in the order the feed lists the routes.
		assertEquals(Arrays.asList("1(Harvard Square - Nubian Station)", "39(Forest Hills Station - Back Bay Station)"), rows(list));
		assertHasAd(routes);

		// Row 1 is route 39, so routeNum must be "39", the text before "(".
		tap(list, 1);
		// getNextStartedActivity removes the oldest started intent it holds, so each start is read
		// once and in order.
		Intent next = shadowOf(routes).getNextStartedActivity();
		assertEquals(DirectionsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("39", next.getStringExtra("routeNum"));
	}

	@Test
	public void directionsListTheRoutesDirectionsAndOpenStopsOrMap() {
		DirectionsActivity directions = Robolectric.buildActivity(DirectionsActivity.class, intent(DirectionsActivity.class, "39")).setup().get();
		ListView list = (ListView) directions.findViewById(R.id.listRoutesAll);
		assertEquals(Arrays.asList("Inbound", "Outbound"), rows(list));
		assertHasAd(directions);

		tap(list, 1);
		Intent next = shadowOf(directions).getNextStartedActivity();
		assertEquals(StopsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("39", next.getStringExtra("routeNum"));
		assertEquals("Outbound", next.getStringExtra("direction"));

		// The map button's intent must carry the route; its target class is not checked here.
		directions.findViewById(R.id.displaymap).performClick();
		assertEquals("39", shadowOf(directions).getNextStartedActivity().getStringExtra("routeNum"));
		shadowOf(directions).clickMenuItem(0);
		next = shadowOf(directions).getNextStartedActivity();
		assertEquals(RouteMapActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("39", next.getStringExtra("routeNum"));
	}

	@Test
	public void directionsWithoutNetworkShowTheNoConnectionMessage() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the device look offline to DirectionsActivity.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		DirectionsActivity directions = Robolectric.buildActivity(DirectionsActivity.class, intent(DirectionsActivity.class, "39")).setup().get();
		assertEquals(View.GONE, directions.findViewById(R.id.listRoutesAll).getVisibility());
		assertTrue(text(directions.findViewById(R.id.tvListRoutesTitle)).startsWith("No connection to internet"));
	}

	@Test
	public void stopsListOnlyTheChosenDirectionAndOpenArrivalTimes() {
		DirectionsActivity directions = Robolectric.buildActivity(DirectionsActivity.class, intent(DirectionsActivity.class, "39")).setup().get();
		// Row 0 is Inbound. The intent it starts is used as is to build StopsActivity, so the
		// extras under test are the real ones.
		tap((ListView) directions.findViewById(R.id.listRoutesAll), 0);
		StopsActivity stops = Robolectric.buildActivity(StopsActivity.class, shadowOf(directions).getNextStartedActivity()).setup().get();
		ListView list = (ListView) stops.findViewById(R.id.listStops);
		// The four Inbound stops of route 39, in feed order.
		assertEquals(Arrays.asList("Forest Hills Station Busway", "Centre St @ S Huntington Ave",
				"Huntington Ave @ Brigham Circle", "Back Bay Station"), rows(list));
		assertHasAd(stops);

		tap(list, 1);
		Intent next = shadowOf(stops).getNextStartedActivity();
		assertEquals(StopTimesActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("39", next.getStringExtra("routeNum"));
		assertEquals("Centre St @ S Huntington Ave", next.getStringExtra("stopTitle"));
		// 0 is the default, so a missing or non-int stop extra fails here.
		assertEquals(1234, next.getIntExtra("stop", 0));
	}

	private StopTimesActivity stopTimes(String routeNum, String stopTitle, int stop) {
		Intent intent = intent(StopTimesActivity.class, routeNum).putExtra("stopTitle", stopTitle).putExtra("stop", stop);
		return Robolectric.buildActivity(StopTimesActivity.class, intent).setup().get();
	}

	@Test
	public void stopTimesShowArrivalsAndSaveTheStopAsFavorite() {
		StopTimesActivity times = stopTimes("39", "Centre St @ S Huntington Ave", 1234);
		assertEquals("Centre St @ S Huntington Ave", times.getTitle());
		String arrivals = text(times.findViewById(R.id.tvStopTimes));
		// Expects three arrivals, one per line, each like "[08:05 AM - 4 minutes]". The regex
		// needs a two-digit hour and a trailing newline on every line.
		assertEquals(arrivals, 3, arrivals.split("\n").length);
		assertTrue(arrivals, arrivals.matches("(\\[\\d\\d:\\d\\d [AP]M - \\d+ minutes\\]\n){3}"));
		assertHasAd(times);

		// Menu item 0 saves the favorite. Shared preferences persist within the test, so
		// FavoritesActivity, built next, lists it.
		shadowOf(times).clickMenuItem(0);
		FavoritesActivity favorites = Robolectric.setupActivity(FavoritesActivity.class);
		assertEquals(Arrays.asList("Centre St @ S Huntington Ave"), rows((ListView) favorites.findViewById(R.id.listViewFavorites)));
		assertHasAd(favorites);
	}

	@Test
	public void stopTimesOfAStopTheRouteDoesNotServeSayNoPredictions() {
		// Stop 1234 serves route 39 but not route 1, so the screen must show the same text
		// GetPredictionsTask shows when a load throws.
		StopTimesActivity times = stopTimes("1", "Centre St @ S Huntington Ave", 1234);
		assertEquals("Predictions not available!", text(times.findViewById(R.id.tvStopTimes)));
	}

	@Test
	public void aTappedFavoriteOpensItsOwnRouteAndStop() {
		// The favorite is saved through the real menu, so the tap below reads back what
		// StopTimesActivity stored.
		shadowOf(stopTimes("39", "Centre St @ S Huntington Ave", 1234)).clickMenuItem(0);
		FavoritesActivity favorites = Robolectric.setupActivity(FavoritesActivity.class);
		tap((ListView) favorites.findViewById(R.id.listViewFavorites), 0);
		Intent next = shadowOf(favorites).getNextStartedActivity();
		assertEquals(StopTimesActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("39", next.getStringExtra("routeNum"));
		assertEquals(1234, next.getIntExtra("stop", 0));
		assertEquals("Centre St @ S Huntington Ave", next.getStringExtra("stopTitle"));
	}
}
