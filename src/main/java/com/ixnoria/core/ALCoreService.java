package com.ixnoria.core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;

import com.ixnoria.common.ALLog;
import com.ixnoria.core.data.ALBufferRow;
import com.ixnoria.core.data.ALData;
import com.ixnoria.core.data.ALDataType;
import com.ixnoria.core.data.ALRow;
import com.ixnoria.core.data.ALStateTracker;
import com.ixnoria.core.sensor.ALBatteryMonitor;
import com.ixnoria.core.sensor.ALMotionSensor;
import com.ixnoria.core.sensor.ALWifi;
import com.ixnoria.user.content.data.ALLocation;

import java.util.ArrayList;

/**
 * The SDK's background service. It attaches itself to Ixnoria and ALBroadcastReceiver, runs
 * ALAlarmTasks on its worker thread at each tick of the timer alarm, listens to GPS and network
 * locations, records every fix as a row and publishes locations and place changes to the observers.
 * GPS states: 10 off, 15 off while driving, 18 walk, 20 wake, 25 on2, 30 on, 32 hot.
 */
public class ALCoreService extends Service {
	private static final String TAG = ALCoreService.class.getSimpleName();
	/** Ixnoria.scheduleTimerAlarm() repeats the timer every 300000 ms; each alarm is one tick of ALAlarmTasks. */
	private static final long TIMER_INTERVAL = 300000L;
	private static volatile int gpsState = ALConfig.DEFAULT_GPS_STATE;
	private static boolean autoCheckinOnCreate = false;

	public Context mContext;
	ALNetworkManager mNetworkManager;
	ALServiceThread mServiceWorkerThread;
	ALServiceThread mServiceAPSThread;
	volatile boolean gpsHeartbeatScheduled = false;
	long lastGPSHotTime = 0;
	public long readyToSleepTime = 0;

	private long lastGPSOnTime = 0;
	private long lastGPSOffTime = 0;
	private long lastGPSDataTime = 0;
	private long lastGPSDataTimeCurrentSpeed = 0;
	private float maxWakeupSpeed = 0;
	private volatile boolean autoCheckin = false;
	private boolean gpsOn = false;
	private boolean nwOn = false;
	private LocationManager mLocationManager;
	private ALLocationListener gpsListener;
	private ALLocationListener nwListener;
	private volatile ALAlarmTasks alarmTasks;
	private ALBatteryMonitor battery;
	private TextToSpeech tts;
	private final ALBadNWLocationHash badNWHash = new ALBadNWLocationHash();
	private final ALNetworkLocationCounter nwCounter = new ALNetworkLocationCounter();

	/**
	 * A looper thread with its handler. The worker thread runs the alarm tasks (what=2 there means
	 * post and pull); the APS thread asks APS for a location (what=1) or refreshes its tile (what=2).
	 */
	class ALServiceThread extends HandlerThread implements Handler.Callback {
		Handler mHandler;

		ALServiceThread(String name) {
			super(name);
			start();
			mHandler = new Handler(getLooper(), this);
		}

		@Override
		public boolean handleMessage(Message msg) {
			if (this == mServiceWorkerThread) {
				if (msg.what == 2) {
					Ixnoria.getInstance().getPlaceManager().postAndPullLater();
				}
			} else if (msg.what == 1) {
				if (alarmTasks != null) {
					alarmTasks.mExternalLBS.requestAMAPLocation();
				}
			} else if (msg.what == 2) {
				ALExternalRunnable.doDownloadCurrentTile();
			}
			return true;
		}
	}

	public static int getGPSState() {
		return gpsState;
	}

