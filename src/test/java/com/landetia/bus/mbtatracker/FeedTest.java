package com.landetia.bus.mbtatracker;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amazon.device.ads.AdLayout;

import java.util.ArrayList;
import java.util.List;

import nextbus.FeedServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Runs a test class against the feed replacement, with each AsyncTask's background work done at
 * once; its onPostExecute runs when the main looper idles.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class FeedTest {
	private static FeedServer feed;

	@BeforeClass
	public static void startFeed() throws Exception {
		feed = FeedServer.start();
	}

	@AfterClass
	public static void stopFeed() {
		feed.stop();
	}

	@Before
	public void runTasksAtOnce() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			rows.add(list.getAdapter().getItem(i).toString());
		}
		return rows;
	}

	/** Taps a row as a user does: the listener gets the row's own view. */
	static void tap(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, list.getAdapter().getItemId(position));
	}

	/** The screen's mainLayout ends with the ad view that AddAdView puts there. */
	static void assertHasAd(Activity screen) {
		LinearLayout main = (LinearLayout) screen.findViewById(R.id.mainLayout);
		assertTrue(main.getChildAt(main.getChildCount() - 1) instanceof AdLayout);
	}

	static String text(View view) {
		return ((TextView) view).getText().toString();
	}
}
