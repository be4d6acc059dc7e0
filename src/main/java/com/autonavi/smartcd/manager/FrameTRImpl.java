/*
 * Implements the TrafficRadar engine's callbacks for the app: HTTP requests are run by HttpRequest
 * threads, and spoken text goes to GpsEngineManager's TTS. mModuleID carries the module id from
 * the last netRequestHttp into playNaviSound. playNaviSound prefixes and plays the text, and for
 * module 1 it follows up with a nearby-traffic query.
 */
package com.autonavi.smartcd.manager;

import android.content.Context;

import com.amap.api.maps.model.LatLng;
import com.autonavi.smartcd.model.GpsInfo;
import com.autonavi.smartcd.model.SCException;
import com.autonavi.smartcd.utils.HttpRequest;
import com.autonavi.smartcd.utils.LogUtils;
import com.autonavi.trafficradar.IFrameForTrafficRadar;
import com.autonavi.trafficradar.TrafficRadar;

class FrameTRImpl implements IFrameForTrafficRadar {
	private Context mContext;
	private TrafficRadar mRadar;
	private int mModuleID;

	public FrameTRImpl(Context context, TrafficRadar radar) {
		this.mContext = context;
		this.mRadar = radar;
	}

	@Override
	public void hideTrafficPanel() {
	}

	@Override
	public void netRequestHttp(int iModuleID, int connectID, int type,
			String url, String UA, byte[] postData, int postDataLen) {

		mModuleID = iModuleID;
		// Requests from module 4 are recorded, but no HTTP thread is started for them.
		if (iModuleID != 4) {
			HttpRequest http = new HttpRequest(mRadar, connectID, type, url,
					UA, postData, postDataLen);
			http.start();
		}
	}

	@Override
	public void playNaviSound(String soundStr) {
		LogUtils.e("Mode=" + mModuleID + "; Content=" + soundStr);
		
		if (mModuleID == 0) {
			soundStr = "周边路况：" +soundStr;
		}
		
		GpsEngineManager.getInstance(mContext).playTTS(soundStr, 1);
		
		// Module 1 with isPlayAround set triggers playAround at the current GPS point. If there is
		// no GPS fix or an SCException is thrown, a spoken message is played instead.
		if (mModuleID == 1 && GpsEngineManager.getInstance(mContext).isPlayAround) {
			GpsInfo gps = TRManager.getInstance(mContext).getGpsInfo();
			if (gps != null) {
				LatLng point = new LatLng(gps.latitude / 3.6E06, gps.longitude / 3.6E06);
				try {
					// 进行主动查询
					TRManager.getInstance(mContext).playAround(point, 100, 1);
					LogUtils.e("请求周边路况：Lat="+gps.latitude+"; Lng="+gps.longitude);
				} catch (SCException e) {
					e.printStackTrace();
					// 请求不到周边路况时提示
					GpsEngineManager.getInstance(mContext).playTTS(
							"没有获取到周边路况信息", 3);
				}
			} else {
				GpsEngineManager.getInstance(mContext).playTTS(
						"无法获取当前位置", 3);
			}
		}
		// Reset to 0 so that a sound arriving without a new request gets the module-0 prefix.
		mModuleID = 0;

	}

	@Override
	public void requestTrafficInfor() {
		mRadar.requestTrafficRadar(0, null);
	}

	@Override
	public void showTrafficPanel(int iSize, byte[] panelBuf) {
	}

}
