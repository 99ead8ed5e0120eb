/*
 * Holds one stop of a route: its id, tag, title and map position are fixed at construction, while
 * the direction name, direction id and map marker can be set later by callers.
 */
package com.landetia.bus.mbtatracker;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class BusStopMarker {

	private Marker stopMarker;
	private int stopId;
	private int stopDirId;
	private String stopTag;
	private String stopTitle;
	private LatLng stopLocation;
	private String stopDirection;
	
	public BusStopMarker(int sid, String stag, String stitle, LatLng sloc, String sdir){
		stopId = sid;
		stopTag = stag;
		stopTitle = stitle;
		stopLocation = sloc;
		stopDirection = sdir;
		// Stays -1 until setStopDirId is called.
		stopDirId = -1;
	}
	
	@Override
	public String toString() {
		// Returns only the title, so a list adapter showing these objects displays each stop by
		// its name.
		return stopTitle;
	}
	
	public Marker getMarker() {
		return stopMarker;
	}
	
	public void setMarker(Marker m) {
		stopMarker = m;
	}
	
	public int getStopId(){
		return stopId;
	}

	public int getStopDirId(){
		return stopDirId;
	}
	
	public void setStopDirId(int sdid){
		stopDirId = sdid;
	}
	
	public String getStopTag(){
		return stopTag;
	}
	
	public String getStopTitle(){
		return stopTitle;
	}
	
	public LatLng getStopLocation(){
		return stopLocation;
	}
	
	public String getStopDirection(){
		return stopDirection;
	}
	
	public void setStopDirection(String sdir){
		stopDirection = sdir;
	}
}
