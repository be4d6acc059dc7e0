// Stand-in for the AMap search SDK: reverse geocoding; the geocoding server can't be had, so the address is the point's own coordinates, e.g. "N 39.9000, E 116.4000".
package com.amap.api.services.geocoder;

import android.content.Context;

import com.amap.api.services.core.AMapException;

import java.util.Locale;

public final class GeocodeSearch {

	public GeocodeSearch(Context context) {
	}

	public RegeocodeAddress getFromLocation(RegeocodeQuery query) throws AMapException {
		double lat = query.point.getLatitude(), lon = query.point.getLongitude();
		return new RegeocodeAddress(String.format(Locale.US, "%s %.4f, %s %.4f",
				lat < 0 ? "S" : "N", Math.abs(lat), lon < 0 ? "W" : "E", Math.abs(lon)));
	}
}
