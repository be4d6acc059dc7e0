/*
 * Static helpers that read or change device and app state through Android system services: storage
 * mount state, package version, network reachability, screen brightness and its mode, music
 * volume, running services, GPS, telephony and Wi-Fi identifiers, and free memory. Several of them
 * catch failures and return a fixed fallback instead of throwing. checkNetworkInfo builds a
 * two-character code that isWLAN and isNetwork then read, so all three depend on that format.
 * isContains is a standalone membership test for char code arrays.
 */
package com.autonavi.smartcd.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.view.Window;
import android.view.WindowManager;

import java.util.List;

public final class DeviceUtils {

	private DeviceUtils() {
	}

	/**
	 * 检查SD卡
	 * 
	 * @param ctx
	 * @return
	 */
	public static boolean checkSDCard(Context ctx) {
		// Only the fully mounted state counts; a read-only mount or any other state gives false.
		// The ctx argument is not used.
		boolean isMounted;
		String status = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(status)) {
			isMounted = true;
		} else {
			isMounted = false;
		}
		return isMounted;
	}

	/**
	 * 获取版本名称
	 * 
	 * @return 当前应用的版本名称
	 */
	public static String getVersionName(Context con) {
		// This fallback is returned when the package lookup throws; the error is only logged.
		String version = "1.0";
		PackageManager packageManager = con.getPackageManager();
		PackageInfo packageInfo;
		try {
			packageInfo = packageManager.getPackageInfo(con.getPackageName(), 0);
			version = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			LogUtils.e(e.toString());
		}
		return version;
	}

	/**
	 * 获取网络状态信息，返回的String符串共2位 第0位 ：1 GSM网络 、0 非GSM网络 第1位 ：1 无线网络 、0非无线网络
	 * 
	 */
	public static String checkNetworkInfo(Context ctx) {
		// The result is always two characters: "EE" for a null context, "00" when the connectivity
		// service is missing, and otherwise built from the two checks below.
		String stateString = "00"; // 定义返回的变量
		if (ctx == null) {
			stateString = "EE";
			return stateString;
		}
		ConnectivityManager conMan = null; // 获取ConnectivityManager
		try {
			conMan = (ConnectivityManager) ctx
					.getSystemService(Context.CONNECTIVITY_SERVICE);
		} catch (Exception e) {
			LogUtils.e(e.toString());
		}

		// 检查网络连接
		if (conMan == null) {
			stateString = "00";
			return stateString;
		}

		// 判断GPRS是否可用
		NetworkInfo.State mobile = null;
		// If this chained lookup throws, for example when the device has no mobile module, mobile
		// stays null and counts as not connected. The Wi-Fi lookup below works the same way.
		try {
			mobile = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
					.getState();
		} catch (Exception e) {
			LogUtils.e("平板，无3G网模块");
			// 无3G网模块
		}

		// 判断WIFI是否可用
		NetworkInfo.State wifi = null;
		try {
			wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
					.getState();
		} catch (Exception e) {
			LogUtils.e("");
			// 无wifi网模块
		}

		// The mobile state sets the first character and Wi-Fi appends the second; both CONNECTED
		// and CONNECTING count as 1. For example, mobile CONNECTING with Wi-Fi DISCONNECTED gives
		// "10", and a null mobile state with Wi-Fi CONNECTED gives "01".
		if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING) {
			stateString = "1";
		} else {
			stateString = "0";
		}

		if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
			stateString = stateString + "1";
		} else {
			stateString = stateString + "0";
		}

		return stateString;
	}

	public static boolean isWLAN(Context ctx) {
		boolean isWLAN = false;
		String networkInfo = checkNetworkInfo(ctx);
		// Only the Wi-Fi position is checked. "EE" from a null context ends in "E", so that case
		// gives false.
		if (networkInfo.endsWith("1")) {
			isWLAN = true;
		}
		return isWLAN;
	}

	public static int getScreenMode(Context ctx) {
		// 0 is returned if reading the setting throws.
		int screenMode = 0;
		try {
			screenMode = Settings.System.getInt(ctx.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS_MODE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return screenMode;
	}

	public static void setScreenMode(Context ctx, int mode) {
		try {
			Settings.System.putInt(ctx.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS_MODE, mode);
			return;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static int getScreenBrightness(Context ctx) {
		// 255 is the fallback if the read throws, which is the top of the 0 to 255 scale that
		// setScreenBrightness expects.
		int screenBrightness = 255;
		try {
			screenBrightness = Settings.System.getInt(ctx.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return screenBrightness;
	}

	/**
	 * This writes the system-wide setting, unlike setScreenBrightness, which changes only one
	 * window. Failures are printed and swallowed.
	 */
	public static void saveScreenBrightness(Context ctx, int brightness) {
		try {
			Settings.System.putInt(ctx.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS, brightness);
			return;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setScreenBrightness(Activity activity, int brightness) {
		Window window = activity.getWindow();
		WindowManager.LayoutParams layoutParams = window
				.getAttributes();
		// The 0 to 255 level is mapped onto the window's 0.0 to 1.0 scale, so 128 becomes about
		// 0.502. Only this activity's window changes; the system setting stays the same.
		layoutParams.screenBrightness = brightness / 255.0F;
		window.setAttributes(layoutParams);
	}

	/**
	 * direction goes straight to adjustStreamVolume as an AudioManager adjustment value, and
	 * FLAG_SHOW_UI shows the system volume panel.
	 */
	public static void adjustMusicVolume(Context ctx, int direction) {
		((AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE)).adjustStreamVolume(
				AudioManager.STREAM_MUSIC, direction, AudioManager.FLAG_SHOW_UI);
	}

	/**
	 * 判断服务是否开启
	 * 
	 * @return
	 */
	public static boolean isServiceRunning(final Context mContext,
			final String className) {
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		// At most 100 running services are examined, and a match needs the exact fully qualified
		// class name.
		final List<ActivityManager.RunningServiceInfo> serviceList = activityManager
				.getRunningServices(100);
		if (serviceList.size() <= 0) {
			return false;
		}
		for (int i = 0; i < serviceList.size(); i++) {
			String serviceName = serviceList.get(i).service.getClassName();
			if (serviceName.equals(className)) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}

	/**
	 * 检查 GPS 是否可用
	 * 
	 * @return true 表示开启
	 */
	public static boolean isGpsEnable(Context mContext) {
		LocationManager lm = ((LocationManager) mContext
				.getSystemService(Context.LOCATION_SERVICE));
		// This reports whether the GPS provider is switched on, not whether a position fix exists.
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/* 检测是否联网 */
	public static boolean isNetwork(Context ctx) {
		boolean netIsEnabled = true;
		String netinfo = checkNetworkInfo(ctx);
		// Only "00" means offline. "EE" from a null context is not "00", so that case returns
		// true.
		if (netinfo.equals("00")) {
			netIsEnabled = false;
		}
		return netIsEnabled;
	}

	/** 获取手机IMEI */
	public static String getIMEI(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}

	/** 获取设备信息 */
	public static String getDeviceInfo() {
		return getSystemInfo();
	}

	public static String getSystemInfo() {
		String systemInfo = "MODEL:" + Build.MODEL + " SDK:"
				+ Build.VERSION.SDK_INT + " VERSION.RELEASE:"
				+ Build.VERSION.RELEASE;
		return systemInfo;
	}

	public static String getPhoneInfo(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String phoneInfo = " IMEI:" + tm.getDeviceId() + " NetworkType:"
				+ tm.getNetworkType() + " PhoneType:" + tm.getPhoneType()
				+ " SimState:" + tm.getSimState();
		return phoneInfo;
	}

	/** 获取手机MAC地址 **/
	public static String getLocalMacAddress(Context con) {
		WifiManager wifi = (WifiManager) con
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}

	public static String getAvailMemory(Context context) {
		// 获取android当前可用内存大小
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		// Formatter turns the byte count into a readable size. The text starts with a space and a
		// label, the same form that getPhoneInfo produces.
		String availMemory = " AvailMemory:"
				+ Formatter.formatFileSize(context, mi.availMem);
		return availMemory;
	}

	/** 判断当前字符是否在数组里 **/
	public static boolean isContains(char[] array, char state) {
		// This is a linear scan by char value. An empty array gives false, and a null array throws
		// NullPointerException.
		for (int i = 0; i < array.length; i++) {
			if (array[i] == state) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 获取版本号
	 * 
	 * @return 当前应用的版本号
	 */
	public static int getVersionCode(Context cx) {
		PackageManager packageManager = cx.getPackageManager();
		PackageInfo packageInfo;
		// 0 is returned when the lookup fails, after a short toast reports the failure.
		int version = 0;
		try {
			packageInfo = packageManager.getPackageInfo(cx.getPackageName(), 0);
			version = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			UIUtils.showToastShort(cx, "无法获取版本信息");
		}
		return version;
	}
}
