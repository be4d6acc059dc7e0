/*
 * Callback that receives the previous and the new Location when the current location changes.
 */
package com.ixnoria.user.callback;

import android.location.Location;

public interface ALCurrentLocationListener {
	public void onLocationChanged(Location oldLoc, Location newLoc);
}
