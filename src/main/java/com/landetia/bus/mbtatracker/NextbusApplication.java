package com.landetia.bus.mbtatracker;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;

// singleton for creation of app 
public class NextbusApplication extends Application {

	/**
	 * Shared state between activities lives in the fields of this one instance.
	 */
	private static NextbusApplication app = null;
	ArrayList<String> routeList = new ArrayList<String>();
	ArrayList<String> directionList = new ArrayList<String>();
	ArrayList<BusStopMarker> stopMarkers = new ArrayList<BusStopMarker>();
	ArrayList<BusStopMarker> vehicleMarkers = new ArrayList<BusStopMarker>();
    String routeNum;
    String direction;
	
	private NextbusApplication() {
	}

	/**
	 * Creates the instance on first call, on the running app's context; every later call returns
	 * that same object.
	 */
	public static NextbusApplication getApplication() {
		if (app == null) {
			app = new NextbusApplication();
			app.attachBaseContext(TransitApplication.getContext());
		} 
		return app;
	}
	
    /**
     * getApplication must have run first; otherwise app is null here.
     */
    public static Context getContext() {
        return app.getApplicationContext();
    }
}
