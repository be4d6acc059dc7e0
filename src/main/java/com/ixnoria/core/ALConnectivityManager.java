/*
 * Keeps one lazily created wrapper around the system connectivity service and turns the Wi-Fi,
 * mobile and WiMAX network info into a single code in the shared ALFlags.CLIENT_STATE. The first
 * getInstance call builds the instance and runs update(true), so the state is set before any
 * caller uses it; only the first call's Context is used.
 */
package com.ixnoria.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixnoria.common.ALLog;

public class ALConnectivityManager {
	private ConnectivityManager connectivity;
	private static ALConnectivityManager instance = null;
	private NetworkInfo mobileInfo;
	private NetworkInfo wifiInfo;
	private NetworkInfo wimaxInfo;
	private String TAG = "ALConnectivity";
	
	private ALConnectivityManager(Context cxt){
		connectivity = (ConnectivityManager)cxt.getSystemService(Context.CONNECTIVITY_SERVICE);
		update(true);
	}
	
	public static ALConnectivityManager getInstance(Context cxt){
		if(instance == null){
			instance = new ALConnectivityManager(cxt);
		}
		
		return instance;
	}
	
	/**
	 * Wi-Fi wins over mobile, then WiMAX, and a null info counts as not connected. With nothing
	 * connected, update(false) writes CONNECTION_UNKNOWN (4), after which the guard stops every
	 * later update from changing the state.
	 */
	public void update(boolean defaultNoConnection){
		wifiInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		mobileInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		wimaxInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
		
		// the state is left alone once it is "connection unknown"
		if(ALFlags.CLIENT_STATE != ALConstant.CLIENT_STATE_CONNECTION_UNKNOWN){
			if(wifiInfo != null && wifiInfo.isConnected()){
				ALFlags.CLIENT_STATE = ALConstant.CLIENT_STATE_WIFI_CONNECTED;
			}
			else if(mobileInfo != null && mobileInfo.isConnected()){
				ALFlags.CLIENT_STATE = ALConstant.CLIENT_STATE_MOBILE_CONNECTED;
			}
			else if(wimaxInfo != null && wimaxInfo.isConnected()){
				ALFlags.CLIENT_STATE = ALConstant.CLIENT_STATE_WIMAX_CONNECTED;
			}
			else if(defaultNoConnection){
				ALFlags.CLIENT_STATE = ALConstant.CLIENT_STATE_NO_CONNECTION;
			}
			else{
				ALFlags.CLIENT_STATE = ALConstant.CLIENT_STATE_CONNECTION_UNKNOWN;
			}
		}
		
		ALLog.debug(TAG, "client state = "+ALFlags.CLIENT_STATE);
	}	
}
