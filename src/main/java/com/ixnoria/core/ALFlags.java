/*
 * Holds process-wide static state shared by the core service: atomic boolean flags for Wi-Fi,
 * cell, motion, GPS and place detection, plus plain int and long counters and timestamps.
 * resetAllFlags puts most flags back to their start values and reloads a fixed set of flags from
 * the default SharedPreferences. saveFlags writes that same set under the same keys, along with
 * the current location. setAlarmOn feeds consecutive on/off counts that getAlarmOn turns into a
 * latched alarm state, which it returns only when none of its overrides apply.
 */
package com.ixnoria.core;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ixnoria.common.ALLog;
import com.ixnoria.user.content.data.ALLocation;

import java.util.concurrent.atomic.AtomicBoolean;

public class ALFlags {	
	public static AtomicBoolean CORE_SERVICE_RUNNING = new AtomicBoolean();
	
	public static AtomicBoolean WIFI_CHANGED = new AtomicBoolean(); 
	public static AtomicBoolean WIFI_DISABLED = new AtomicBoolean(); 
	public static AtomicBoolean CURRENT_WIFI_EMPTY = new AtomicBoolean(); 
	public static AtomicBoolean WIFI_EXIT = new AtomicBoolean(); 
	public static AtomicBoolean WIFI_ENTRANCE = new AtomicBoolean (); 
	
	public static AtomicBoolean WIFI_CONNECTED = new AtomicBoolean();
	public static AtomicBoolean WIFI_RESET_LIST = new AtomicBoolean();

	public static AtomicBoolean NETWORK_LOCATION_CHANGED = new AtomicBoolean();
	public static AtomicBoolean CELLID_CHANGED = new AtomicBoolean();
	
	
	public static AtomicBoolean MOTION_NO_CALLBACK = new AtomicBoolean();
	
	public static AtomicBoolean MOTION_STAY_STILL = new AtomicBoolean();	
	public static AtomicBoolean MOTION_MOVE_SMOOTHLY = new AtomicBoolean();	
	public static AtomicBoolean MOTION_DRIVING = new AtomicBoolean();
	public static AtomicBoolean HIGH_PROB_DRIVING = new AtomicBoolean();
	public static AtomicBoolean MOTION_TRIGGER = new AtomicBoolean();
	public static AtomicBoolean MOTION_ALL_ZERO = new AtomicBoolean();
	
	public static AtomicBoolean DISPLAY_WORKING_TIP = new AtomicBoolean(); 
	
	public static AtomicBoolean DETECTING_POI = new AtomicBoolean();
	public static AtomicBoolean GOOD_POINTS_CLUSTER = new AtomicBoolean();	
	public static AtomicBoolean UPDATE_USERSTAY = new AtomicBoolean();
	public static AtomicBoolean WIFI_CONNECTIVITY_CHANGED = new AtomicBoolean();
	public static AtomicBoolean RUN_CONTROLLER_RIGHT_AWAY = new AtomicBoolean();	
	public static AtomicBoolean GPS_STATE_OFF2 = new AtomicBoolean();
	
	/**
	 * Starts at -1 and is left untouched by resetAllFlags.
	 */
	public static int CLIENT_STATE = -1;

	/**
	 * Heartbeat counter read and changed only through the three methods below; resetAllFlags does
	 * not clear it.
	 */
	private static int hbCount = 0;
	public static int GO_DRIVING_COUNT = 0;
	public static int NON_STOPPING_COUNT = 0;
	public static long ARRIVAL_TIME = 0;
	
	public static long SHC_LAST_UPDATE_TIME = 0;
	
	
	
	public static AtomicBoolean GPS_ENABLED_IN_SYS = new AtomicBoolean();
	public static AtomicBoolean GNP_ENABLED_IN_SYS = new AtomicBoolean();
	public static String SYS_LOC_PROVIDERS = "";
	public static String SYS_NET_LOC_PROVIDER = "Unknown";
	
	
	public static int getHBCount() {
		return hbCount;
	}
	
	public static void resetHBCount() {
		hbCount = 0;
	}
	
	public static void increaseHBCount() {
		hbCount ++;
	}
	
	private static int msNoDataCount = 0;
	public static int getMotionSensorNoDataCount() {
		return msNoDataCount;
	}
	
	public static void resetMotionSensorNoDataCount() {
		msNoDataCount = 0;
	}
	
	public static void increaseMotionSensorNoDataCount() {
		msNoDataCount ++;
	}
	
	/**
	 * Consecutive-call counters fed by setAlarmOn; isAlarmOn is the latched result and changes
	 * only in getAlarmOn or resetAllFlags.
	 */
	private static int alarmOnCount = 0;
	private static int alarmOffCount = 0;
	private static boolean isAlarmOn = false;
	
	public static AtomicBoolean FLAG_REFRESH_MYLIST = new AtomicBoolean();
	
