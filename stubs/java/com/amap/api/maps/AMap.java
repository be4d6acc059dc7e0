// Stand-in for the AMap map SDK: the map behind SupportMapFragment; it keeps markers, lines and the camera, and no renderer draws them.
package com.amap.api.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AMap {
	private static final float MIN_ZOOM = 3f, MAX_ZOOM = 19f;

	public interface OnMapLoadedListener {
		void onMapLoaded();
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);

		void onCameraChangeFinish(CameraPosition position);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	// The app adds overlays and moves the camera from worker threads.
	private final List<Marker> markers = new CopyOnWriteArrayList<Marker>();
	private final List<Polyline> polylines = new CopyOnWriteArrayList<Polyline>();
	private final UiSettings uiSettings = new UiSettings();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private volatile CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
	private volatile View view;
	private OnMapLoadedListener loadedListener;
	private OnCameraChangeListener cameraListener;

	AMap() {
	}

	void setView(View view) {
		this.view = view;
		postMapLoaded();
	}

	private void postMapLoaded() {
		final OnMapLoadedListener listener = loadedListener;
		if (view != null && listener != null) {
			// View.post runs once the view is attached and laid out.
			view.post(new Runnable() {
				@Override
				public void run() {
					listener.onMapLoaded();
				}
			});
		}
	}

	public void setOnMapLoadedListener(OnMapLoadedListener listener) {
		loadedListener = listener;
		postMapLoaded();
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		// Markers are not drawn, so no click reaches them.
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public float getMinZoomLevel() {
		return MIN_ZOOM;
	}

	public float getMaxZoomLevel() {
		return MAX_ZOOM;
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(options);
		polylines.add(polyline);
		return polyline;
	}

	public void clear() {
		markers.clear();
		polylines.clear();
	}

	/** Moves at once and reports the move to the camera listener on the main thread. */
	public void moveCamera(CameraUpdate update) {
		final CameraPosition position = update.apply(camera, view, MIN_ZOOM, MAX_ZOOM);
		camera = position;
		final OnCameraChangeListener listener = cameraListener;
		if (listener != null) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					listener.onCameraChange(position);
					listener.onCameraChangeFinish(position);
				}
			});
		}
	}

	public void animateCamera(CameraUpdate update) {
		// Nothing is drawn, so there are no frames to animate through.
		moveCamera(update);
	}
}
