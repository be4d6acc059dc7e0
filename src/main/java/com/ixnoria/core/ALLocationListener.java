package com.ixnoria.core;

import android.location.Location;
import android.location.LocationListener;

/**
 * Hands each fix of one provider to the core service, tagged with its location type.
 */
public class ALLocationListener implements LocationListener {
	private final ALCoreService mService;
	private final int type;

	public ALLocationListener(ALCoreService service, int type) {
		mService = service;
		this.type = type;
	}

	@Override
	public void onLocationChanged(Location location) {
		mService.onNewLocation(location, type);
	}
}
