/*
 * Central table of tuning values for location tracking, GPS switching, Wi-Fi and network location,
 * sensor buffering, data posting and re-authentication, kept as public static fields for other
 * classes to read directly. Many durations are products ending in * 1000, read as milliseconds;
 * one is marked in seconds and others carry no unit. The final fields are compile-time constants,
 * so the compiler copies their values into each class that reads them, and a change means
 * rebuilding those classes. The non-final fields are read at run time and can be reassigned while
 * the app runs. The timer intervals at the end are derived from ALARM_TIMER_INTERVAL once, when
 * the class is initialised.
 */
package com.ixnoria.core;

public class ALConfig {
	// //***********************************************************
	// Configuration objects that do Not depend on API level
	// main control, defined locally. They control the overall
	// logic of the code. All the other flags are depended to them
	// ************************************************************
	public static boolean ENABLE_SERVICE_PAUSE = false;
	/**
	 * These main switches, from ENABLE_SERVICE_PAUSE to ENABLE_SKYHOOK, are not final, so readers
	 * see their current value and they can be flipped at run time; the values here are only the
	 * starting setting.
	 */
	public static boolean ALARM_ALWAYS_ON = false;
	public static boolean RESTART_FOR_BUSY_HEARTBEAT = false;
	public static boolean NW_LOC_ALWAYS_ON = true;
	public static boolean NO_TIMER_IN_SLEEP = true;
	public static boolean WIFI_RELIABLE = true;
	public static boolean ENABLE_WAKE_LOCK = true;
	public static boolean REFRESH_MOTION_SENSOR = false;
	public static boolean REFRESH_NW_LISTENER = false;
	public static boolean ENABLE_SKYHOOK = true;

	// //***********************************************************
	// Configuration objects that do Not depend on API level
	// GPS module, defined locally
	public static final int GPS_HEARTBEAT_TIMEOUT = 10 * 1000;
	public static final int VALID_GPS_DATA_ACCURACY = 36;
	public static final int VALID_GPS_DATA_ACCURACY_DRIVING = 50;
	public static final boolean GPS_NO_CONTROL = false;
	public static final boolean GPS_ALWAYS_ON = false;

	// GPS on/off state machine related
	public static final int BUSY_HEARTBEAT_COUNT_THRESHOLD = 16;
	/**
	 * The three busy-heartbeat tiers pair a count (16, 20, 30) with a time of the same suffix: 10,
	 * 20 and 60 minutes, which are 600000, 1200000 and 3600000 ms.
	 */
	public static final int BUSY_HEARTBEAT_COUNT_THRESHOLD2 = 20;
	public static final int BUSY_HEARTBEAT_COUNT_THRESHOLD3 = 30;
	public static final int BUSY_HEARTBEAT_TIME_THRESHOLD = 10 * 60 * 1000;
	public static final int BUSY_HEARTBEAT_TIME_THRESHOLD2 = 20 * 60 * 1000;
	public static final int BUSY_HEARTBEAT_TIME_THRESHOLD3 = 60 * 60 * 1000;
	public static final int BUSY_HEARTBEAT_WAIT_TIME = 60 * 1000;
			
	public static final int NO_DATA_GPS_OFF_LIMIT = 10;
	public static final int GO_DRIVING_COUNT_THRESHOLD = 2;
	public static final int SPEED_GPS_TURN_OFF_DELAY_LIMIT = 3;
	public static final int SENSOR_GPS_TURN_OFF_DELAY_LIMIT = 6;
	public static final int MOTION_TRIGGER_THRESHOLD = 6;
	public static final float GRAVITY_DIFF_THRESHOLD = 0.3f;

	public static final float HIGH_SPEED_OFF_THRESHOLD = 0.1f;
	/**
	 * The on level, 0.3, sits above the off level, 0.1, leaving a gap between the two.
	 */
	public static final float HIGH_SPEED_ON_THRESHOLD = 0.3f;
	public static final float HIGH_SPEED = 1f;
	// wake up sampling frequency for GPS
	public static final int WAKEUP_SAMPLING_FREQ_MULTIPLIER = 5;

