/*
 * Builds HomeActivity with Robolectric and checks two tabs: Transit opens RoutesActivity and
 * Favorites opens FavoritesActivity, each with its label and icon. It also checks that the
 * application's context accessors return a context.
 */
package com.landetia.bus.mbtatracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTabHost;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
	@Test
	public void homeHasTransitAndFavoritesTabs() {
		HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
		assertTab(home.getTabHost(), "Transit", R.drawable.nextbus, RoutesActivity.class);
		assertTab(home.getTabHost(), "Favorites", R.drawable.favorites, FavoritesActivity.class);
		// TransitApplication.getContext must give the very Application the activity runs in.
		assertSame(home.getApplication(), TransitApplication.getContext());
		NextbusApplication.getApplication();
		assertNotNull(NextbusApplication.getContext());
	}

	private static void assertTab(TabHost host, String tag, int icon, Class<?> activity) {
		ShadowTabHost.ShadowTabSpec tab = shadowOf(shadowOf(host).getSpecByTag(tag));
		assertEquals(tag, tab.getIndicatorLabel());
		// The icon is matched by the resource id the drawable was created from.
		assertEquals(icon, shadowOf(tab.getIndicatorIcon()).getCreatedFromResId());
		// Only the target class is compared; the tab intent's extras are not checked.
		assertEquals(activity.getName(), tab.getContentAsIntent().getComponent().getClassName());
	}
}
