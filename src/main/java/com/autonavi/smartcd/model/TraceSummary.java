/*
 * Holds the summary of one trace (counts, distance, duration, start and end times, scores,
 * endpoint coordinates and addresses) and moves it across Parcels. Fields are written and read in
 * an order that differs from their declaration order. writeToParcel and CREATOR.createFromParcel
 * must be kept in step field by field. startTime and endTime start out null, and Parcel's
 * writeParcelable/readParcelable carry a null through as null.
 */
package com.autonavi.smartcd.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 轨迹概要信息
 */
public class TraceSummary implements Parcelable {

    /**
     * 轨迹Id
     */
    public short traceId = 0;
    /**
     * Sent in the parcel right after timeSecond and before uploadByte. Has no default, so it
     * starts at 0.
     */
    public int traceByte;
    /**
     * 最大速度
     */
    public char maxSpeed = 0;
    /**
     * 该文件上传字节数
     */
    public int uploadByte;
    /**
     * 轨迹上传情况
     */
    public char uploadOver = 0;
    /**
     * 当前轨迹点数量
     */
    public int tracePointCnt = 0;
    /**
     * 电子狗告警数量
     */
    public int eDogCnt = 0;
    /**
     * 超速告警数量
     */
    public int overSpeedCnt = 0;
    /**
     * 此轨迹运行里程
     */
    public int traceMeter = 0;
    /**
     * 轨迹持续时间
     */
    public int timeSecond = 0;
    /**
     * 开始时间
     */
    public TimeFormat startTime = null;
    /**
     * 结束时间
     */
    public TimeFormat endTime = null;
    /**
     * 轨迹质量评分
     */
    public int traceScore = -1;
    /**
     * 轨迹开始点X坐标
     */
    public int startPointCoordX = 0;
    /**
     * 轨迹开始点Y坐标
     */
    public int startPointCoordY = 0;
    /**
     * 轨迹结束点X坐标
     */
    public int endPointCoordX = 0;
    /**
     * 轨迹结束点Y坐标
     */
    public int endPointCoordY = 0;
    /**
     * 轨迹起始点地址
     */
    public String startAddress = "未知位置";
    /**
     * 轨迹终点地址
     */
    public String endAddress = "未知位置";
    /**
     * 节油评分
     */
    public int oilScore = -1;
    /**
     * 急刹次数
     */
    public int slamCount = 0;
    
    /**
     * Reads values strictly in the order writeToParcel writes them, not in declaration order. A
     * new field must go into the same position in both methods, or every later value shifts.
     */
    public final static Parcelable.Creator<TraceSummary> CREATOR = new Parcelable.Creator<TraceSummary>(){
        @Override
        public TraceSummary createFromParcel(Parcel source) {
            TraceSummary obj = new TraceSummary();
            // The short and char casts truncate to the low 16 bits, which reverses the int
            // widening in writeToParcel. A traceId of -5 written as int -5 reads back as short -5.
            obj.traceId = (short)source.readInt();
            obj.maxSpeed = (char)source.readInt();
            obj.uploadOver = (char)source.readInt();
            obj.tracePointCnt = source.readInt();
            obj.eDogCnt = source.readInt();
            obj.overSpeedCnt = source.readInt();
            obj.traceMeter = source.readInt();
            obj.timeSecond = source.readInt();
            obj.traceByte = source.readInt();
            obj.uploadByte = source.readInt();
            // Produces null when the writer's startTime or endTime was null. A default-constructed
            // summary therefore round-trips with null times.
            obj.startTime = source.readParcelable(TimeFormat.class.getClassLoader());
            obj.endTime = source.readParcelable(TimeFormat.class.getClassLoader());
            obj.traceScore = source.readInt();
            obj.oilScore = source.readInt();
            obj.slamCount = source.readInt();
            obj.startPointCoordX = source.readInt();
            obj.startPointCoordY = source.readInt();
            obj.endPointCoordX = source.readInt();
            obj.endPointCoordY = source.readInt();
            // Overwrites the default address text with the parceled string. A null address written
            // by the sender arrives as null.
            obj.startAddress = source.readString();
            obj.endAddress = source.readString();
            return obj;
        }
        @Override
        public TraceSummary[] newArray(int size) {
            return new TraceSummary[size];
        }
    };
    @Override
    public final int describeContents() {
        return 0;
    }
    @Override
    public final String toString() {
        // maxSpeed and uploadOver are cast to short so they appear as numbers instead of
        // characters.
        return "TraceSummary [eDogCnt=" + eDogCnt + ", endTime=" + endTime + ", maxSpeed=" + (short)maxSpeed 
                + ", overSpeedCnt=" + overSpeedCnt + ", startTime=" + startTime + ", timeSecond=" + timeSecond 
                + ", traceByte=" + traceByte + ", traceId=" + traceId + ", traceMeter=" + traceMeter 
                + ", tracePointCnt=" + tracePointCnt + ", traceScore=" + traceScore + ", uploadByte=" + uploadByte 
                + ", uploadOver=" + (short)uploadOver + ", endPointCoordX=" + endPointCoordX 
                + ", endPointCoordY=" + endPointCoordY + ", startPointCoordX=" + startPointCoordX 
                + ", startPointCoordY=" + startPointCoordY + ", startAddress=" + startAddress 
                + ", endAddress=" + endAddress + ", oilScore=" + oilScore + ", slamCount=" + slamCount + "]";
    }
    /**
     * The order here defines the parcel layout that createFromParcel depends on.
     */
    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(traceId);
        parcel.writeInt(maxSpeed);
        parcel.writeInt(uploadOver);
        parcel.writeInt(tracePointCnt);
        parcel.writeInt(eDogCnt);
        parcel.writeInt(overSpeedCnt);
        parcel.writeInt(traceMeter);
        parcel.writeInt(timeSecond);
        parcel.writeInt(traceByte);
        parcel.writeInt(uploadByte);
        // Flag 0 for both times. Null values are allowed and are read back as null.
        parcel.writeParcelable(startTime, 0);
        parcel.writeParcelable(endTime, 0);
        parcel.writeInt(traceScore);
        parcel.writeInt(oilScore);
        parcel.writeInt(slamCount);
        parcel.writeInt(startPointCoordX);
        parcel.writeInt(startPointCoordY);
        parcel.writeInt(endPointCoordX);
        parcel.writeInt(endPointCoordY);
        parcel.writeString(startAddress);
        parcel.writeString(endAddress);
    }
}