	/**
	 * Takes ALConstant.GPS_STATE_ON, which is 30; both are constants, so the number 30 is compiled
	 * into readers, and changing the GPS state code means rebuilding this class too.
	 */
	public static final int DEFAULT_GPS_STATE = ALConstant.GPS_STATE_ON;
	public static final int CURRENT_SPEED_OFF_LIMIT = 2;

	// shc related parameters
	public static final boolean ENABLE_SHC_POST = true;
	public static final int RAM_DATA_CHECK_INTERVAL = 10 * 60 * 1000;
	/**
	 * Evaluates to 900,000 ms, 15 minutes; RAM_DATA_CHECK_INTERVAL above is 600,000 ms and
	 * SHC_POST_INTERVAL below is 240,000 ms.
	 */
	public static final int SHC_MAX_WAIT_TIME = 15 * 60 * 1000;
	public static final int SHC_POST_MAX_RETRY = 3;
	public static final int SHC_POST_INTERVAL = 4 * 60 * 1000;
	/**
	 * Evaluates to 150, that is 2 minutes 30 seconds.
	 */
	public static final int SHC_PRE_STAY_TIME_DURATION = 2 * 60 + 30; // in s
	public static final int SHC_APS_CONT_BAD_LOCATION_COUNT = 6;
	public static final int SHC_USERSTAY_DISTANCE_LIMIT = 240;
	public static final int SHC_USERSTAY_TIME_DURATION = 4 * 60;
	public static final int SHC_GPS_HOT_TIME = 60 * 1000;
	public static final int SHC_DRIVING_GAP = 5 * 60 * 1000;
	public static final int SHC_GOOD_POINTS_MIN_ACCURACY = 180;
	public static final int SHC_MIN_PULL_INTERVAL = 3 * 60 * 1000;

	// gps switch related parameters
	public static final int GPS_SWITCH_ANALYZE_PERIOD = 600;
	public static final int GPS_SWITCH_CENTROID_DISTANCE = 500;
	public static final int GPS_SWITCH_CENTROID_SAMPLE_TIME = 600;

	public static final int PERMISSION_CHECKING_INTERVAL = 30 * 60 * 1000;
	/**
	 * Evaluates to 10,800,000 ms, three hours; every product here uses int arithmetic, which
	 * overflows past 2,147,483,647 ms, about 24.8 days.
	 */
	public static final int PERMISSION_PNS_RESEND_INTERVAL = 3 * 60 * 60
			* 1000;
	public static final int REMOVE_WAKELOCK_DELAY = 5 * 60 * 1000;
	public static final int MASTER_MONITOR_INTERVAL = 30 * 60 * 1000;

	public static final int GPS_ACCURACY_ANALYZE_PERIOD = 240;

	// wifi related
	public static final int NEW_NW_LOC_MAX_DIST = 100000;
	public static final int NEW_NW_LOC_MIN_DIST = 100;
	public static final int NW_LOC_HASHMAP_FRESH_DIST = 2000;
	/**
	 * Evaluates to 14,400,000 ms, four hours.
	 */
	public static final int NW_LOC_HASHMAP_FRESH_TIME = 240 * 60 * 1000;

	public static final float NEW_NW_LOC_RADIUS = 250f;
	public static final int MIN_NW_REFRESH_INTERVAL = 60 * 1000;
	public static final int MIN_DATA_POINTS_TO_CHECK_SPEED = 3;
	public static final int MAX_NW_DISTANCE_FROM_GPS = 3000;
	public static final long FORCE_WAKE_TIME_NW_LOC = 150000;
	public static final long FORCE_WAKE_TIME_WIFI = 120000;
	public static final int NW_LOC_FORCE_SKIP_TIME = 5 * 60 * 1000;
	public static final int CELL_FORCE_SKIP_TIME = 5*60*1000;

	/**
	 * The three strength levels are ordered -80 < -70 < -60, so any value at or above GREAT is
	 * also at or above GOOD and MIN.
	 */
	public static final int MIN_WIFI_STRENGTH = -80;
	public static final int GOOD_WIFI_STRENGTH = -70;
	public static final int GREAT_WIFI_STRENGTH = -60;

