// Stand-in for the map maker's network-positioning (APS) SDK: the positioning engine's interface.
package com.autonavi.aps.amapapi;

import android.content.Context;

import org.json.JSONObject;

public interface IAPS {
	void init(Context context);

	void setUseCache(boolean useCache);

	void setUseGps(boolean useGps);

	void setGpsOffset(boolean gpsOffset);

	void setAuth(String auth);

	String getVersion();

	void setExtra(JSONObject extra);

	/** The device's own last known location, or null when it has none. */
	AmapLoc getOfflineLocation() throws Exception;

	void destroy();
}
