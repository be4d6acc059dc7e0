/*
 * Static helpers for the location code: active-network lookup, gzip compression, SDK level, logcat
 * output under one tag, and HttpClient timeouts.
 */
package com.autonavi.aps.amapapi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public final class Utils {
	private static final String TAG = "aps";

	private Utils() {
	}

	/** 当前活动网络的信息，没有时为null */
	public static NetworkInfo getNetWorkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns null both when the connectivity service is unavailable and when no network is
		// active.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	/** gzip压缩 */
	public static byte[] gz(byte[] data) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(out);
		gzip.write(data);
		// Close must come before reading the buffer, because close writes the final deflate block
		// and the gzip trailer; reading earlier yields a truncated stream.
		gzip.close();
		return out.toByteArray();
	}

	public static int getSdk() {
		return Build.VERSION.SDK_INT;
	}

	public static void printE(Exception e) {
		// Logs the exception at warning level, not error.
		Log.w(TAG, e);
	}

	/** 写入logcat */
	public static void writeCat(String msg) {
		Log.d(TAG, msg);
	}

	/** 连接和读取超时，毫秒 */
	public static void setTimeOut(HttpParams params, int timeout) {
		// The same value bounds both connecting and each socket read; in HttpClient, 0 means no
		// limit.
		HttpConnectionParams.setConnectionTimeout(params, timeout);
		HttpConnectionParams.setSoTimeout(params, timeout);
	}
}
