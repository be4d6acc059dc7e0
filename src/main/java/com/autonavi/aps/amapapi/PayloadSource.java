/*
 * Supplies the whole binary body of a location request in one toByteArray call.
 */
package com.autonavi.aps.amapapi;

/** 定位请求的二进制内容 */
public interface PayloadSource {
	byte[] toByteArray();
}
