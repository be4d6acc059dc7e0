// Stand-in for the map maker's native WGS-84 to GCJ-02 coordinate offset library: a plain stand-in that applies no offset.
package com.autonavi.gds.coordoffset;

import java.text.DecimalFormat;

public class NativeCoordOffset {

	/** Writes the given longitude and latitude, rounded by the format, to outLng[0] and outLat[0]. */
	public void WG2China_f(double lng, double lat, double[] outLng, double[] outLat, DecimalFormat format) {
		outLng[0] = Double.parseDouble(format.format(lng));
		outLat[0] = Double.parseDouble(format.format(lat));
	}
}
