// Stand-in for the AMap map SDK: the settings a marker is added to the map with.
package com.amap.api.maps.model;

public final class MarkerOptions {
	float anchorU = 0.5f, anchorV = 1f;
	BitmapDescriptor icon;
	LatLng position;
	String snippet;
	String title;

	public MarkerOptions anchor(float u, float v) {
		anchorU = u;
		anchorV = v;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		this.snippet = snippet;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}
}