	/**
	 * These check switches are final, so unlike the first group they cannot be changed at run
	 * time.
	 */
	public static final boolean ACCURACY_CHECK = false;
	public static final boolean CURRENT_SPEED_CHECK = true;
	public static final boolean BLUETOOTH_CHECK = false;
	public static final boolean SPEED_CHECK = true;
	public static final boolean CENTROID_CHECK = true;
	public static final boolean NO_DATA_CHECK = true;

	public static final boolean NO_GOOGLE_NW_LOC = false;
	public static final int IMPOSSIBLE_SPEED = 100;

	// Default alarm timer interval
	public static final int ALARM_TIMER_INTERVAL_BASE = 30 * 1000;
	/**
	 * Evaluates to 300,000 ms, ten times the 30,000 ms base; the minimum below is 15,000 ms, half
	 * the base.
	 */
	public static final int ALARM_TIMER_INTERVAL_LONG = 5 * 60 * 1000;
	public static final int ALARM_TIMER_MIN_INTERVAL = 15 * 1000;
	public static final int WIFI_DECREASED_THRESHOLD_LOW = 5;
	public static final int WIFI_DECREASED_THRESHOLD_HIGH = 10;
	public static final float STD_MEAN_RATIO_THRESHOLD1 = 0.02f;
	public static final float STD_MEAN_RATIO_THRESHOLD2 = 0.10f;
	public static final float WIFI_SIMILARITY_LOW_THRESHOLD = 0.3f;
	public static final float WIFI_SIMILARITY_HIGH_THRESHOLD = 0.6f;
	/**
	 * 1E-6 is a double literal, so the cast is needed to store it in a float.
	 */
	public static final float NEAR_ZERO = (float) 1E-6;
	public static final float DISTANCE_UPPER_LIMIT = 100000;

	public static final float CURRENT_SPEED_DRIVING = 5.0F;
	public static final float CURRENT_SPEED_WALKING = 5.0f;

	public static final int DEFAULT_ROW_NUM_TO_POST = 600;
	public static final int MIN_DATA_COUNT_TO_POST = 1;

	public static final int GPS_LOW_ACCURACY_OFF = 45;
	public static final int GPS_HIGH_ACCURACY_ON = 15;
	public static final int WIFI_SCAN_CERTAINTY_VALUE = 3;
	/**
	 * Not final, like POST_RETRY_INTERVAL and the alarm thresholds below, so it can be reassigned
	 * at run time; 60,000 ms is one minute.
	 */
	public static int GOOD_WIFI_BLOCK_MOTION_TIME = 60 * 1000;

	// POST devices' data
	public static final int POST_DATA_CHECK_INTERVAL = 2 * 60 * 1000;
	public static final int POST_DATA_ON_WIFI_INTERVAL = 30 * 60 * 1000;
	/**
	 * Evaluates to 14,400,000 ms, four hours, against 1,800,000 ms (30 minutes) on Wi-Fi.
	 */
	public static final int POST_DATA_ON_MOBILE_DATA_INTERVAL = 4 * 60 * 60
			* 1000;

	// Reauthenticate device
	public static final int REAUTHENTICATE_CHECK_INTERVAL = 2 * 60 * 1000;
	public static final int REAUTHENTICATE_ON_WIFI_INTERVAL = 4 * 60 * 60 * 1000;
	/**
	 * Evaluates to 86,400,000 ms, one day, which still fits in an int.
	 */
	public static final int REAUTHENTICATE_ON_MOBILE_DATA_INTERVAL = 24 * 60
			* 60 * 1000;

	public static final int READY_TO_SLEEP_TIME = 10 * 60 * 1000;

	// retry post data time
	public static int POST_RETRY_INTERVAL = 3 * 60 * 1000;

	// ******************* config for state machine
	public static final int MAX_MOTION_STATE = 5;
	public static final int MAX_GPS_ON_TIME = 90000;

	// ************************************************* Public constant
	public static final int SUM_DRIVING_THRESHOLD = 38; // this number
														// determines
														// the
														// threshold that
														// represents
														// driving.
	public static final int SUM_SIMILARITY_THRESHOLD = 6;
	public static final int SUM_MOTION_THRESHOLD = 11;

