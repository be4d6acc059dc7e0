// Stand-in for the AMap map SDK: the points and style a line is added to the map with.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {
	final List<LatLng> points = new ArrayList<LatLng>();
	int color = 0xFF000000;
	float width = 10;
	boolean dottedLine;
	boolean geodesic;
	BitmapDescriptor customTexture;

	public PolylineOptions addAll(Iterable<LatLng> points) {
		for (LatLng point : points) {
			this.points.add(point);
		}
		return this;
	}

	public PolylineOptions color(int color) {
		this.color = color;
		return this;
	}

	public PolylineOptions width(float width) {
		this.width = width;
		return this;
	}

	public PolylineOptions setDottedLine(boolean dottedLine) {
		this.dottedLine = dottedLine;
		return this;
	}

	public PolylineOptions geodesic(boolean geodesic) {
		this.geodesic = geodesic;
		return this;
	}

	public PolylineOptions setCustomTexture(BitmapDescriptor texture) {
		customTexture = texture;
		return this;
	}
}
