/*
 * Edog status record for display: type, distance, limit, over-speed flag, position and a collect
 * flag. Only the first four travel through a Parcel. writeToParcel and CREATOR must agree on the
 * field order.
 */
package com.autonavi.smartcd.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 电子眼信息结构体，用于在状态栏显示电子眼的相关信息
 * 
 */
public final class EdogShowInfo implements Parcelable {
	public int eDogType; // 电子眼类型
	public int eDogDist; // 电子眼距离
	public int eDogLimitSpeed; // 电子眼限速
	public int vehicleSpeedFlag; // 当前车速是否超限

	public int lon;

	public int latit;

	public boolean collectEdog = false;

	public EdogShowInfo() {

	}

	public EdogShowInfo(int eDogType, int eDogDist, int eDogLimitSpeed,
			int vehicleSpeedFlag, int lon, int latit, boolean collect) {
		super();
		this.eDogType = eDogType;
		this.eDogDist = eDogDist;
		this.eDogLimitSpeed = eDogLimitSpeed;
		this.vehicleSpeedFlag = vehicleSpeedFlag;
		this.lon = lon;
		this.latit = latit;
		this.collectEdog = collect;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String toString() {
		return "TagEdogShowInfo [" + "eDogType=" + eDogType + ", eDogDist="
				+ eDogDist + ", eDogLimitSpeed=" + eDogLimitSpeed
				+ ", vehicleSpeedFlag=" + vehicleSpeedFlag + "]";
	}

	/**
	 * Write order is distance, limit, type, speed flag. lon, latit and collectEdog are not part of
	 * the parcel, so a copy rebuilt from it keeps their defaults (0, 0, false).
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(eDogDist);
		dest.writeInt(eDogLimitSpeed);
		dest.writeInt(eDogType);
		dest.writeInt(vehicleSpeedFlag);
	}

	public static final Parcelable.Creator<EdogShowInfo> CREATOR = new Parcelable.Creator<EdogShowInfo>() {

		// Reads the four ints back in exactly the order writeToParcel wrote them. Swapping any two
		// reads would silently mix up values of the same int type.
		@Override
		public EdogShowInfo createFromParcel(Parcel source) {
			EdogShowInfo e = new EdogShowInfo();
			e.eDogDist = source.readInt();
			e.eDogLimitSpeed = source.readInt();
			e.eDogType = source.readInt();
			e.vehicleSpeedFlag = source.readInt();

			return e;
		}

		@Override
		public EdogShowInfo[] newArray(int size) {
			return new EdogShowInfo[size];
		}
	};

}
