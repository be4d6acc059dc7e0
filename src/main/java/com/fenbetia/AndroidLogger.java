/*
 * Sends Logger output to Android logcat: createLogger makes one instance per class, and log maps
 * each LogLevel to the matching android.util.Log method under one static tag that all instances
 * share.
 */
package com.fenbetia;

import android.util.Log;

final class AndroidLogger extends Logger {

	public AndroidLogger(Class<?> clazz) {
		super(clazz);
	}
	@Override
	protected Logger createLogger(Class<?> clazz) {
		return new AndroidLogger(clazz);
	}
	// while fallThrough is set, a message is also logged at each following level
	@Override
	protected void log(LogLevel level, String message) {
		// Case order matters when fallThrough is set: an ERROR message also goes to i, v and w,
		// while a WARNING message goes only to w.
		switch (level) {
		case DEBUG:
			Log.d(tag, message);
				if (!fallThrough) break;
		case ERROR:
			Log.e(tag, message);
				if (!fallThrough) break;
		case INFO:
			Log.i(tag, message);
				if (!fallThrough) break;
		case VERBOSE:
			Log.v(tag, message);
				if (!fallThrough) break;
		case WARNING:
			Log.w(tag, message);
				if (!fallThrough) break;
		default:
			break;
		}
	}

    private static final String tag;

    static
    {
        char[] c = "".toCharArray();
        int n = c.length;
        int i = 0;
        do
        {
            c[i] = (char)(c[i] ^ (i % 5 == 0 ? (char)64 : i % 5 == 1 ? (char)77 : i % 5 == 2 ? (char)55 : i % 5 == 3 ? (char)103 : (char)38)); 
            i++;
        }
        while (n > i);
        tag = new String(c).intern();
    }

}
