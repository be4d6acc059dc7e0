// Stand-in for the AMap map SDK: a camera move, either to a given position or to fit a box in the map view.
package com.amap.api.maps;

import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdate {
	private final CameraPosition position;
	private final LatLngBounds bounds;
	private final int padding;

	CameraUpdate(CameraPosition position, LatLngBounds bounds, int padding) {
		this.position = position;
		this.bounds = bounds;
		this.padding = padding;
	}

	/**
	 * The camera after this move. A box is centred and zoomed so that it fits the view less the
	 * padding, in Web Mercator where the world is 256 * 2^zoom pixels wide; the zoom stays while
	 * the view has no size yet.
	 */
	CameraPosition apply(CameraPosition current, View view, float minZoom, float maxZoom) {
		if (position != null) {
			return position;
		}
		LatLng sw = bounds.southwest, ne = bounds.northeast;
		LatLng center = new LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2);
		float zoom = current.zoom;
		if (view != null && view.getWidth() > 2 * padding && view.getHeight() > 2 * padding) {
			double xFraction = (ne.longitude - sw.longitude) / 360;
			double yFraction = (mercatorY(ne.latitude) - mercatorY(sw.latitude)) / (2 * Math.PI);
			double fit = Math.min(log2((view.getWidth() - 2 * padding) / (256 * xFraction)),
					log2((view.getHeight() - 2 * padding) / (256 * yFraction)));
			zoom = (float) Math.max(minZoom, Math.min(maxZoom, fit));
		}
		return new CameraPosition(center, zoom);
	}

	private static double mercatorY(double latitude) {
		return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
	}

	private static double log2(double x) {
		return Math.log(x) / Math.log(2);
	}
}
