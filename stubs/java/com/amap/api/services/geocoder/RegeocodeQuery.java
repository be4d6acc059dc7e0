// Stand-in for the AMap search SDK: a reverse-geocoding request for a point.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public final class RegeocodeQuery {
	final LatLonPoint point;

	/** The search radius and coordinate type don't change an answer made from the point alone. */
	public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
		this.point = point;
	}
}
