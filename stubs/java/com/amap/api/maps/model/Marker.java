// Stand-in for the AMap map SDK: a marker on the map; it keeps its options, and no renderer draws it.
package com.amap.api.maps.model;

public final class Marker {
	private final MarkerOptions options;

	public Marker(MarkerOptions options) {
		this.options = options;
	}

	public String getSnippet() {
		return options.snippet;
	}

	public void setIcon(BitmapDescriptor icon) {
		options.icon = icon;
	}

	public void setPosition(LatLng position) {
		options.position = position;
	}

	public void showInfoWindow() {
		// No renderer here draws the title and snippet window.
	}
}
