/*
 * Carries a vehicle position (coordinates, heading, speed and a reserved byte) across Parcels.
 * Every field is sent as an int, in an order that differs from the declaration order. The CREATOR
 * and writeToParcel must keep that order matched.
 */
package com.autonavi.smartcd.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 车辆位置信息
 */
public class VehiclePosInfo implements Parcelable{
    /**
     * 车辆所在位置的经度
     */
    public int lon = 0;
    /**
     * 车辆所在位置的纬度
     */
    public int latit = 0;
    /**
     * 当前车头方向
     */
    public short angle = 0;
    /**
     * 当前车速
     */
    public char speed = 0;
    /**
     * 预留字节
     */
    public char reserve = 0;

    public final static Parcelable.Creator<VehiclePosInfo> CREATOR = new Parcelable.Creator<VehiclePosInfo>() {

        @Override
        public VehiclePosInfo createFromParcel(Parcel source) {
            VehiclePosInfo vehicle = new VehiclePosInfo();
            // Order is angle, latit, lon, reserve, speed, which matches writeToParcel. The casts
            // to short or char restore the original widths from the int values.
            vehicle.angle = (short) source.readInt();
            vehicle.latit = source.readInt();
            vehicle.lon = source.readInt();
            vehicle.reserve = (char) source.readInt();
            vehicle.speed = (char) source.readInt();
            return vehicle;
        }

        @Override
        public VehiclePosInfo[] newArray(int size) {
            return new VehiclePosInfo[size];
        }

    };

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final String toString() {
        // The char fields are cast to short so speed and reserve print as numbers.
        return "VehiclePosInfo [lon=" + lon + ", latit=" + latit + ", angle=" + (short) angle
                + ", speed=" + (short) speed + ", reserve=" + (short) reserve + "]";
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // Widens each field to an int. This order must stay the same as in createFromParcel.
        dest.writeInt(angle);
        dest.writeInt(latit);
        dest.writeInt(lon);
        dest.writeInt(reserve);
        dest.writeInt(speed);
    }
}
