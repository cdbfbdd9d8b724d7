/*
 * Scales degrees to the integer microdegrees that GeoPoint takes, with rounding: 45.76 becomes
 * 45760000 and 4.84 becomes 4840000.
 */
package com.valtalia.mobile.drjob.util;

import com.google.android.maps.GeoPoint;

/**
 * A GeoPoint built from latitude and longitude in degrees.
 */
public class LatLonPoint extends GeoPoint {

	public LatLonPoint(double latitude, double longitude) {
		super((int) Math.round(latitude * 1E6), (int) Math.round(longitude * 1E6));
	}
}
