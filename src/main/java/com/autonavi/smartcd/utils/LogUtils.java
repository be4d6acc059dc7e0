/*
 * Logs messages to logcat and, once start has opened a file named by the day, also appends each
 * line to that file until stop closes it. The writer is one static field shared by all callers.
 * start, stop and the static write method all lock LogUtils.class, so a line is never written
 * while the file is being opened or closed.
 */
package com.autonavi.smartcd.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日志工具：Const.IS_OUTPUT_LOG 时输出到 Logcat，start() 之后（Const.WRITE_LOG_SDCARD 时）同时追加写入 SD 卡
 */
public final class LogUtils {

	private static final String TAG = Const.APP_NAME;
	/** SD 卡日志目录，每天一个文件 */
	private static final String LOG_PATH = Const.APP_SDCARD_PATH + "log/";

	private static LogUtils instance;
	/** 当前日志文件，未启动时为 null */
	private static Writer writer;

	private final Context mContext;

	private LogUtils(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized LogUtils getInstance(Context context) {
		if (instance == null) {
			instance = new LogUtils(context);
		}
		return instance;
	}

	/**
	 * 开始把日志追加写入 SD 卡
	 */
	public void start() {
		synchronized (LogUtils.class) {
			// Does nothing when file logging is off, is already started, or the SD card check
			// fails, so repeated start calls keep one open file.
			if (!Const.WRITE_LOG_SDCARD || writer != null || !DeviceUtils.checkSDCard(mContext)) {
				return;
			}
			File dir = new File(LOG_PATH);
			dir.mkdirs();
			// The name is fixed when start runs, so a session that spans midnight keeps writing to
			// the first day's file.
			String name = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + ".log";
			try {
				writer = new FileWriter(new File(dir, name), true);
			} catch (IOException e) {
				// On failure writer stays null and file logging stays off.
				Log.e(TAG, e.toString());
			}
		}
	}

	/**
	 * 停止写入 SD 卡
	 */
	public void stop() {
		synchronized (LogUtils.class) {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					Log.e(TAG, e.toString());
				}
				writer = null;
			}
		}
	}

	public static void e(String msg) {
		e(TAG, msg);
	}

	public static void e(String tag, String msg) {
		if (Const.IS_OUTPUT_LOG) {
			Log.e(tag, String.valueOf(msg));
		}
		// The file copy is written whatever IS_OUTPUT_LOG says.
		write("E", tag, msg);
	}

	public static void w(String msg) {
		if (Const.IS_OUTPUT_LOG) {
			Log.w(TAG, String.valueOf(msg));
		}
		write("W", TAG, msg);
	}

	public static void i(String msg) {
		if (Const.IS_OUTPUT_LOG) {
			Log.i(TAG, String.valueOf(msg));
		}
		write("I", TAG, msg);
	}

	private static synchronized void write(String level, String tag, String msg) {
		if (writer == null) {
			return;
		}
		try {
			// Lines look like "HH:mm:ss.SSS E/tag: msg". Each is flushed at once, so it reaches
			// the file even if stop is never called.
			writer.write(new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date()) + " " + level + "/"
					+ tag + ": " + msg + "\n");
			writer.flush();
		} catch (IOException e) {
			Log.e(TAG, e.toString());
		}
	}
}
