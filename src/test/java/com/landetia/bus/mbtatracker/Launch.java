/*
 * Has no assertions. It builds HomeActivity, then for each tab builds the activity named in that
 * tab's intent and prints the rows of its list. This shows what the screens display with the feed
 * that FeedTest starts.
 */
package com.landetia.bus.mbtatracker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Starts the app against the feed replacement and prints what each tab's screen shows:
 * mvn -q test -Dtest=Launch
 */
public class Launch extends FeedTest {
	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
		System.out.println("== " + home.getTitle());
		String[] tabs = {"Transit", "Favorites"};
		// Indexed together with tabs, so both arrays must stay the same length and in the same
		// order.
		int[] lists = {R.id.listRoutes, R.id.listViewFavorites};
		for (int i = 0; i < tabs.length; i++) {
			Intent intent = shadowOf(shadowOf(home.getTabHost()).getSpecByTag(tabs[i])).getContentAsIntent();
			Class<? extends Activity> screenClass = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			// Built from the tab's own intent, so the screen gets any extras the tab sets.
			Activity screen = Robolectric.buildActivity(screenClass, intent).setup().get();
			System.out.println("== tab " + tabs[i] + ": " + screen.getClass().getSimpleName());
			for (String row : rows((ListView) screen.findViewById(lists[i]))) {
				System.out.println("  " + row);
			}
		}
	}
}
