/*
 * Plain record for one edog point: position, direction, type and speed limit. toString casts the
 * char fields to int so they print as numbers.
 */
package com.autonavi.smartcd.model;

public class EdogBaseInfo {
	/** 经度 */
	public int lon = 0;

	/** 纬度 */
	public int latit = 0;

	/** 电子眼的方向 */
	public short angle = 0;

	/** 电子眼类型 */
	public char type = 0;
	
	/** 限速值 */
	public char limitSpeed = 0;

	@Override
	public final String toString() {
		return "EdogBaseInfo [lon=" + lon + ", latit=" + latit + ", angle="
				+ angle + ", type=" + (int) type + ", limitSpeed=" + (int) limitSpeed + "]";
	}
}
