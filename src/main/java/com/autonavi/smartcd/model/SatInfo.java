/*
 * Serializable record for one satellite entry: number, elevation, azimuth-like angle and signal
 * value. The copy constructor copies all four longs from another entry.
 */
package com.autonavi.smartcd.model;

import java.io.Serializable;

public final class SatInfo implements Serializable {

	private static final long serialVersionUID = 5385018198803333533L;

	public long satNo;

	public long upAngle;

	public long angle;

	public long snr;

	public SatInfo() {
		satNo = 0;
		upAngle = 0;
		angle = 0;
		snr = 0;
	}

	/**
	 * A null satinfo throws NullPointerException.
	 */
	public SatInfo(SatInfo satinfo) {
		satNo = satinfo.satNo;
		upAngle = satinfo.upAngle;
		angle = satinfo.angle;
		snr = satinfo.snr;
	}

	@Override
	public String toString() {
		return "SatInfo [angle=" + angle + ", satNo=" + satNo + ", SNR=" + snr + ", upAngle=" + upAngle + "]";
	}
}
