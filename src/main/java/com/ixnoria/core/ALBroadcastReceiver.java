/*
 * Handles two kinds of broadcast. An intent with an action can start the services, but only for
 * the boot-completed action and only when the auto-reboot preference allows it; that preference
 * defaults to true. An intent with no action but extras holding an iType of "post" is forwarded as
 * a message with code 2 to the core service's worker thread. The service reference is static and
 * must be set through setService first; until then, post requests are ignored.
 */
package com.ixnoria.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;

import com.ixnoria.common.ALLog;

public class ALBroadcastReceiver extends BroadcastReceiver {
	static String TAG = "ALBroadcastReceiver";
	private static ALCoreService mService = null;
	private long lastResumeTime = 0;

	public static void setService(ALCoreService service) {
		mService = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);

		// reboot_on
		boolean autoBootEnabled = settings.getBoolean(
				"PREF_AUTO_REBOOT_ON", true);
		if (action != null) {
			ALLog.debug(TAG, "action: " + action);
			if (action.equals("android.intent.action.BOOT_COMPLETED")) {
				ALLog.debug(TAG, "######autoBootEnabled=" + autoBootEnabled);
				if (autoBootEnabled) {
					Ixnoria ixnoria = Ixnoria.init(context);
					ixnoria.startServices();
				}
			}
		} else {
			Bundle iBundle = intent.getExtras();
			if (iBundle != null) {
				if (iBundle.containsKey("iType")) {
					if (mService != null) {
						if (iBundle.getString("iType")
								.equalsIgnoreCase("post")) {
							ALLog.debug(TAG, "post retry step #3");
							Message msgToWorkerThread = new Message();
							msgToWorkerThread.what = 2;
							// The worker thread and its handler are both checked. If either is
							// missing, the request is dropped with an error log and is not queued
							// for later.
							if (mService.mServiceWorkerThread != null
									&& mService.mServiceWorkerThread.mHandler != null) {
								mService.mServiceWorkerThread.mHandler
										.sendMessage(msgToWorkerThread);
							} else {
								ALLog.error(TAG,
										"mService.mServiceWorkerThread.mHandler is null");
							}
						}
					}

				}

			}
		}
	}
}
