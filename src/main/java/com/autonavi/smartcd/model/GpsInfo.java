/*
 * Mutable snapshot of one position fix: time, coordinates, satellite counts, accuracy, motion,
 * status flags, two fixed satellite tables and sensor readings. The copy constructor makes an
 * independent deep copy. gpsInfoReset returns most fields to their defaults and installs fresh
 * satellite tables, so a holder can be reused between fixes.
 */
package com.autonavi.smartcd.model;

import java.util.Arrays;

/**
 * GpsInfo 相关结构体
 * 
 */
public final class GpsInfo {
	public GPSTime time = new GPSTime();

	public int longitude = 0;
	
	public int latitude = 0;
	
	public long useableSatNum = 0;
	
	public long viewSatNum = 0;
	
	public long bdViewSatNum = 0;
	
	public long bdUseableSatNum;
	
	public float hDOP = 0;
	
	public float hRadio;
	
	public char mode = 'M';
	
	public char status = 'V';
	
	public float angle = 0;
	
	public float speed = 0;
	
	public char runState = 0;
	
	public char curStatus = 0x01;
	
	public char netState = 0;
	
	/**
	 * Both satellite tables always hold 12 non-null entries after construction or reset. Code that
	 * fills them must stay within indices 0 to 11.
	 */
	public SatInfo[] satInfo = new SatInfo[GPS_GLONASS_SAT_NUM];
	
	public SatInfo[] bdsatInfo = new SatInfo[BD_SAT_NUM];

	public boolean isBD = false;
	
	public SensorInfo sensorInfo;
	
	/**
	 * These constants are compile-time constants. That is why the array initialisers above can use
	 * them even though they are declared later.
	 */
	private static final int GPS_GLONASS_SAT_NUM = 12;
	
	private static final int BD_SAT_NUM = 12;

	public GpsInfo() {
		sensorInfo = new SensorInfo();
		for (int i = 0; i < GPS_GLONASS_SAT_NUM; ++i) {
			satInfo[i] = new SatInfo();
		}
		for (int i = 0; i < BD_SAT_NUM; ++i) {
			bdsatInfo[i] = new SatInfo();
		}
		
	}

	/**
	 * time, sensorInfo and both satellite arrays are deep-copied, so later changes to src do not
	 * show through.
	 */
	public GpsInfo(GpsInfo src) {
		time = new GPSTime(src.time);
		longitude = src.longitude;
		latitude = src.latitude;
		useableSatNum = src.useableSatNum;
		viewSatNum = src.viewSatNum;
		bdViewSatNum = src.bdViewSatNum;
		bdUseableSatNum = src.bdUseableSatNum;
		hDOP = src.hDOP;

		mode = src.mode;
		status = src.status;
		curStatus = src.curStatus;
		angle = src.angle;
		speed = src.speed;
		hRadio = src.hRadio;
		isBD = src.isBD;
		runState = src.runState;
		netState = src.netState;
		sensorInfo = new SensorInfo(src.sensorInfo);

		// The copy reads src.satInfo[i] and src.bdsatInfo[i] for every i from 0 to 11. A src whose
		// tables are shorter or contain nulls throws here.
		satInfo = new SatInfo[GPS_GLONASS_SAT_NUM];
		for (int i = 0; i < GPS_GLONASS_SAT_NUM; ++i) {
			satInfo[i] = new SatInfo(src.satInfo[i]);
		}
		bdsatInfo = new SatInfo[BD_SAT_NUM];
		for (int i = 0; i < BD_SAT_NUM; ++i) {
			bdsatInfo[i] = new SatInfo(src.bdsatInfo[i]);
		}
	}

	/**
	 * bdUseableSatNum, runState, netState and sensorInfo are not touched here, so they keep their
	 * previous values after a reset.
	 */
	public void gpsInfoReset() {
		time = new GPSTime();

		longitude = 0;
		latitude = 0;
		useableSatNum = 0;
		viewSatNum = 0;
		bdViewSatNum = 0;
		hDOP = 0;

		mode = 'M';
		status = 'V';
		curStatus = 0x01;
		angle = 0;
		speed = 0;
		hRadio = 0;
		isBD = false;

		satInfo = new SatInfo[GPS_GLONASS_SAT_NUM];
		for (int i = 0; i < GPS_GLONASS_SAT_NUM; ++i) {
			satInfo[i] = new SatInfo();
		}
		bdsatInfo = new SatInfo[BD_SAT_NUM];
		for (int i = 0; i < BD_SAT_NUM; ++i) {
			bdsatInfo[i] = new SatInfo();
		}
	}

	/**
	 * The char fields are cast to int so flags print as numbers.
	 */
	@Override
	public String toString() {
		return "GpsInfo [angle=" + angle + ", bdsatInfo=" + Arrays.toString(bdsatInfo) + ", bdUseableSatNum="
				+ bdUseableSatNum + ", bdViewSatNum=" + bdViewSatNum + ", curStatus=" + (int) curStatus + ", hDOP=" + hDOP
				+ ", hRadio=" + hRadio + ", isBD=" + isBD + ", latitude=" + latitude + ", longitude=" + longitude
				+ ", mode=" + (int) mode + ", netState=" + (int) netState + ", runState=" + (int) runState + ", satInfo="
				+ Arrays.toString(satInfo) + ", sensorInfo=" + sensorInfo + ", speed=" + speed + ", status=" + (int) status
				+ ", time=" + time + ", useableSatNum=" + useableSatNum + ", viewSatNum=" + viewSatNum + "]";
	}
}
