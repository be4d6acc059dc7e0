/*
 * Holds one recorded trace point (position, motion, timestamp, sensor data, status bytes and user
 * name) and moves it across Android Parcels. writeToParcel and CREATOR.createFromParcel must use
 * the same field order and types, because a Parcel carries no field names. Single-byte status
 * values are kept in char fields but travel as ints.
 */
package com.autonavi.smartcd.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 轨迹点信息
 */
public final class TracePointInfo implements Parcelable {
    
    /** 网络状态：
     *  WIFI：01
     *  Mobile：02 */
    public static final char NET_STATE_WIFI    = 0x01;// WIFI
    public static final char NET_STATE_MOBILE  = 0x02;// Mobile
    /**
     * Starting value of netState, used when no network state has been assigned.
     */
    public static final char NET_STATE_UNKNOWN = 0x00;
    
    /** 未知的定位状态 */
    public static final int TRACE_STATE_UNKNOWN = 0x30;
    
    /**
     * Allocates gpsTime and sensor so a new point has non-null nested objects. createFromParcel
     * replaces them with whatever readParcelable returns.
     */
    public TracePointInfo() {
        this.gpsTime = new TimeFormat();
        this.sensor = new SensorInfo();
    }
    
    /**
     * 经度
     */
    public int lon = 0;
    /**
     * 纬度
     */
    public int latit = 0;
    /**
     * 高程
     */
    public float altitude = 0F;
    /**
     * 车速
     */
    public float speed = 0F;
    /**
     * 航向角
     */
    public float direction = 0F;
    /**
     * 定位精度
     */
    public float accuary = 0F;
    /**
     * 本点时间
     */
    public TimeFormat gpsTime = null;
    /**
     * 传感器信息
     */
    public SensorInfo sensor = null;
    /**
     * 卫星数目
     */
    public char starNum = 0;
    /**
     * 定位状态
     */
    public char runState = TRACE_STATE_UNKNOWN;
    /**
     * 网络状态
     */
    public char netState = NET_STATE_UNKNOWN;
    /**
     * 保留字节
     */
    public char reserve = 0;
    /**
     * 用户名称
     */
    public String userName = "";

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // Casts the char fields to short so they print as numbers. For example, the default
        // runState of 0x30 prints as 48 rather than as a character.
        return "TracePointInfo [lon=" + lon + ", latit=" + latit + ", altitude=" + altitude + ", speed=" + speed
                + ", direction=" + direction + ", accuary=" + accuary + ", gpsTime=" + gpsTime + ", sensor=" + sensor
                + ", starNum=" + (short)starNum + ", runState=" + (short)runState + ", netState=" + (short)netState 
                + ", reserve=" + (short)reserve + ", userName=" + userName + "]";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the layout that createFromParcel reads back. If a field is
        // added, removed or reordered, both methods must change the same way.
        dest.writeInt(lon);
        dest.writeInt(latit);
        dest.writeFloat(altitude);
        dest.writeFloat(speed);
        dest.writeFloat(direction);
        dest.writeFloat(accuary);
        // Passes flag 0 for both nested Parcelables. Their class name goes into the stream, and
        // the reader resolves it with the class loader it is given.
        dest.writeParcelable(gpsTime, 0);
        dest.writeParcelable(sensor, 0);
        // Each char is widened to a full int, so values up to 65535 survive the round trip.
        dest.writeInt(starNum);
        dest.writeInt(runState);
        dest.writeInt(netState);
        dest.writeInt(reserve);
        dest.writeString(userName);
    }
    
    public final static Parcelable.Creator<TracePointInfo> CREATOR = new Parcelable.Creator<TracePointInfo>() {

        @Override
        public TracePointInfo createFromParcel(Parcel source) {
            // 读取顺序与 writeToParcel 的写入顺序一致
            TracePointInfo obj = new TracePointInfo();
            obj.lon = source.readInt();
            obj.latit = source.readInt();
            obj.altitude = source.readFloat();
            obj.speed = source.readFloat();
            obj.direction = source.readFloat();
            obj.accuary = source.readFloat();
            obj.gpsTime = source.readParcelable(TimeFormat.class.getClassLoader());
            obj.sensor = source.readParcelable(SensorInfo.class.getClassLoader());
            // The casts keep the low 16 bits, which undoes the widening done in writeToParcel.
            obj.starNum = (char)source.readInt();
            obj.runState = (char)source.readInt();
            obj.netState = (char)source.readInt();
            obj.reserve = (char)source.readInt();
            obj.userName = source.readString();
            return obj;
        }
        
        @Override
        public TracePointInfo[] newArray(int size) {
            return new TracePointInfo[size];
        }
    };
}
