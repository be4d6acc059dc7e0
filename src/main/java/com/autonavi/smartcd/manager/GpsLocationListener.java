package com.autonavi.smartcd.manager;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationProvider;
import android.os.Bundle;

import com.autonavi.smartcd.model.GPSTime;
import com.autonavi.smartcd.model.GpsInfo;
import com.autonavi.smartcd.model.IntValue;
import com.autonavi.smartcd.utils.LogUtils;

class GpsLocationListener implements LocationListener {

    private static final String TAG = "GpsLocationListener";
    private Context mContext;
    private GpsManager gpsManager = null;
    public GpsInfo gpsInfo = null;
    private OnStatusChangeListener onStatusChangeListener;
    private long curTime = 0;
    private long lastTime = 0;

    public GpsLocationListener(Context context, GpsManager gpsManager, OnStatusChangeListener statusListener) {
        mContext = context;
        this.gpsManager = gpsManager;
        this.onStatusChangeListener = statusListener;
        this.gpsInfo = gpsManager.gpsInfo;
    }

    public void onLocationChanged(Location location) {
        curTime = System.currentTimeMillis();
        if (location != null) {
            if (gpsInfo == null) {
                gpsInfo = new GpsInfo();
            }

            gpsManager.iGpsDataReadCount = 0;
            
            gpsInfo.latitude = (int) (location.getLatitude() * 3600000);
            gpsInfo.longitude = (int) (location.getLongitude() * 3600000);
            gpsInfo.angle = location.getBearing();
            gpsInfo.hRadio = (float) location.getAltitude();
            gpsInfo.speed = location.getSpeed();
            gpsInfo.hDOP = location.getAccuracy() / 6;
            gpsInfo.time = new GPSTime(location.getTime());
            gpsInfo.curStatus = '\u0002';
            gpsInfo.status = 'A';

            if (gpsManager.iCurrentGpsStatus != 3) {
                gpsManager.iCurrentGpsStatus = 3;
                gpsManager.setGpsStatus(3);
            }
            
            // 坐标加密
            IntValue encryptedLon = new IntValue(0), encryptedLat = new IntValue(0);
            NativeGpsEngine.getInstance(mContext).GPSEncryptGpsCoord(gpsInfo.longitude, gpsInfo.latitude, encryptedLon, encryptedLat);
            gpsInfo.longitude = encryptedLon.value;
            gpsInfo.latitude = encryptedLat.value;
            if(curTime - lastTime >= 1000){
                onStatusChangeListener.onChanged(gpsManager.iCurrentGpsStatus,gpsInfo);
                lastTime = curTime;
            }
            TRManager.getInstance(mContext).setGpsInfo(gpsInfo);
		}
	}

	public void onProviderDisabled(String provider) {
	    // Provider被disable时触发此函数，比如GPS被关闭
		LogUtils.e(TAG, "GPS Provider Disabled");
		gpsManager.setGpsStatus(0);
	    gpsInfo.gpsInfoReset();
	}

	public void onProviderEnabled(String provider) {
	    // Provider被enable时触发此函数，比如GPS被打开
	    LogUtils.e(TAG, "GPS Provider Enabled");
	    gpsManager.setGpsStatus(1);
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	    // Provider的状态在可用、暂时不可用和无服务三个状态之间切换时触发此函数
	    if (gpsManager.iCurrentGpsStatus == 3
	    		&& status == LocationProvider.TEMPORARILY_UNAVAILABLE){
	        gpsInfo.gpsInfoReset();
	    }
	    if (status == LocationProvider.AVAILABLE) {
	    	if (gpsManager.iCurrentGpsStatus != 3) {
	    		gpsManager.iCurrentGpsStatus = 3;
	    		gpsManager.setGpsStatus(3);
	    		gpsInfo.hDOP = 2;
	    	}
	        gpsInfo.curStatus = '\u0002';
	        gpsInfo.status = 'A';
	    } else {
	        if (gpsManager.iCurrentGpsStatus != 0){
	        	gpsManager.iCurrentGpsStatus = 0;
	        	gpsManager.setGpsStatus(0);
	        	gpsInfo.hDOP = 2;
	        }
	        gpsInfo.curStatus = '\u0001';
	        gpsInfo.status = 'V';
	    }
	}

}
