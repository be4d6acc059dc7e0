/*
 * One sensor sample: three acceleration axes, a value am, a proximity reading and a long
 * timestamp, all filled by the constructor.
 */
package com.ixnoria.core.data;

public class ALSensorReading {
	public float ax = 0f;
	public float ay = 0f;
	public float az = 0f;
	public float am = 0f;
	public float proximity = 0f;
	public long time;

	public ALSensorReading(long _time,
			float _ax, float _ay, float _az, float _am, float _proximity) {
		super();
		time = _time;
		ax = _ax;
		ay = _ay;
		az = _az;
		am = _am;
		proximity = _proximity;
	}

}