	// reset all flags to initial value
	public static void resetAllFlags() {
		DETECTING_POI.set(false);
		WIFI_CHANGED.set(false);
		WIFI_DISABLED.set(false);
		CURRENT_WIFI_EMPTY.set(false);
		
		WIFI_CONNECTED.set(false);
		WIFI_RESET_LIST.set(false);
		
		NETWORK_LOCATION_CHANGED.set(false);
		
		MOTION_NO_CALLBACK.set(false);
		MOTION_STAY_STILL.set(false);
		MOTION_MOVE_SMOOTHLY.set(false);
		MOTION_DRIVING.set(false);
		
		CELLID_CHANGED.set(false);	
		
		GPS_STATE_OFF2.set(false);
		
		REALTIME_TRIGGER_FLAG.set(false);
		
		// Unlike the flags around it, this one is set to true by a reset.
		WIFI_CONNECTIVITY_CHANGED.set(true);		
		
		MOTION_TRIGGER.set(false);
		
		RUN_CONTROLLER_RIGHT_AWAY.set(false);		
				
		GO_DRIVING_COUNT = 0;
		
		alarmOnCount = 0;
		alarmOffCount = 0;
		// The latch restarts as on, so getAlarmOn's GPS-off branch returns true until enough
		// consecutive off calls arrive.
		isAlarmOn = true;
		
		MOTION_ALL_ZERO.set(false);
		
		HIGH_PROB_DRIVING.set(false);

		GPS_ENABLED_IN_SYS.set(false);
		GNP_ENABLED_IN_SYS.set(false);
		
		// Needs the Ixnoria instance's application context to be available.
		SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(Ixnoria.getInstance().getAppContext());
		
		// Each key here matches one written by saveFlags; any key never saved reads as false.
		FLAG_FORCE_QUIT.set(mSettings.getBoolean("FLAG_FORCE_QUIT", false));
		FLAG_STOP_SERVICE.set(mSettings.getBoolean("FLAG_STOP_SERVICE", false));
		FLAG_REFRESH_MYLIST.set(mSettings.getBoolean("FLAG_REFRESH_MYLIST", false));
		
		WIFI_EXIT.set(mSettings.getBoolean("WIFI_EXIT", false));
		WIFI_ENTRANCE.set(mSettings.getBoolean ("WIFI_ENTRANCE", false));
		
		UPDATE_USERSTAY.set(mSettings.getBoolean("UPDATE_USERSTAY", false));
		GOOD_POINTS_CLUSTER.set(mSettings.getBoolean("GOOD_POINTS_CLUSTER", false));
		
	}
	
	/**
	 * The current location is dereferenced without a check, so it must be non-null. Each value is
	 * written by its own edit and synchronous commit.
	 */
	public static void saveFlags(ALCoreService as) {
		
		ALLocation arrival_location = ALSharedData.getCurrentLocation();
		
		SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(as.mContext);		

		// Coordinates are narrowed from double to float before storing; resetAllFlags does not
		// read them back.
		mSettings.edit().putFloat("LAST_ARRIVAL_LAT", (float) arrival_location.getLatitude()).commit();
		mSettings.edit().putFloat("LAST_ARRIVAL_LNG", (float) arrival_location.getLongitude()).commit();
		
		// save the flags to shared preference for app restart.
		mSettings.edit().putBoolean("FLAG_FORCE_QUIT",FLAG_FORCE_QUIT.get()).commit();		
		mSettings.edit().putBoolean("FLAG_STOP_SERVICE",FLAG_STOP_SERVICE.get()).commit();
		mSettings.edit().putBoolean("FLAG_REFRESH_MYLIST",FLAG_REFRESH_MYLIST.get()).commit();
		mSettings.edit().putBoolean("WIFI_EXIT",WIFI_EXIT.get()).commit();
		mSettings.edit().putBoolean("WIFI_ENTRANCE", WIFI_ENTRANCE.get()).commit();

		mSettings.edit().putBoolean("UPDATE_USERSTAY",UPDATE_USERSTAY.get()).commit();
		mSettings.edit().putBoolean("GOOD_POINTS_CLUSTER",GOOD_POINTS_CLUSTER.get()).commit();
	}
	
	/**
	 * Only consecutive calls count, since each call zeroes the opposite counter: on, on, off
	 * leaves alarmOnCount 0 and alarmOffCount 1.
	 */
	public static void setAlarmOn( boolean alarmOn ) {
		
		if ( alarmOn ) {
			alarmOnCount++;
			alarmOffCount = 0;
		} else {
			alarmOffCount++;
			alarmOnCount = 0;
		}
	}
	
	/**
	 * Updates the latch first, then checks overrides in order: the run-now flag, then recent place
	 * detection, then the GPS state.
	 */
	public static boolean getAlarmOn() {

		long now = System.currentTimeMillis();
		
		// The test is strictly greater, so a threshold of N needs N+1 consecutive calls to flip
		// the latch.
		if ( alarmOnCount > ALConfig.ALARM_ON_THRESHOLD )
			isAlarmOn = true;
		
		if ( alarmOffCount > ALConfig.ALARM_OFF_THRESHOLD)
			isAlarmOn = false;
		
		if ( RUN_CONTROLLER_RIGHT_AWAY.get() ) {
			ALLog.debug("ALFlags", "RUN_CONTROLLER_RIGHT_AWAY");
			return true;
		}
		
		// 15*60*1000 is 900000 ms, fifteen minutes since ARRIVAL_TIME; while ARRIVAL_TIME is still
		// 0 the gap is far larger, so this never fires.
		if ( DETECTING_POI.get() && ( now - ARRIVAL_TIME < 15*60*1000 )) {
			ALLog.debug("ALFlags", "DETECTING_POI time: " + ( now - ARRIVAL_TIME ));
			return true;
		}

		// The latched value matters only when the GPS state is at or below GPS_STATE_OFF and
		// GOOD_POINTS_CLUSTER is set; every other case returns true.
		if ( ALCoreService.getGPSState() <=ALConstant.GPS_STATE_OFF && GOOD_POINTS_CLUSTER.get() ) {
			return isAlarmOn;
		}
		else 
			return true;	
	}

	/**
	 * These three are also restored by resetAllFlags and, except REALTIME_TRIGGER_FLAG, persisted
	 * by saveFlags.
	 */
	public static AtomicBoolean REALTIME_TRIGGER_FLAG = new AtomicBoolean();
	public static AtomicBoolean FLAG_FORCE_QUIT = new AtomicBoolean();
	public static AtomicBoolean FLAG_STOP_SERVICE = new AtomicBoolean();
}
