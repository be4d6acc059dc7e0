/*
 * Each period, while the base runnable is ready, runs one GPS heartbeat on the core service.
 */
package com.ixnoria.core;

public class ALGPSHeartbeatRunnable extends ALBaseRunnable{
	public ALGPSHeartbeatRunnable(ALCoreService coreService) {
		super(coreService, ALConfig.GPS_HEARTBEAT_PERIOD);
	}
	
	@Override
	public void run() {
		if(isReady()) {
			mService.gpsOneHeartBeat();
		}
	}
}