	/**
	 * Makes the next service created start auto check-in.
	 */
	static void autoCheckinOnCreate() {
		autoCheckinOnCreate = true;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
		Ixnoria ixnoria = Ixnoria.init(getApplicationContext());
		mNetworkManager = ixnoria.getNetworkManager();
		mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		ixnoria.setService(this);
		ALBroadcastReceiver.setService(this);
		ALFlags.resetAllFlags();
		ALFlags.CORE_SERVICE_RUNNING.set(true);
		ALFlags.SYS_LOC_PROVIDERS = mLocationManager.getProviders(true).toString();
		ALFlags.GPS_ENABLED_IN_SYS.set(mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER));
		ALFlags.GNP_ENABLED_IN_SYS.set(mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
		ALBaseRunnable.setTickInterval(TIMER_INTERVAL);
		gpsListener = new ALLocationListener(this, ALConstant.LOCATION_TYPE_GPS);
		nwListener = new ALLocationListener(this, ALConstant.LOCATION_TYPE_NETWORK);
		badNWHash.init();
		battery = new ALBatteryMonitor(this);

		mServiceAPSThread = new ALServiceThread("ALServiceAPSThread");
		mServiceWorkerThread = new ALServiceThread("ALServiceWorkerThread");
		mServiceWorkerThread.mHandler.post(new Runnable() {
			public void run() {
				// Built here so the motion sensor's handler runs on the worker looper.
				alarmTasks = new ALAlarmTasks(ALCoreService.this);
				announceGPSState(ALConfig.DEFAULT_GPS_STATE);
			}
		});
		ixnoria.scheduleTimerAlarm();
		if (autoCheckinOnCreate) {
			startAutoCheckin();
		}
		ALLog.debug(TAG, "core service created");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int action = intent == null ? 0 : intent.getIntExtra(ALConstant.INTENT_CORE_SERVICE_START_ACTION, 0);
		if (action == ALConstant.CORE_SERVICE_ON_ALARM) {
			mServiceWorkerThread.mHandler.post(new Runnable() {
				public void run() {
					if (alarmTasks != null) {
						Ixnoria.getInstance().runExternalLocationUpdateRunnable();
						alarmTasks.run();
						checkPlace();
					}
				}
			});
		}
		return START_STICKY;
	}

	/**
	 * Stops the alarm tasks (motion sensor, APS, Wi-Fi lock) and saves the flags; Ixnoria calls it
	 * before stopping the service.
	 */
	void preDestroy() {
		ALAlarmTasks tasks = alarmTasks;
		alarmTasks = null;
		if (tasks != null) {
			tasks.stop();
		}
		ALFlags.saveFlags(this);
	}

	@Override
	public void onDestroy() {
		if (alarmTasks != null) {
			preDestroy();
		}
		stopGPS();
		clearNWListener();
		battery.unregister();
		mServiceWorkerThread.quitSafely();
		mServiceAPSThread.quitSafely();
		if (tts != null) {
			tts.shutdown();
		}
		ALFlags.CORE_SERVICE_RUNNING.set(false);
		Ixnoria ixnoria = Ixnoria.getInstance();
		if (ixnoria != null) {
			ixnoria.setService(null);
		}
		ALBroadcastReceiver.setService(null);
		PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("IS_CORE_SERVICE_RUNNING", false).commit();
		ALLog.debug(TAG, "core service destroyed");
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Posts and pulls now on the worker thread, and once more through ALBroadcastReceiver after
	 * POST_RETRY_INTERVAL.
	 */
	void schedulePostAndRetry() {
		mServiceWorkerThread.mHandler.sendEmptyMessage(2);
		Intent retry = new Intent(this, ALBroadcastReceiver.class);
		retry.putExtra("iType", "post");
		PendingIntent pi = PendingIntent.getBroadcast(this, 0, retry, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + ALConfig.POST_RETRY_INTERVAL, pi);
	}

	void startAutoCheckin() {
		autoCheckin = true;
	}

	void cancelAutoCheckin() {
		autoCheckin = false;
		autoCheckinOnCreate = false;
	}

	/**
	 * Switches GPS listening for the new state and keeps the on, off and hot times. Leaving the
	 * off states also restarts network listening.
	 */
	synchronized void announceGPSState(int state) {
		long now = System.currentTimeMillis();
		boolean wasOff = gpsState == ALConstant.GPS_STATE_OFF || gpsState == ALConstant.GPS_STATE_OFF2;
		if (state == ALConstant.GPS_STATE_OFF || state == ALConstant.GPS_STATE_OFF2) {
			if (!wasOff) {
				lastGPSOffTime = now;
			}
			if (state == ALConstant.GPS_STATE_OFF && gpsState != ALConstant.GPS_STATE_OFF) {
				readyToSleepTime = now;
			}
			stopGPS();
		} else {
			if (wasOff) {
				lastGPSOnTime = now;
				maxWakeupSpeed = 0;
			}
			if (state == ALConstant.GPS_STATE_HOT) {
				lastGPSHotTime = now;
			}
			startGPS();
			startNWListener();
		}
		ALLog.debug(TAG, "GPS state " + gpsState + " => " + state);
		gpsState = state;
	}

	/**
	 * While GPS is off, listens for one heartbeat until the GPS heartbeat timeout clears it.
	 */
	void gpsOneHeartBeat() {
		ALFlags.increaseHBCount();
		if (gpsState == ALConstant.GPS_STATE_OFF || gpsState == ALConstant.GPS_STATE_OFF2) {
			gpsHeartbeatScheduled = true;
			startGPS();
			mServiceWorkerThread.mHandler.postDelayed(new ALGPSHBTimeoutRunnable(this), ALConfig.GPS_HEARTBEAT_TIMEOUT);
		}
	}

	void clearGPS() {
		if (gpsState == ALConstant.GPS_STATE_OFF || gpsState == ALConstant.GPS_STATE_OFF2) {
			stopGPS();
		}
	}

	void turnOffGPSWhenNotNeeded() {
		if ((gpsState == ALConstant.GPS_STATE_OFF || gpsState == ALConstant.GPS_STATE_OFF2) && !gpsHeartbeatScheduled) {
			stopGPS();
		}
	}

	private synchronized void startGPS() {
		if (!gpsOn) {
			try {
				mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L,
						ALConfig.PREF_UPDATE_DISTANCE, gpsListener, mServiceWorkerThread.getLooper());
				gpsOn = true;
			} catch (RuntimeException e) {
				ALLog.error(TAG, "GPS: " + e.getMessage());
			}
		}
	}

