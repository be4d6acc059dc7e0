/*
 * Parcelable longitude and latitude pair. writeToParcel and CREATOR both handle latit before lon,
 * and that order must stay the same on both sides.
 */
package com.autonavi.smartcd.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PointCoord implements Parcelable {
	/** 经度 */
	public int lon = 0;

	/** 纬度 */
	public int latit = 0;

	@Override
	public final int describeContents() {
		return 0;
	}

	@Override
	public final void writeToParcel(Parcel dest, int flags) {
		// Latitude is written first, the reverse of the field and toString order. createFromParcel
		// mirrors it.
		dest.writeInt(latit);
		dest.writeInt(lon);
	}

	@Override
	public final String toString() {
		return "PointCoord [lon=" + lon + ", latit=" + latit + "]";
	}

	public static final Parcelable.Creator<PointCoord> CREATOR = new Parcelable.Creator<PointCoord>() {
		@Override
		public PointCoord createFromParcel(Parcel source) {
			PointCoord p = new PointCoord();
			p.latit = source.readInt();
			p.lon = source.readInt();

			return p;
		}

		@Override
		public PointCoord[] newArray(int size) {
			return new PointCoord[size];
		}
	};
}
