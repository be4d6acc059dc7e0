/*
 * Periodic task that, once the base runnable reports ready, asks a GPS controller it creates and
 * owns to check and switch GPS.
 */
package com.ixnoria.core;

public class ALGPSControllerRunnable extends ALBaseRunnable{
	private ALGPSController gpsController;

	public ALGPSControllerRunnable(ALCoreService coreService) {
		super(coreService, ALConfig.GPS_SWITCH_INTERVAL);
		gpsController = new ALGPSController(coreService);
	}
	@Override
	public void run() {
		if(isReady()) {
			gpsController.checkAndSwitch();
		}
	}
}
