/*
 * Drives RouteMapActivity with Robolectric against the feed FeedTest starts. It checks the
 * GoogleMap markers, the prediction panel, the options menu, the route drawer, an unknown route
 * and the coffee-shop markers. routeMap builds the activity from a routeNum extra, and map reads
 * the GoogleMap from the gmMap fragment. markers picks markers by title prefix, so vehicles and
 * coffee shops are told apart by the prefixes "Vehicle" and "Coffee".
 */
package com.landetia.bus.mbtatracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class RouteMapActivityTest extends FeedTest {

	private static RouteMapActivity routeMap(String routeNum) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RouteMapActivity.class).putExtra("routeNum", routeNum);
		return Robolectric.buildActivity(RouteMapActivity.class, intent).setup().get();
	}

	private static GoogleMap map(RouteMapActivity activity) {
		return ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.gmMap)).getMap();
	}

	/** Title and snippet of the markers whose title starts with the prefix. */
	private static List<String> markers(RouteMapActivity activity, String prefix) {
		List<String> found = new ArrayList<String>();
		for (Marker marker : map(activity).getMarkers()) {
			// Each entry is the title, then ": ", then the snippet, the form the expected lists
			// below use.
			if (marker.getTitle().startsWith(prefix)) found.add(marker.getTitle() + ": " + marker.getSnippet());
		}
		return found;
	}

	/** Runs the panel's slide as frames do on a screen, until it rests. */
	private static void settle(SlidingUpPanelLayout panel) {
		// 100 frames of 16 ms give the panel about 1.6 seconds of looper time, and computeScroll
		// on each frame moves it on as drawing would. A slide longer than that would leave the
		// panel between states.
		for (int frame = 0; frame < 100; frame++) {
			ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
			panel.computeScroll();
		}
	}

	@Test
	public void aTappedStopShowsItsPredictionsInTheInfoWindowAndPanel() {
		RouteMapActivity activity = routeMap("39");
		assertEquals("Route #39", activity.getTitle());
		assertEquals(7, activity.stopMarkers.size());
		for (BusStopMarker stop : activity.stopMarkers) {
			// Each stop's own marker must be on the map, not just some marker with its title.
			assertTrue(map(activity).getMarkers().contains(stop.getMarker()));
		}
		assertHasAd(activity);

		map(activity).clickMarker(activity.stopMarkers.get(1).getMarker());
		// Lets the prediction load's onPostExecute run before the panel text is read.
		ShadowLooper.idleMainLooper();
		assertEquals("Centre St @ S Huntington Ave", text(activity.findViewById(R.id.tvPredTitle)));
		assertTrue(text(activity.findViewById(R.id.tvPredSnippet)).endsWith(" minutes]\n"));
		settle(activity.panelLayout);
		assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, activity.panelLayout.getPanelState());

		// A tap on the map away from any marker should hide the panel.
		map(activity).clickMap(new LatLng(42.33, -71.1));
		settle(activity.panelLayout);
		assertEquals(SlidingUpPanelLayout.PanelState.HIDDEN, activity.panelLayout.getPanelState());
	}

	@Test
	public void theMenuShowsOneDirectionOrAllStopsAndReloadsVehicles() {
		RouteMapActivity activity = routeMap("39");
		RoboMenu menu = new RoboMenu(activity);
		// Called directly on a RoboMenu so item titles can be read. Item 1 offers the direction to
		// show, item 2 all stops and item 3 the vehicle reload.
		activity.onPrepareOptionsMenu(menu);
		assertEquals("Show direction: Outbound", menu.getItem(1).getTitle());

		activity.onOptionsItemSelected(menu.getItem(1));
		for (BusStopMarker stop : activity.stopMarkers) {
			// The direction serves as the failure message, and a marker must be visible exactly
			// when its stop is Outbound.
			assertEquals(stop.getStopDirection(), stop.getStopDirection().equals("Outbound"), stop.getMarker().isVisible());
		}
		activity.onOptionsItemSelected(menu.getItem(2));
		for (BusStopMarker stop : activity.stopMarkers) {
			assertTrue(stop.getMarker().isVisible());
		}

		MenuItem update = menu.getItem(3);
		assertEquals("Update bus locations", update.getTitle());
		activity.onOptionsItemSelected(update);
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList("Vehicle ID#1201: Current direction: Northeast - vehicle currently unpredictable"),
				markers(activity, "Vehicle"));
	}

	@Test
	public void aDrawerRowSwitchesTheRouteAndItsVehicles() {
		// Fills NextbusApplication.routeList, whose row 0 is route 1, the row tapped below.
		Robolectric.setupActivity(RoutesActivity.class);
		// Route 39's loads are still waiting when the row is tapped.
		List<Runnable> waiting = new ArrayList<Runnable>();
		// From here tasks are queued instead of run. The route 39 loads started by routeMap and
		// whatever the tap starts all run afterwards, in queue order. Route 1's title, stops and
		// vehicles must survive route 39's late results.
		ShadowPausedAsyncTask.overrideExecutor(waiting::add);
		RouteMapActivity activity = routeMap("39");
		tap((ListView) activity.findViewById(R.id.left_drawer), 0);
		waiting.forEach(Runnable::run);
		ShadowLooper.idleMainLooper();
		assertEquals("Route #1", activity.getTitle());
		assertEquals(7, activity.stopMarkers.size());
		assertEquals("Massachusetts Ave @ Holyoke St", activity.stopMarkers.get(0).getStopTitle());
		assertEquals(Arrays.asList("Vehicle ID#0101: Current direction: Southeast", "Vehicle ID#0102: Current direction: unavailable"),
				markers(activity, "Vehicle"));
	}

	@Test
	public void aRouteTheFeedDoesNotKnowLoadsNoStops() throws InterruptedException {
		// Loads run on threads of their own, so that one that never ends fails the test instead of hanging it.
		ShadowPausedAsyncTask.overrideExecutor(work -> {
			Thread thread = new Thread(work);
			thread.setDaemon(true);
			thread.start();
		});
		RouteMapActivity activity = routeMap("999");
		// Waits up to 1000 × 10 ms, about 10 seconds, idling the main looper each time so a
		// finished load's onPostExecute can run and set stopsLoaded.
		for (int wait = 0; wait < 1000 && !activity.stopsLoaded; wait++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(activity.stopsLoaded);
		// FeedServer answers a route tag it does not have with an Error element and no stops.
		assertEquals(0, activity.stopMarkers.size());
	}

	@Test
	public void coffeeShopsInTheVisibleRegionAreMarked() {
		assertEquals(Arrays.asList("Coffee Harvard Square: 1380 Massachusetts Ave, Cambridge",
				"Coffee Central Square: 655 Massachusetts Ave, Cambridge", "Coffee Longwood: 300 Longwood Ave, Boston"),
				markers(routeMap("1"), "Coffee"));
	}

	@Test
	public void aCoffeeShopWithoutCoordinatesIsNotMarked() {
		// With the feed out of reach no stops load, so the whole world stays in view.
		String feedPort = System.getProperty("http.proxyPort");
		// Under FeedTest's executor, loads run at once on the calling thread, so they all fail
		// inside routeMap. That lets the port be put back right after for later tests.
		System.setProperty("http.proxyPort", "1");
		List<String> coffee = markers(routeMap("39"), "Coffee");
		System.setProperty("http.proxyPort", feedPort);
		assertEquals(5, coffee.size());
		assertTrue(coffee.toString(), !coffee.toString().contains("no location"));
	}
}
