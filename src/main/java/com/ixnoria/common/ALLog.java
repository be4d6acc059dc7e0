/*
 * Sends each debug or error message to the shared logger, then appends it with a timestamp to its
 * own file on external storage. Each file's writer is opened in append mode on first use and kept
 * open in a static field. Internal failures go through err, which counts them in errCount.
 * flushAndCloseLogs flushes and closes whichever writers exist.
 */
package com.ixnoria.common;

import android.annotation.SuppressLint;
import android.os.Environment;

import com.ixnoria.build.ALLogConfig;
import com.ixnoria.util.log.LoggerFactory;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class ALLog {
	private static BufferedWriter debugLog = null;
	private static BufferedWriter errorLog = null;

	private static SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	private static int errCount = 0;
	
	public static void debug(String t, String s) {
		LoggerFactory.getLogger().log(ALLogConfig.DEBUG_LEVEL, t, s, 0);
		// Files are written only while errCount is at most ten. Each failure raises the count and
		// nothing lowers it, so file output stops for good after the eleventh failure, while
		// logger calls go on.
		if (errCount <= 10) {
			// A failed open leaves the writer null, so the next call tries to open it again.
			if (debugLog == null) {
				try {
					String state = Environment.getExternalStorageDirectory()
							.toString();
					debugLog = new BufferedWriter(new FileWriter(state
							+ "/ixnoria_debug.log", true));
				} catch (IOException e) {
					err(e.toString());
				}
			}
			if (debugLog != null) {
				try {
					Date date = new Date(System.currentTimeMillis());
					debugLog.append(dateFormat.format(date)).append(" -- ")
							.append(t).append(": ").append(s).append("\n");
					// Flushing after every line keeps the file current even if the writer is never
					// closed.
					debugLog.flush();
				} catch (IOException e) {
					err(e.toString());
				}
			} else
				err("writer is null");
		}
	}

	public static void error(String t, String s) {
		LoggerFactory.getLogger().log(ALLogConfig.DEBUG_LEVEL, t, s, 3);
		if (errCount <= 10) {
			if (errorLog == null) {
				try {
					String state = Environment.getExternalStorageDirectory()
							.toString();
					errorLog = new BufferedWriter(new FileWriter(state
							+ "/ixnoria_error.log", true));
				} catch (IOException e) {
					err(e.toString());
				}
			}
			if (errorLog != null) {
				try {
					Date date = new Date(System.currentTimeMillis());
					errorLog.append(dateFormat.format(date)).append(" -- ")
							.append(t).append(": ").append(s).append("\n");
					errorLog.flush();
				} catch (IOException e) {
					err(e.toString());
				}
			} else
				err("writer is null");
		}
	}

	public static void flushAndCloseLogs() {
		try {
			if (debugLog != null) {
				debugLog.flush();
				debugLog.close();
			}
			if (errorLog != null) {
				errorLog.flush();
				errorLog.close();
			}
		} catch (IOException e) {
			err(e.toString());
		}

	}

	/**
	 * Reports only to the logger, never to the files, so a file failure cannot call back into
	 * debug or error.
	 */
	private static void err(String err) {
		errCount += 1;
		LoggerFactory.getLogger().log(ALLogConfig.DEBUG_LEVEL, "ALLog", err, 3);
	}
}
