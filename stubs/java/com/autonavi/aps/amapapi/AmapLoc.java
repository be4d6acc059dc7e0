// Stand-in for the map maker's network-positioning (APS) SDK: a position fix.
package com.autonavi.aps.amapapi;

import android.location.Location;

public class AmapLoc {
	private final Location loc;

	public AmapLoc(Location loc) {
		this.loc = loc;
	}

	public String getProvider() {
		return loc.getProvider();
	}

	public double getLat() {
		return loc.getLatitude();
	}

	public double getLon() {
		return loc.getLongitude();
	}

	public float getSpeed() {
		return loc.getSpeed();
	}

	public float getAccuracy() {
		return loc.getAccuracy();
	}

	public float getBearing() {
		return loc.getBearing();
	}

	public long getTime() {
		return loc.getTime();
	}

	/** The provider that made the fix. */
	public String getType() {
		return loc.getProvider();
	}
}
