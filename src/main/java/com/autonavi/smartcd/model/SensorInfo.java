/*
 * Parcelable record of nine float readings: acceleration, direction and gravity, each split into
 * X, Y and Z. GpsInfo copies it through the copy constructor. Cross-process transfer goes through
 * writeToParcel and the CREATOR field, which Android looks up by that exact name. The nine values
 * are written and read as plain floats in one fixed sequence: acceleration X, Y, Z, then direction
 * X, Y, Z, then gravity X, Y, Z. Adding a field means adding it at the same position on both
 * sides.
 */
package com.autonavi.smartcd.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A new SensorInfo starts with every field at 0; the copy constructor takes src's values.
 */
public class SensorInfo implements Parcelable {
	public float accelerationX;// 加速度传感器信号X
	
	public float accelerationY;
	
	public float accelerationZ;
	
	public float directionX;
	
	public float directionY;
	
	public float directionZ;
	
	public float gravityX;
	
	public float gravityY;
	
	public float gravityZ;

	public SensorInfo() {
	}

	/**
	 * Copies all nine values one by one. A null src throws NullPointerException.
	 */
	public SensorInfo(SensorInfo src) {
		accelerationX = src.accelerationX;
		accelerationY = src.accelerationY;
		accelerationZ = src.accelerationZ;
		directionX = src.directionX;
		directionY = src.directionY;
		directionZ = src.directionZ;
		gravityX = src.gravityX;
		gravityY = src.gravityY;
		gravityZ = src.gravityZ;
	}

	@Override
	public final int describeContents() {
		return 0;
	}

	/**
	 * The float order here defines the parcel layout that createFromParcel depends on.
	 */
	@Override
	public final void writeToParcel(Parcel dest, int flags) {
		dest.writeFloat(accelerationX);
		dest.writeFloat(accelerationY);
		dest.writeFloat(accelerationZ);
		dest.writeFloat(directionX);
		dest.writeFloat(directionY);
		dest.writeFloat(directionZ);
		dest.writeFloat(gravityX);
		dest.writeFloat(gravityY);
		dest.writeFloat(gravityZ);
	}
	
	@Override
	public final String toString() {
		return "SensorInfo [accelerationX=" + accelerationX + ", accelerationY=" + accelerationY + ", accelerationZ="
				+ accelerationZ + ", directionX=" + directionX + ", directionY=" + directionY + ", directionZ="
				+ directionZ + ", gravityX=" + gravityX + ", gravityY=" + gravityY + ", gravityZ=" + gravityZ + "]";
	}

	public static final Parcelable.Creator<SensorInfo> CREATOR = new Parcelable.Creator<SensorInfo>() {

		@Override
		public SensorInfo createFromParcel(Parcel source) {
			// Starts from a zeroed instance and overwrites each field in write order. A mismatch
			// would shift readings between axes without any error.
			SensorInfo s = new SensorInfo();
			
			s.accelerationX = source.readFloat();
			s.accelerationY = source.readFloat();
			s.accelerationZ = source.readFloat();
			s.directionX = source.readFloat();
			s.directionY = source.readFloat();
			s.directionZ = source.readFloat();
			s.gravityX = source.readFloat();
			s.gravityY = source.readFloat();
			s.gravityZ = source.readFloat();

			return s;
		}

		@Override
		public SensorInfo[] newArray(int size) {
			return new SensorInfo[size];
		}
	};
}
