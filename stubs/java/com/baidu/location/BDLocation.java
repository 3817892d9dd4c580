/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which can't be had here: one position
 * fix, as LocationClient hands it to the app's BDLocationListeners.
 */
package com.baidu.location;

public class BDLocation {

	private final double latitude;
	private final double longitude;

	public BDLocation(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
