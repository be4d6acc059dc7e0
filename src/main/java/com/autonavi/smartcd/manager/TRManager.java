/*
 * Wraps a single TrafficRadar engine. The constructor initialises it with a device identifier and
 * opens the traffic radio when the PlayTraffic preference (default true) allows. Callers then feed
 * in GPS fixes and area playback requests. isOpen stops open and close calls from repeating, and
 * both act only after a successful init.
 */
package com.autonavi.smartcd.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.amap.api.maps.model.LatLng;
import com.autonavi.smartcd.R;
import com.autonavi.smartcd.model.GpsInfo;
import com.autonavi.smartcd.model.SCException;
import com.autonavi.smartcd.utils.LogUtils;
import com.autonavi.trafficradar.IFrameForTrafficRadar;
import com.autonavi.trafficradar.TrafficRadar;

public class TRManager {

    private Context mContext;
    private static TRManager instance;
    private GpsInfo mGpsInfo;
    private boolean isOpen;
    private TrafficRadar mRadar;
    private boolean isTrafficRadarReady = false;

    private TRManager(Context context) {
	super();
	mContext = context;
	mRadar = new TrafficRadar();
	IFrameForTrafficRadar frame = new FrameTRImpl(context, mRadar);
	// Uses the SIM serial number, falling back to the device ID when that is empty; the value
	// stays null without a TelephonyManager.
	String phoneNum = null;
	TelephonyManager tm = (TelephonyManager) mContext
		.getSystemService(Context.TELEPHONY_SERVICE);
	if (tm != null) {
	    phoneNum = tm.getSimSerialNumber();
	    if (TextUtils.isEmpty(phoneNum)) {
		phoneNum = tm.getDeviceId();
	    }
	}
	// This result gates both startPlayTraffic and stopPlayTraffic.
	isTrafficRadarReady = mRadar.init(frame, "YOUR_TRAFFIC_RADAR_USER",
		"YOUR_TRAFFIC_RADAR_PASSWORD", phoneNum);
	SharedPreferences sp = PreferenceManager
		.getDefaultSharedPreferences(context);
	boolean isPlayTraffic = sp.getBoolean("PlayTraffic",
		true);
	if (isPlayTraffic) {
	    startPlayTraffic();
	}
    }

    /**
     * The context is used only on the first call; later calls return the existing instance.
     */
    public static TRManager getInstance(Context context) {
	if (instance == null) {
	    instance = new TRManager(context);
	}
	return instance;
    }

    public GpsInfo getGpsInfo() {
	return mGpsInfo;
    }

    public TrafficRadar getTR() {
	return mRadar;
    }

    public boolean isTrafficRadarReady() {
	return isTrafficRadarReady;

    }

    public void playAround(LatLng center, int range, int type)
	    throws SCException {
	int result = mRadar.playTrafficRadarAround(type, center.longitude,
		center.latitude, range);
	// A zero return from the engine becomes an SCException with a localized message.
	if (result == 0) {
	    throw new SCException(
		    mContext.getString(R.string.play_arround_traffic_failed));
	}
    }

    public synchronized void setGpsInfo(GpsInfo info) {
	mGpsInfo = info;
	// Coordinates are divided by 3.6e6 and 1 is passed as the first argument; for example,
	// longitude 419040000 becomes 116.4.
	mRadar.setGPSInfor(1, info.longitude / 3.6e6, info.latitude / 3.6e6,
		info.speed, info.angle, (int) info.time.year, (int) info.time.month,
		(int) info.time.day, (int) info.time.hour, (int) info.time.minute,
		(int) info.time.milliseconds);
    }

    public void startPlayTraffic() {
	if (isTrafficRadarReady && !isOpen) {
	    LogUtils.e("打开移动交通台功能");
	    mRadar.openTrafficRadio();
	    isOpen = true;
	}
    }

    public void stopPlayTraffic() {
	if (isTrafficRadarReady && isOpen) {
	    LogUtils.e("关闭移动交通台功能");
	    mRadar.closeTrafficRadio();
	    isOpen = false;
	}

    }
}
