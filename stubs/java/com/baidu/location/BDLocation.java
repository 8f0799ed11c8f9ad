/*
 * Stand-in for Baidu's location SDK (com.baidu.location), a device service that can't be had here.
 */
package com.baidu.location;

/**
 * A fix. As the SDK does, a failed fix carries Double.MIN_VALUE for both coordinates.
 */
public class BDLocation {

	private double latitude;
	private double longitude;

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
