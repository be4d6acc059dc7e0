/*
 * Periodic task that, when isReady() returns true, refreshes the shared client state through the
 * ALConnectivityManager singleton, reading no connected network as no connection.
 */
package com.ixnoria.core;

import com.ixnoria.common.ALLog;

public class ALConnectivityRunnable extends ALBaseRunnable {
	private ALConnectivityManager connectivityManager;
	public ALConnectivityRunnable(ALCoreService coreService){
		super(coreService, ALConfig.CONNECTIVITY_SCAN_INTERVAL);
		connectivityManager = ALConnectivityManager.getInstance(coreService);
	}

	@Override
	public void run() {
		if (isReady()) {
			connectivityManager.update(true);
			ALLog.debug(TAG, "alarm task: " + TAG + " started");
		}
	}
}
