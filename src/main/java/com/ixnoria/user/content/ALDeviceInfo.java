/*
 * Gathers device identity when constructed: carrier codes, build model and maker, user agent,
 * GUID, SDK version, and an OS name labelled with a detected system network-location package. The
 * constructor also restores the persisted device id into the shared credential. syncConfig posts
 * these values, plus the config version, the Wi-Fi reliability flag and two counters, to the
 * per-user config endpoint. The reply comes back to onComplete on the same object, which may
 * replace and persist the device id, set ALConfig.PREF_UPDATE_DISTANCE, and record the sync time
 * that rate-limits later unforced syncs. Network failures are only printed.
 */
package com.ixnoria.user.content;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.ixnoria.common.ALLog;
import com.ixnoria.common.ALNetworkListener;
import com.ixnoria.common.ALNetworkUtil;
import com.ixnoria.common.AsyncALNetworkRunner;
import com.ixnoria.core.ALConfig;
import com.ixnoria.core.ALConstant;
import com.ixnoria.core.ALCredential;
import com.ixnoria.core.ALFlags;
import com.ixnoria.util.ALUtility;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

public class ALDeviceInfo implements ALNetworkListener {

	private static final String TAG = ALDeviceInfo.class.getSimpleName();
	private static final String OS_NAME = "OS-Name";
	private static final String OS_VERSION = "OS-Version";
	private static final String MAKE = "Make";
	private static final String MODEL = "Model";
	private static final String DEVICE_GUID = "Guid";
	private static final String MNC="MNC";
	private static final String MCC="MCC";
	private static final String CLIENT_VERSION = "Client-Version";
	private static final String CONFIG_VERSION = "Config-Version";
	private static final String WIFI_NEVER_SLEEP = "wifiNeverSleep";
	private static final String HEARTBEAT_COUNT = "hbCount";
	private static final String MOTION_SENSOR_NO_DATA_COUNT = "msNoDataCount";

	public String mcc;
	public String mnc;
	public String model;
	public String maker;
	public String userAgent;
	public String GUID;
	public String osVersion;
	public String osName;
	/**
	 * -1 means no id has been assigned yet. It is persisted under the "deviceId" preference key,
	 * which ALProfileManager also reads and removes.
	 */
	public long deviceId = -1;

	protected ALCredential mCredential;
	protected AsyncALNetworkRunner mAsyncNetworkRunner;
	private Context mContext;
	public Config mConfig = new Config();
	/**
	 * Starts at 0, so the first unforced sync always passes the one-day check. It is only set
	 * after an "ok" reply is fully handled.
	 */
	private long lastSyncTime = 0;

	public ALDeviceInfo(Context context, ALCredential credential, AsyncALNetworkRunner asyncRunner) {
		super();
		mContext = context;
		mCredential = credential;
		mAsyncNetworkRunner = asyncRunner;
		Configuration myConfig = context.getResources().getConfiguration();
		// Configuration.mcc and mnc are 0 when undefined, so they are sent as the string "0".
		mcc = String.valueOf(myConfig.mcc);
		mnc = String.valueOf(myConfig.mnc);
		
		File systemNetworkLocationFile_G = new File("/system/app/NetworkLocation.apk");
		File systemNetworkLocationFile_B = new File("/system/app/BaiduNetworkLocation.apk");
		File systemNetworkLocationFile_A = new File("/system/app/AMapNetworkLocation.apk");
		
		// Checks the packages in a fixed order and the first one found wins. If none exists,
		// SYS_NET_LOC_PROVIDER is left as it was.
		if(systemNetworkLocationFile_G.exists()){
			ALFlags.SYS_NET_LOC_PROVIDER = "GOOGLE NLP";
			Log.i(TAG,"@@@@@Google Network Location exists!");
		}else if(systemNetworkLocationFile_B.exists()){
			ALFlags.SYS_NET_LOC_PROVIDER = "BAIDU NLP";
			Log.i(TAG,"@@@@@Baidu Network Location exists!");
		}else if(systemNetworkLocationFile_A.exists()){
			ALFlags.SYS_NET_LOC_PROVIDER = "AMAP NLP";
			Log.i(TAG,"@@@@@Amap Network Location exists!");
		}

		model = Build.MODEL;
		maker = Build.MANUFACTURER;
		userAgent = System.getProperties().getProperty("http.agent");
		GUID = ALUtility.getGUID(context);
		osVersion = Build.VERSION.SDK;
		// Must run after the detection above, because it embeds SYS_NET_LOC_PROVIDER.
		osName = "Android" + ":" + ALFlags.SYS_NET_LOC_PROVIDER;

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		// Restores the stored id, or keeps -1, and hands it to the credential so later requests
		// carry it.
		deviceId = prefs.getLong("deviceId", deviceId);
		mCredential.setDeviceId(deviceId);

		StringBuilder builder = new StringBuilder();
		builder.append("mcc=").append(mcc).append("\n");
		builder.append("mnc=").append(mnc).append("\n");
		builder.append("model=").append(model).append("\n");
		builder.append("make=").append(maker).append("\n");
		builder.append("userAgent=").append(userAgent).append("\n");
		builder.append("deviceId=").append(GUID).append("\n");
		builder.append("osVersion=").append(osVersion).append("\n");
		builder.append("osName=").append(osName).append("\n");

		ALLog.debug("DeviceInfo", builder.toString());
	}

