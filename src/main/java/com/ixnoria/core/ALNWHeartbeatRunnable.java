package com.ixnoria.core;

import android.location.Location;
import android.location.LocationManager;

/**
 * Used instead of the external runnable when ENABLE_SKYHOOK is off: once per
 * NETWORK_HEARTBEAT_PERIOD it hands the latest network-provider fix to the service.
 */
public class ALNWHeartbeatRunnable extends ALBaseRunnable {
	public ALNWHeartbeatRunnable(ALCoreService coreService) {
		super(coreService, ALConfig.NETWORK_HEARTBEAT_PERIOD);
	}

	@Override
	public void run() {
		if (isReady()) {
			Location loc = mService.gracefulGetLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (loc != null) {
				mService.onNewLocation(loc, ALConstant.LOCATION_TYPE_NETWORK);
			}
		}
	}
}
