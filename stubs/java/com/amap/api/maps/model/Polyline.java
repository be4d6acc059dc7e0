// Stand-in for the AMap map SDK: a line on the map; it keeps its points, and no renderer draws it.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
	private List<LatLng> points;

	public Polyline(PolylineOptions options) {
		points = new ArrayList<LatLng>(options.points);
	}

	public void setPoints(List<LatLng> points) {
		this.points = new ArrayList<LatLng>(points);
	}
}
