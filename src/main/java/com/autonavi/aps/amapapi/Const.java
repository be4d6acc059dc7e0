/*
 * Holds static values shared across the location API code: two device identifiers and a mode
 * switch that any caller may read or overwrite, plus a fixed lookup from TelephonyManager
 * network-type codes to display names. The lookup is filled once in the static initializer when
 * the class loads, so it is complete before any caller can read it.
 */
package com.autonavi.aps.amapapi;

import android.telephony.TelephonyManager;
import android.util.SparseArray;

public final class Const {
	/** 二进制定位接口的模式，3时用手机接口 */
	public static int binaryMode = 0;
	/**
	 * Device identifier that starts empty and stays empty until some caller assigns it, so readers
	 * must allow an empty value.
	 */
	public static String imei = "";
	public static String imsi = "";
	/** TelephonyManager网络类型的名称 */
	public static final SparseArray<String> networkTypeNames = new SparseArray<String>();

	static {
		// Keys are the platform's int network-type constants. A code not put here makes
		// networkTypeNames.get return null, so callers need a fallback name.
		networkTypeNames.put(TelephonyManager.NETWORK_TYPE_UNKNOWN, "UNKNOWN");
		networkTypeNames.put(TelephonyManager.NETWORK_TYPE_GPRS, "GPRS");
		networkTypeNames.put(TelephonyManager.NETWORK_TYPE_EDGE, "EDGE");
		networkTypeNames.put(TelephonyManager.NETWORK_TYPE_UMTS, "UMTS");
		networkTypeNames.put(TelephonyManager.NETWORK_TYPE_CDMA, "CDMA");
		networkTypeNames.put(TelephonyManager.NETWORK_TYPE_EVDO_0, "EVDO_0");
		networkTypeNames.put(TelephonyManager.NETWORK_TYPE_EVDO_A, "EVDO_A");
		networkTypeNames.put(TelephonyManager.NETWORK_TYPE_1xRTT, "1xRTT");
		networkTypeNames.put(TelephonyManager.NETWORK_TYPE_HSDPA, "HSDPA");
		networkTypeNames.put(TelephonyManager.NETWORK_TYPE_HSUPA, "HSUPA");
		networkTypeNames.put(TelephonyManager.NETWORK_TYPE_HSPA, "HSPA");
		networkTypeNames.put(TelephonyManager.NETWORK_TYPE_IDEN, "IDEN");
		networkTypeNames.put(TelephonyManager.NETWORK_TYPE_EVDO_B, "EVDO_B");
		networkTypeNames.put(TelephonyManager.NETWORK_TYPE_LTE, "LTE");
		networkTypeNames.put(TelephonyManager.NETWORK_TYPE_EHRPD, "EHRPD");
		networkTypeNames.put(TelephonyManager.NETWORK_TYPE_HSPAP, "HSPAP");
		networkTypeNames.put(TelephonyManager.NETWORK_TYPE_GSM, "GSM");
		networkTypeNames.put(TelephonyManager.NETWORK_TYPE_TD_SCDMA, "TD_SCDMA");
		networkTypeNames.put(TelephonyManager.NETWORK_TYPE_IWLAN, "IWLAN");
		networkTypeNames.put(TelephonyManager.NETWORK_TYPE_NR, "NR");
	}

	private Const() {
	}
}