	public class Config {
		public int version = -1;
	}

	/**
	 * Sync the device config passed by the server including the need of an new device id.
	 * 
	 * @param userId
	 * @param forced
	 *            : if true the sync is done right away, otherwise only when the last sync is more than
	 *            24 hours ago.
	 */
	public void syncConfig(long userId, boolean forced) {
		// A negative user id is logged and nothing is sent.
		if (userId < 0) {
			ALLog.error(TAG, "Erorr: userId=" + userId);
			return;
		}

		// && binds tighter than ||, so forced skips both the age check and userId > 0. An unforced
		// call needs more than a day since the last sync and userId > 0. With userId 0, an
		// unforced call sends nothing, while a forced call posts to "/user/0/config/".
		if (forced || System.currentTimeMillis() - lastSyncTime > ALConstant.A_DAY_IN_MILLISECONDS
				&& userId > 0) {
			Bundle params = new Bundle();
			params.putString(DEVICE_GUID, GUID);
			params.putString(OS_NAME, osName);
			params.putString(OS_VERSION, osVersion);
			params.putString(MAKE, maker);
			params.putString(MODEL, model);
			params.putString(MNC, mnc);
			params.putString(MCC, mcc);
			params.putString(CLIENT_VERSION, ALConstant.VERSION);
			params.putString(CONFIG_VERSION, String.valueOf(mConfig.version));
			String wNeverSleepValue="0";
			// The flag is sent as "1" when ALConfig.WIFI_RELIABLE is set and "0" otherwise.
			if(ALConfig.WIFI_RELIABLE)wNeverSleepValue="1";
			params.putString(WIFI_NEVER_SLEEP, wNeverSleepValue);
			params.putString(HEARTBEAT_COUNT, Integer.toString(ALFlags.getHBCount()));
			params.putString(MOTION_SENSOR_NO_DATA_COUNT, Integer.toString(ALFlags.getMotionSensorNoDataCount()));
			// For example, userId 42 gives "/user/42/config/".
			String url = "/user/" + userId + "/config/";
			// Passing this as the listener routes the reply to onComplete and failures to the two
			// exception handlers below.
			mAsyncNetworkRunner.request(url, params, "POST", this);
		}

	}

	@Override
	public void onComplete(String response) {
		ALLog.debug(TAG, "GPS update parameters handler called");
		try {
			JSONObject jsonObj = ALNetworkUtil.parseJson(response);
			// getString throws when "status" is missing; the catch below then logs it and nothing
			// changes.
			String status = jsonObj.getString("status");
			if (status.equalsIgnoreCase("ok")) {
				JSONObject deviceObj = jsonObj.optJSONObject("device");
				if (deviceObj != null) {
					long id = deviceObj.optLong("deviceId", -1);
					// Only positive ids replace the current one. The id is written to preferences
					// and then to the credential.
					if (id > 0) {
						deviceId = id;
						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
						prefs.edit().putLong("deviceId", deviceId).commit();
						mCredential.setDeviceId(deviceId);
					}
				}
				JSONObject configObj = jsonObj.optJSONObject("config");
				if (configObj != null) {
					// getInt throws if "config" lacks "minDist". That skips the lastSyncTime
					// update, so the next unforced call syncs again even if the device id was
					// already saved.
					int minDist = configObj.getInt("minDist");
					ALConfig.PREF_UPDATE_DISTANCE = minDist;
				} else {
					ALLog.debug(TAG, "config is null in GPS update parameters");
				}
				// Only an "ok" reply that is handled without an exception starts the one-day
				// window.
				lastSyncTime = System.currentTimeMillis();
			}
		} catch (Exception e) {
			e.printStackTrace();
			ALLog.debug(TAG, "exception happened in GPS update parameters: " + e.toString());
		}
	}

	@Override
	public void onMalformedURLException(Exception e) {
		e.printStackTrace();
	}

	@Override
	public void onIOException(IOException e) {
		e.printStackTrace();
	}

}
