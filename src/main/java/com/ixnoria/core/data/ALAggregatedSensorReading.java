package com.ixnoria.core.data;

/**
 * Holds one sdAcceleration value with an int time; both start at zero, and neither field checks
 * its unit.
 */
public class ALAggregatedSensorReading {

	private float sdAcceleration = 0f;
	private int time = 0;

	public ALAggregatedSensorReading(float sdAcceleration, int time) {
		this.time = time;
		this.sdAcceleration = sdAcceleration;
	}

	/**
	 * @return the sdAcceleration
	 */
	public float getSdAcceleration() {
		return sdAcceleration;
	}

	/**
	 * @param sdAcceleration the sdAcceleration to set
	 */
	public void setSdAcceleration(float sdAcceleration) {
		this.sdAcceleration = sdAcceleration;
	}

	/**
	 * @return the time
	 */
	public int getTime() {
		return time;
	}

	/**
	 * @param time the time to set
	 */
	public void setTime(int time) {
		this.time = time;
	}
	
}