	private synchronized void stopGPS() {
		if (gpsOn) {
			mLocationManager.removeUpdates(gpsListener);
			gpsOn = false;
		}
	}

	private synchronized void startNWListener() {
		if (!nwOn) {
			try {
				mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, ALConfig.MIN_NW_REFRESH_INTERVAL,
						ALConfig.PREF_UPDATE_DISTANCE, nwListener, mServiceWorkerThread.getLooper());
				nwOn = true;
				ALWifi.getInstance(this).acquireFullLock();
			} catch (RuntimeException e) {
				ALLog.error(TAG, "network location: " + e.getMessage());
			}
		}
	}

	public synchronized boolean isNWLocationOn() {
		return nwOn;
	}

	public synchronized void clearNWListener() {
		if (nwOn) {
			mLocationManager.removeUpdates(nwListener);
			nwOn = false;
			badNWHash.clear();
		}
	}

	Location gracefulGetLastKnownLocation(String provider) {
		try {
			return mLocationManager.getLastKnownLocation(provider);
		} catch (RuntimeException e) {
			return null;
		}
	}

	/**
	 * An APS, Skyhook or app fix; its "source" extra tells which. A failed APS request comes as 0,0
	 * and is dropped.
	 */
	void processExternalLocation(Location loc) {
		if (loc.getLatitude() == 0 && loc.getLongitude() == 0) {
			return;
		}
		Bundle extras = loc.getExtras();
		String source = extras == null ? null : extras.getString("source");
		int type = "aps".equals(source) ? ALConstant.LOCATION_TYPE_APS
				: "skyhook".equals(source) ? ALConstant.LOCATION_TYPE_SKYHOOK : ALConstant.LOCATION_TYPE_NETWORK;
		onNewLocation(loc, type);
	}

	/**
	 * Records the fix, makes it the current location and publishes it. A network fix that repeats
	 * an earlier one (same latitude and accuracy) is dropped; one in a new cell sets
	 * NETWORK_LOCATION_CHANGED.
	 */
	synchronized void onNewLocation(Location loc, int type) {
		long now = System.currentTimeMillis();
		if (type == ALConstant.LOCATION_TYPE_GPS) {
			lastGPSDataTime = now;
			if (loc.hasSpeed()) {
				lastGPSDataTimeCurrentSpeed = now;
			}
			ALExternalRunnable.setLastGPSLocation(loc);
		} else {
			if (!badNWHash.isGoodLocation(loc)) {
				return;
			}
			if (nwCounter.insertWithConflict((int) (loc.getLatitude() * 1e6), (int) (loc.getLongitude() * 1e6), lastGPSOffTime)) {
				ALFlags.NETWORK_LOCATION_CHANGED.set(true);
			}
		}
		record(loc, type);
		ALSharedData.setCurrentLocation(new ALLocation(loc.getLatitude(), loc.getLongitude()));
		ALObserverDelegate.getDefaultDelegate().update(null, loc);
	}

	private void record(Location loc, int type) {
		ArrayList<Integer> reasons = ALStateTracker.getReasonAndActionAndReset();
		String wifi = "";
		try {
			wifi = ALWifi.lastScanInString();
		} catch (Exception e) {
			ALLog.error(TAG, e.getMessage());
		}
		String motion = alarmTasks != null ? ALMotionSensor.getInstance(this).stringifyMotionBuffer() : "";
		ALRow row = new ALRow((int) (loc.getLatitude() * 1e6), (int) (loc.getLongitude() * 1e6),
				(int) (System.currentTimeMillis() / 1000), (int) (loc.getTime() / 1000),
				(int) (loc.getAccuracy() * 1000), (int) (loc.getSpeed() * 1000),
				gpsState, -99999, battery.getLastBatteryLevel(), type, ALConstant.LOCATION_THREAD_TIMER,
				reasons.size() > 0 ? reasons.get(0) : 0, reasons.size() > 1 ? reasons.get(1) : 0,
				wifi, motion, ALFlags.CLIENT_STATE, ALSharedData.getEvent());
		mNetworkManager.record(row);
	}

	/**
	 * A good points cluster: at least three fixes of the last SHC_USERSTAY_TIME_DURATION seconds,
	 * each under SHC_GOOD_POINTS_MIN_ACCURACY metres, all within SHC_USERSTAY_DISTANCE_LIMIT metres
	 * of their centroid, while Wi-Fi does not say the user left the stay. A change of the cluster
	 * publishes PLACE (arrival or departure); a cluster that outlasts the stay duration publishes one
	 * user-stay update. PLACE is published only while auto check-in is on.
	 */
	private void checkPlace() {
		ArrayList<ALBufferRow> rows = new ArrayList<ALBufferRow>();
		double lat = 0, lng = 0;
		for (ALBufferRow r : getDBHelper().getDataSamples(ALConfig.SHC_USERSTAY_TIME_DURATION, false)) {
			if (r.accuracyE3 < ALConfig.SHC_GOOD_POINTS_MIN_ACCURACY * 1000) {
				rows.add(r);
				lat += r.latE6 / 1e6;
				lng += r.lngE6 / 1e6;
			}
		}
		boolean cluster = rows.size() >= 3 && !ALWifi.getInstance(this).isDisjointFromKnownStay();
		lat /= Math.max(1, rows.size());
		lng /= Math.max(1, rows.size());
		float[] dist = new float[1];
		for (ALBufferRow r : rows) {
			Location.distanceBetween(lat, lng, r.latE6 / 1e6, r.lngE6 / 1e6, dist);
			cluster &= dist[0] <= ALConfig.SHC_USERSTAY_DISTANCE_LIMIT;
		}
		long now = System.currentTimeMillis();
		boolean publish = false;
		if (cluster != ALFlags.GOOD_POINTS_CLUSTER.get()) {
			ALFlags.GOOD_POINTS_CLUSTER.set(cluster);
			ALFlags.UPDATE_USERSTAY.set(false);
			if (cluster) {
				ALFlags.ARRIVAL_TIME = now;
				ALFlags.DETECTING_POI.set(true);
				ALSharedData.setArrivalLocation(new ALLocation(lat, lng));
				ALWifi.getInstance(this).initStayWifiSignature();
			}
			publish = true;
		} else if (cluster && !ALFlags.UPDATE_USERSTAY.get()
				&& now - ALFlags.ARRIVAL_TIME > ALConfig.SHC_USERSTAY_TIME_DURATION * 1000L) {
			ALFlags.UPDATE_USERSTAY.set(true);
			publish = true;
		}
		if (publish && autoCheckin) {
			ALObserverDelegate.getDefaultDelegate().update(null, new ALData(ALDataType.PLACE, null));
		}
	}

	ALDbHelper getDBHelper() {
		return Ixnoria.getInstance().getDBHelper();
	}

	LocationManager getLocationManager() {
		return mLocationManager;
	}

	long getLastGPSDataTime() {
		return lastGPSDataTime;
	}

	/** ALGPSController resets the GPS data time when it turns GPS back on. */
	void setLastGPSDateTime(long time) {
		lastGPSDataTime = time;
	}

	long getLastGPSDataTimeCurrentSpeed() {
		return lastGPSDataTimeCurrentSpeed;
	}

	long getLastGPSOnTime() {
		return lastGPSOnTime;
	}

	long getLastGPSOffTime() {
		return lastGPSOffTime;
	}

	float getMaxWakeupSpeed() {
		return maxWakeupSpeed;
	}

	void setMaxWakeupSpeed(float speed) {
		maxWakeupSpeed = speed;
	}

	/** Speaks the GPS switch when ENABLE_VOICE is on. */
	public void speak(String text) {
		if (ALConfig.ENABLE_VOICE) {
			if (tts == null) {
				tts = new TextToSpeech(this, null);
			}
			tts.speak(text, TextToSpeech.QUEUE_ADD, null, text);
		}
	}
}
