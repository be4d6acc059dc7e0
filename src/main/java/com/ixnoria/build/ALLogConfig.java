/*
 * Compile-time logging switches; ALLog passes DEBUG_LEVEL as the level of every logger call.
 */
package com.ixnoria.build;

public class ALLogConfig {
	public final static boolean DEBUG = true;
	public final static int DEBUG_LEVEL = 1;
	public final static boolean VOICE_DEBUG = false;
	public final static boolean PREF_NOTIFICATION_DEFAULT = false;
	public final static int DEBUG_LOG_CAP = 500;
}
