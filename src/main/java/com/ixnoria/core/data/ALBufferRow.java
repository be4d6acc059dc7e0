/*
 * A flat record of one location sample held as scaled integers: coordinates in millionths of a
 * degree, accuracy and speed in thousandths, and times in whole seconds. Its getters convert these
 * back to degrees, metres and milliseconds.
 */
package com.ixnoria.core.data;

import com.ixnoria.core.ALConstant;

public class ALBufferRow {
    public int id = 0;
	public int logTime = 0;
	public int sampleTime = 0;
	public int latE6 = 0;
	public int lngE6 = 0;
	public int accuracyE3 = 0;
	public int speedE3 = 0;
	/**
	 * New rows start in ALConstant.GPS_STATE_ON until a constructor or setter changes it.
	 */
	public int gpsState = ALConstant.GPS_STATE_ON;
	public int type;
	
	public ALBufferRow() { }
	
	/**
	 * Speed comes before accuracy here, the reverse of ALRow's constructor; sampleTime is not
	 * taken and stays 0.
	 */
	public ALBufferRow(int _latE6, int _lngE6,
			int _time, int _speedE3, int _accuracyE3,
			int _gpsState, int _type) {
		super();
		latE6 = _latE6;
		lngE6 = _lngE6;
		logTime = _time;
		speedE3 = _speedE3;
		accuracyE3 = _accuracyE3;
		gpsState = _gpsState;
		type = _type;
	}
	
	/**
	 * Integer division truncates, so speedE3 2500 gives 2, not 3.
	 */
	public int getSpeedInMeter() {
		return speedE3 / 1000;
	}
	
	public int getAccuracyInMeter() {
		return accuracyE3 / 1000;
	}
	
	/**
	 * The cast to long comes before the multiply, so values above about 2,147,483 seconds convert
	 * without int overflow.
	 */
	public long getSampleTimeInMilliseconds() {
		return (long)sampleTime*1000;
	}
	
	public long getLogTimeInMilliseconds() {
		return (long)logTime*1000;
	}
	
	/**
	 * For example, latE6 35681234 yields 35.681234.
	 */
	public double getLatitude() {
		return (double) latE6 / 1E6;
	}
	
	public double getLongitude() {
		return (double)lngE6 / 1E6;
	}

	public int getLatE6() {
		return latE6;
	}

	public void setLatE6(int latE6) {
		this.latE6 = latE6;
	}

	public int getLngE6() {
		return lngE6;
	}

	public void setLngE6(int lngE6) {
		this.lngE6 = lngE6;
	}

	public int getSpeedE3() {
		return speedE3;
	}

	public void setSpeedE3(int speedE3) {
		this.speedE3 = speedE3;
	}

	public int getAccuracyE3() {
		return accuracyE3;
	}

	public void setAccuracyE3(int accuracyE3) {
		this.accuracyE3 = accuracyE3;
	}

	public int getGpsState() {
		return gpsState;
	}

	public void setGpsState(int gpsState) {
		this.gpsState = gpsState;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getLogTime() {
		return logTime;
	}

	public void setLogTime(int logTime) {
		this.logTime = logTime;
	}

	public int getSampleTime() {
		return sampleTime;
	}

	public void setSampleTime(int sampleTime) {
		this.sampleTime = sampleTime;
	}
}
