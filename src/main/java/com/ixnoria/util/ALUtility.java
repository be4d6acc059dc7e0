package com.ixnoria.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public class ALUtility {

	private static final String[] PERMISSIONS = {
			"android.permission.ACCESS_FINE_LOCATION",
			"android.permission.ACCESS_COARSE_LOCATION",
			"android.permission.ACCESS_WIFI_STATE",
			"android.permission.INTERNET" };

	/**
	 * Lower-case hex SHA-1 of appId, apiKey and salt joined in that order, as UTF-8.
	 */
	public static String SHA1(String appId, String apiKey, String salt)
			throws NoSuchAlgorithmException, UnsupportedEncodingException {
		MessageDigest md = MessageDigest.getInstance("SHA-1");
		byte[] hash = md.digest((appId + apiKey + salt).getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder();
		for (byte b : hash) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	public static String formatTime(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
	}

	public static String formatTimeMs(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(ms));
	}

	/**
	 * A random id made on first use and kept in the default preferences under "guid".
	 */
	public static synchronized String getGUID(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String guid = prefs.getString("guid", null);
		if (guid == null) {
			guid = UUID.randomUUID().toString();
			prefs.edit().putString("guid", guid).commit();
		}
		return guid;
	}

	/**
	 * True when every permission the SDK's location, Wi-Fi and network work needs is granted.
	 */
	public static boolean hasAllPermissions(Context context) {
		for (String p : PERMISSIONS) {
			if (context.checkCallingOrSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}
}
