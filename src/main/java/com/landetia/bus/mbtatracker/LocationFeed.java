package com.landetia.bus.mbtatracker;

/**
 * One coffee shop: its name, address and coordinates as read from the shops table.
 */
public class LocationFeed {
	private String name;
	private String address;
	private String lat;
	private String lon;

	public LocationFeed(String name, String address, String lat, String lon) {
		this.name = name;
		this.address = address;
		this.lat = lat;
		this.lon = lon;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public String getLat() {
		return lat;
	}

	public String getLon() {
		return lon;
	}
}
