package com.autonavi.smartcd.manager;

import com.autonavi.smartcd.model.GpsInfo;

/**
 * GPS 状态改变的接口
 */
public interface OnStatusChangeListener {
	
	/**
	 * GPS状态改变
	 * @param gpsState 状态类型
	 * @param angle 角度
	 * @param speed 速度
	 */
	void onChanged(Integer gpsState, Float angle, Float speed);
	
	/**
	 * GPS状态改变
	 * @param gpsState 状态类型
	 * @param gpsInfo GPS信息
	 */
	void onChanged(int gpsState, GpsInfo gpsInfo);
	
	/**
	 * 电子眼信息改变
	 * @param status
	 * @param angle
	 * @param speed
	 * @param currentLon
	 */
	void onChanged(int status, float angle, float speed, double currentLon, double currentLat  );

}
