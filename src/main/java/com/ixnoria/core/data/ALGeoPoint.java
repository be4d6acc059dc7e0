/*
 * A latitude and longitude pair stored as integer millionths of a degree, exposed through getters.
 */
package com.ixnoria.core.data;

public class ALGeoPoint {
	int latitudeE6;
	int longitudeE6;
	
	public ALGeoPoint(int latE6, int lngE6) {
		this.latitudeE6 = latE6;
		this.longitudeE6 = lngE6;
	}

	public int getLatitudeE6() {
		return latitudeE6;
	}

	public int getLongitudeE6() {
		return longitudeE6;
	}
}
