/*
 * Plain record for one edog hit on a trace. The char fields hold small numeric codes, and toString
 * prints them as ints.
 */
package com.autonavi.smartcd.model;

public class TraceEdogInfo {
	/** 经度 */
    public int lon = 0;

    /** 纬度 */
    public int latit = 0;

    /** 电子眼类型 */
    public char type = 0;

    /** 限速值 */
    public char limitSpeed = 0;

    /** 超限标记 */
    public char overSpeedFlag = 0;

    /** 数据来源 */
    public char dataSource = 0;
	
	@Override
	public final String toString() {
		return "TraceEdogInfo [lon=" + lon + ", latit=" + latit + ", type="
				+ (int) type + ", limitSpeed=" + (int) limitSpeed + ", overSpeedFlag="
				+ (int) overSpeedFlag + ", dataSource=" + (int) dataSource + "]";
	}
}
