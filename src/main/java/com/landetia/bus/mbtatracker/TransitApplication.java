package com.landetia.bus.mbtatracker;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * This Application class manages the global application state.  
 * It is also useful for global constants and state that is not associated with any 
 * single Activity.
 */
public class TransitApplication extends Application {
	private static TransitApplication app = null;	// singleton instance
	public static final String AREA = "area";
	/** Global preferences. */
	private SharedPreferences mSettings;
	// ad info
	private String adUnitId;
	// app purchased - no ads to display
	private boolean isPurchased;
	
	/** Built by the system from the manifest; use {@link #getApplication()} */
	public TransitApplication() {
	}

	/** The instance the system builds is the singleton, so it has the app's context. */
	@Override
	public void onCreate() {
		super.onCreate();
		app = this;
	}
	
	/**
	 * Get the singleton instance, creating it on first use.
	 */
	public static TransitApplication getApplication() {
		if (app==null)
			app = new TransitApplication();
		return app;
	}

	/**
	 * Get the global context element.
	 */
	public static Context getContext() {
		return app.getApplicationContext();
	}

	/**
	 * Unregister the preference listener when the application terminates.
	 */
	@Override
	public void onTerminate() {
		super.onTerminate();
		if (mSettings != null)
			mSettings.unregisterOnSharedPreferenceChangeListener(mPreferenceListener);
	}


	/** A listener for changes to preferences.
	 */
	private class PreferenceListener implements SharedPreferences.OnSharedPreferenceChangeListener {

		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		}
		
	}
	private final PreferenceListener mPreferenceListener = new PreferenceListener();
	
	// manage shared preferences
	public static void putPref(String key, String value, Context ctx) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor prefsEd = prefs.edit();
		prefsEd.putString(key, value);
		prefsEd.commit();
	}

	public static String getPref(String key, Context ctx) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
		return preferences.getString(key, null);
	}
	
	// setters / getters
	public void setAdunitId(String id) {
		adUnitId = id;
	}

	public String getAdunitId() {
		return adUnitId;
	}
	
	public boolean isPurchased() {
		return isPurchased;
	}

	public void setPurchased(boolean isPurchased) {
		this.isPurchased = isPurchased;
	}

    public static String getAmazonAdunitId() {
        return "YOUR_AMAZON_APP_KEY";
    }
    
    public static String getAgency() {
    	return "mbta";
    }
    
    public static String getPreferenceFileName() {
    	return getAgency() + "Prefile";
    }

}
