// Stand-in for the map maker's network-positioning (APS) SDK: makes the engine, whose fix is the device's own last known location.
package com.autonavi.aps.amapapi;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.json.JSONObject;

public class Factory {

	public static IAPS getInstance() {
		return new IAPS() {
			private Context context;
			private boolean useGps;

			public void init(Context c) {
				context = c;
			}

			public void setUseCache(boolean useCache) {
			}

			public void setUseGps(boolean use) {
				useGps = use;
			}

			public void setGpsOffset(boolean gpsOffset) {
			}

			public void setAuth(String auth) {
			}

			public String getVersion() {
				return "stand-in";
			}

			public void setExtra(JSONObject extra) {
			}

			// Returns Android's cached last network fix, or the GPS one when setUseGps(true) was
			// called; no new positioning runs, so with no cached fix this gives null.
			public AmapLoc getOfflineLocation() throws Exception {
				LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
				Location loc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				if (loc == null && useGps) {
					loc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				}
				return loc == null ? null : new AmapLoc(loc);
			}

			public void destroy() {
				context = null;
			}
		};
	}
}
