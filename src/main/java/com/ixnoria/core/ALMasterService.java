package com.ixnoria.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.ixnoria.common.ALLog;

/**
 * Watchdog started by the master alarm every 30 minutes: it starts ALCoreService again when auto
 * reboot is on and the core service is not running, then stops itself.
 */
public class ALMasterService extends Service {
	private static final String TAG = ALMasterService.class.getSimpleName();

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		boolean reboot = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("PREF_AUTO_REBOOT_ON", true);
		if (reboot && !ALFlags.CORE_SERVICE_RUNNING.get()) {
			ALLog.debug(TAG, "core service is not running, restarting it");
			startService(new Intent(this, ALCoreService.class));
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
