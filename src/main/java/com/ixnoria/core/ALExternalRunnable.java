/*
 * Periodic task that obtains a location from the external source named by the
 * externalLocationSource preference, "APS" by default. For "Skyhook" it asks the ALSkyhook
 * instance for an update; for "APS" it posts message 1 to the service's APS thread handler, and
 * downloadCurrentTile posts message 2 to the same handler. requestAMAPLocation reads an offline
 * location from the IAPS instance, converts it to an Android Location and injects it into Ixnoria.
 * The IAPS instance, preferences, last coordinates and cache flag are static and so shared by
 * every instance; the constructor creates IAPS only if none exists and stop destroys it.
 */
package com.ixnoria.core;

import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;

import com.ixnoria.common.ALLog;
import com.ixnoria.skyhook.ALSkyhook;
import com.autonavi.aps.amapapi.AmapLoc;
import com.autonavi.aps.amapapi.Factory;
import com.autonavi.aps.amapapi.IAPS;
import com.autonavi.aps.amapapi.Utils;

import org.json.JSONObject;

public class ALExternalRunnable extends ALBaseRunnable{

	private static final String TAG = ALExternalRunnable.class.getName();
	
	private ALSkyhook mSkyhook = null;
	
	private static IAPS mAPS = null;
	private static String apsVersion = "";
	private static Location mLastLoc ;
	/**
	 * Counts consecutive results with unchanged coordinates; logged and reset to 0 when the
	 * coordinates change.
	 */
	private int duplicated = 0;
	
	/**
	 * Assigned only in run, so downloadCurrentTile does nothing until run has executed once.
	 */
	private static SharedPreferences prefs;
	
	// APS parameter
	private static double mLastLat=0;
	private static double mLastLng=0;
	/**
	 * Copied into IAPS at init and at the start of each ready run, so setUseCache takes effect on
	 * the next tick.
	 */
	private static boolean mUseCache = true;
	
	// APS default provider
	public static final String DEFAULT_LOC_PROVIDER = "APS";
	
	public ALExternalRunnable(ALCoreService cobraService) {
		super(cobraService, ALConfig.SKYHOOK_SCAN_INTERVAL);
		ALLog.debug(TAG, "Init");
		mSkyhook = ALSkyhook.getInstance(mService.getApplicationContext());
		startAmap();
	}
	
	public static void setUseCache(boolean useCache) {
		mUseCache = useCache;
	}
	
	public void run() {
		// Read again on every run, so a changed source applies from the next tick.
		prefs = PreferenceManager.getDefaultSharedPreferences(mService);

		if (isReady()) {
			ALLog.debug(TAG, "run external");
			mAPS.setUseCache(mUseCache);
			String externalLocationSource = prefs.getString("externalLocationSource", DEFAULT_LOC_PROVIDER);
			if (externalLocationSource.equalsIgnoreCase("Skyhook")) {
				mSkyhook.requestLocationUpdate();
			} else if (externalLocationSource.equalsIgnoreCase("APS")) {
				// ask service to aps thread
				if (!mService.mServiceAPSThread.mHandler.hasMessages(1)) {
	        Message msgToAPSThread = new Message();
	        msgToAPSThread.what = 1;
	        mService.mServiceAPSThread.mHandler.sendMessage(msgToAPSThread);
				} else {
					ALLog.debug(TAG, "APS queue backed up");
				}
			} else {
				ALLog.debug(TAG, "ERROR: no external type");
			}
		}
	}
	
	public void stop() {
		// Destroys the shared static IAPS before the base stop; a later constructor builds a new
		// one through startAmap.
		clearAmap();
		super.stop();
	}
	
	private void initAmap() {
		ALLog.debug(TAG, "initAmap");
		mAPS = Factory.getInstance();
		mAPS.init(mService.getApplicationContext());
		
		mAPS.setUseCache(mUseCache);
		mAPS.setUseGps(false);
		mAPS.setGpsOffset(false);
		
		mAPS.setAuth("YOUR_APS_AUTH_KEY");
		
		apsVersion = mAPS.getVersion();	                
		JSONObject extra = new JSONObject();
		try {
			extra.put("gpsstatus", "0");

		} catch (Exception e) {
			Utils.writeCat("srv|set extras e");
			Utils.printE(e);
		}
		mAPS.setExtra(extra);
	}
	