	// *******************************************Senors******************
	public static final int SENSOR_READING_CACHE_SIZE = 600;
	public static final int MOTION_BUFFER_SIZE = 20;
	public static final int DETECTION_INTERVAL = 60000;
	public static final boolean DETECT_STAY_STILL = true;

	public static final int GPS_NO_DATA_TIME_LIMIT_WITHOUT_MOTION = 3 * 60 * 1000;
	public static final int NUM_AVG_LOC_DATA = 5;
	public static final int NUM_WIFI_TO_POST = 5;

	/**
	 * 360000 equals 6 * 60 * 1000, six minutes, twice the 3 * 60 * 1000 no-motion limit above.
	 */
	public static final int GPS_NO_DATA_TIME_LIMIT_WITH_MOTION = 360000;
	public static final int GPS_NO_DATA_BACK_TO_ON = 60000;

	public static final int DB_BATCH_SIZE = 600;
	public static final int RAM_DATA_BUFFER_SIZE = 100;
	public static final int NON_STOP_WALKING_TRIGGER = 8;
	public static final int NUM_RECENT_WIFI = 3;
	public static final int RECENT_WIFI_SCAN_BUFFER_SIZE = 10;

	public static final long PULL_DELAY_AFTER_POST = 60000;

	// Enable motion sensor
	public static final boolean ENABLE_SENSOR = true;
	public static final boolean ENABLE_WIFI_SCAN = true;

	public static final boolean ENABLE_VOICE = false;
	public static final boolean ENABLE_VERIZON_LSB = false;

	public static final boolean MOTION_SENSOR_SELF_AGGREGATE = true;
	public static final int MOTION_SENSOR_AGG_INTERVAL = 3 * 1000;

	public static final boolean ENABLE_NON_STOP_WALKING_DEFER_ARRIVAL = false;

	public static final boolean WAKE_LOCK_ON_MOVE = false;
	public static final boolean WAKE_LOCK_ALWAYS_ON = false;

	// disturbance threshold
	public static int ALARM_ON_THRESHOLD = 2;
	/**
	 * The on threshold of 2 is below the off threshold of 5.
	 */
	public static int ALARM_OFF_THRESHOLD = 5;
	// distance defined in meters
	public static int PREF_UPDATE_DISTANCE = 1;

	// Alarm Timer interval for each component
	public static int ALARM_TIMER_INTERVAL = ALARM_TIMER_INTERVAL_BASE;
	/**
	 * The fields from here copy ALARM_TIMER_INTERVAL once, in textual order during class
	 * initialisation. They must stay below it, because a forward reference will not compile, and
	 * reassigning ALARM_TIMER_INTERVAL later does not change them.
	 */
	public static int GPS_SWITCH_INTERVAL = ALARM_TIMER_INTERVAL;
	/**
	 * Starts at 60,000 ms, as does GPS_HEARTBEAT_PERIOD below.
	 */
	public static int DATA_EXPIRE_TIME = ALARM_TIMER_INTERVAL * 2;
	public static int NETWORK_HEARTBEAT_PERIOD = ALARM_TIMER_INTERVAL;
	public static int GPS_HEARTBEAT_PERIOD = ALARM_TIMER_INTERVAL * 2;
	public static int WIFI_CHECK_INTERVAL = ALARM_TIMER_INTERVAL;
	public static int BLUETOOTH_CHECK_INTERVAL = ALARM_TIMER_INTERVAL * 2;
	public static int CELL_SCAN_INTERVAL = ALARM_TIMER_INTERVAL;
	public static int SKYHOOK_SCAN_INTERVAL = ALARM_TIMER_INTERVAL;
	/**
	 * Starts at 30,000 * 120 = 3,600,000 ms, one hour; BLUETOOTH_CHECK_INTERVAL above starts at
	 * 60,000 ms.
	 */
	public static int SKYHOOK_TILING_INTERVAL = ALARM_TIMER_INTERVAL * 120;
	public static int CONNECTIVITY_SCAN_INTERVAL = ALARM_TIMER_INTERVAL;
	
	/**
	 * Starts at 150,000 ms, five times the 30,000 ms interval.
	 */
	public static int MOTION_RUN_CONTROLLER_INTERVAL = ALARM_TIMER_INTERVAL*5;

}
