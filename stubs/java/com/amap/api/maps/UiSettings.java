// Stand-in for the AMap map SDK: the map's on-screen controls; it keeps the settings, and no renderer draws them.
package com.amap.api.maps;

public final class UiSettings {
	private boolean compassEnabled;

	UiSettings() {
	}

	public void setCompassEnabled(boolean enabled) {
		compassEnabled = enabled;
	}
}
