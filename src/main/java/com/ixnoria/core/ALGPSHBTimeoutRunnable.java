/*
 * Runs after the GPS heartbeat timeout; if a heartbeat is still marked as scheduled, it clears
 * that mark and then clears the service's GPS.
 */
package com.ixnoria.core;

import com.ixnoria.common.ALLog;

public class ALGPSHBTimeoutRunnable extends ALBaseRunnable{
	public ALGPSHBTimeoutRunnable(ALCoreService coreService) {
		super(coreService, ALConfig.GPS_HEARTBEAT_TIMEOUT);
	}

	@Override
	public void run() {
		if(isReady()) {
			if(mService.gpsHeartbeatScheduled) {
				mService.gpsHeartbeatScheduled = false;
				mService.clearGPS();
			}		
			ALLog.debug(TAG, "alarm task started");
		}
	}
}