	private void startAmap() {
		if(mAPS == null) initAmap();
	}
	
	private void clearAmap() {
		if (mAPS != null) {
			
			ALLog.debug(TAG, "Stop");
			mAPS.destroy();
			mAPS = null;
		}
	}
		
	private static Location mLastGpsLoc = null;
	synchronized public void requestAMAPLocation() {
		AmapLoc loc = null;
		boolean isAmapLocationNull = false;
		
		try {
			// Exceptions are swallowed, so a failing call is handled the same as a null result.
			loc = mAPS.getOfflineLocation();
		} catch (Exception e) {
			
		}
		
		if (loc == null) {
			ALLog.debug(TAG, "AMAP Location is null");
			isAmapLocationNull = true;
		}
		
		// Provider stays "network" only when there is no result; the extras always carry source
		// "aps".
		Location mLoc = new Location("network");
		final Bundle mExtras = new Bundle();
		mExtras.putString("source", "aps");
		
		if (!isAmapLocationNull) {
			mLoc.setProvider(loc.getProvider());
			final double lat = loc.getLat();
			final double lng = loc.getLon();
			final float speed = loc.getSpeed();
			final float accuracy = loc.getAccuracy();
			final float bearing = loc.getBearing();
			
			final long time = loc.getTime();
			final String apsType = loc.getType();
			mExtras.putString("apsType", apsType);
			long now = System.currentTimeMillis();
			
			mLoc.setAccuracy(accuracy);
		 	mLoc.setSpeed(speed);
			mLoc.setBearing(bearing);
			mLoc.setLatitude(lat);
			mLoc.setLongitude(lng);
			mLoc.setTime(time);
			mLoc.setTime(now);
			mLoc.setExtras(mExtras);
			
			mLastLoc = mLoc;
			
			ALLog.debug(TAG, "AMAP Location (" + lat + "," + lng + "):" + loc.getProvider() + "=" + apsType);
			ALLog.debug(TAG, "APS Version" + apsVersion);
			
			// Exact double comparison, so only identical coordinates count as duplicates; the
			// static last values are shared by all instances.
			if (mLastLat == lat && mLastLng == lng) {
				duplicated += 1;
			} else {
				mLastLat = lat;
				mLastLng = lng;
				
				if (duplicated > 0) ALLog.debug(TAG, "AMAP duplicated Location count: " + duplicated);
				duplicated = 0;
			}
		} else {
			// A null result is still injected, at 0,0 with no apsType, so every call injects a
			// location.
			mLoc.setLatitude(0);
			mLoc.setLongitude(0);
			mLoc.setExtras(mExtras);
			ALLog.debug(TAG, "AMAP null Location");
		}
		
		
		// inject external network
		Ixnoria.getInstance().injectExternalNetworkLocation(mLoc);
	}
	
	/**
	 * call aps thread to download data file for current tile
	 */
	public void downloadCurrentTile() {
		if (prefs == null) {
			return;
		}
		
		String externalLocationSource = prefs.getString("externalLocationSource", DEFAULT_LOC_PROVIDER);
		// Any value other than "Skyhook", including "APS", sends message 2.
		if (externalLocationSource.equalsIgnoreCase("Skyhook")) return;
		
		try {
  		Message msgToAPSThread = new Message();
      msgToAPSThread.what = 2;
      mService.mServiceAPSThread.mHandler.sendMessage(msgToAPSThread);
		} catch (Throwable t) {
      ALLog.error(TAG, t.getMessage());
		}
	}
	
	/** Download the current tile */
	public static void doDownloadCurrentTile() {
		try {
      // Without an IAPS instance nothing happens; otherwise the extras set at init are replaced by
      // a new object that also carries fetchoffdatamobile "0".
      if (mAPS != null) {
      	JSONObject extra = new JSONObject();
              try {
                 extra.put("gpsstatus", "0");
              extra.put("fetchoffdatamobile", "0");
              } catch (Exception e) {
                 Utils.writeCat("srv|set extras e");
                 Utils.printE(e);
              }
      
              mAPS.setExtra(extra);
              ALLog.debug(TAG, "-----downloading data file");
			}
		} catch (Throwable t) {
			ALLog.error(TAG, t.getMessage());
		}
	}
	
	public static void setLastGPSLocation(Location loc) {
		mLastGpsLoc = loc;
	}
}
