/*
 * Records why GPS state transitions were taken or skipped. Each action code from 1 to 8 owns one
 * slot of OR-ed reason bit flags, and the last action passed to addReason is remembered.
 */
package com.ixnoria.core.data;

public class ALGPSSwitchCode {
	public static final int ACTION_ON_TO_OFF = 1;
	public static final int ACTION_OFF_TO_WAKE = 2;
	public static final int ACTION_WAKE_TO_OFF = 3;
	public static final int ACTION_WAKE_TO_ON = 4;
	public static final int ACTION_SKIP_ON_TO_OFF = 5;
	public static final int ACTION_SKIP_OFF_TO_WAKE = 6;
	public static final int ACTION_SKIP_WAKE_TO_OFF = 7;
	public static final int ACTION_SKIP_WAKE_TO_ON = 8;
	
	/**
	 * Flag values repeat across groups, so a flag means something only together with the action it
	 * was recorded under.
	 */
	public static final int WAKE_TO_ON_HIGH_CURRENT_SPEED = 0x01;
	public static final int WAKE_TO_ON_GPS_IS_ACCURATE = 0x02;
	public static final int WAKE_TO_ON_CENTROID_MOVED = 0x04;
	public static final int WAKE_TO_ON_HIGH_SPEED_RATIO_HIGH = 0x08;
	
	public static final int ON_TO_OFF_NO_DATA = 0x01;
	public static final int ON_TO_OFF_GPS_NOT_ACCURATE = 0x02;
	public static final int ON_TO_OFF_HIGH_SPEED_RATIO_LOW = 0x04;
	
	public static final int OFF_TO_WAKE_WIFI_CHANGE = 0x01;
	public static final int OFF_TO_WAKE_NW_LOC_CHANGE = 0x02;
	public static final int OFF_TO_WAKE_CENTROID_MOVE = 0x04;
	
	public static final int WAKE_TO_OFF_GPS_NOT_ACCURATE = 0x01;
	public static final int WAKE_TO_OFF_CENTROID_NOT_MOVED = 0x02;
	public static final int WAKE_TO_OFF_HIGH_SPEED_RATIO_LOW = 0x04;
	public static final int WAKE_TO_OFF_NO_DATA = 0x08;
	
	public static final int SKIP_ON_TO_OFF_HIGH_CURRENT_SPEED = 0x01;
	public static final int SKIP_ON_TO_OFF_HIGH_SPEED_RATIO_HIGH = 0x02;
	
	public static final int SKIP_OFF_TO_WAKE_STAY_STILL = 0x01;
	public static final int SKIP_OFF_TO_WAKE_WIFI_CONNECTED = 0x02;
	
	public static final int SKIP_WAKE_TO_OFF_NW_FORCE_AWAKE = 0x01;
	public static final int SKIP_WAKE_TO_OFF_WIFI_FORCE_AWAKE = 0x02;
	
	/**
	 * The array gets MAX_ACTION + 1 slots so action codes 1 to 8 index it directly; an action
	 * outside 0 to 8 throws ArrayIndexOutOfBoundsException.
	 */
	private static final int MAX_ACTION = 8;
	
	private int action = 0;
	private int[] code = new int[MAX_ACTION + 1];
	
	/**
	 * Reasons accumulate: addReason(ACTION_WAKE_TO_ON, 0x01) followed by
	 * addReason(ACTION_WAKE_TO_ON, 0x04) leaves 0x05 in that slot, and adding the same flag twice
	 * changes nothing.
	 */
	public void addReason(int action, int reason) {
		this.action = action;
		code[action] = code[action] | reason; 
	}
	
	public int finalReason(int action) {
		// bitwise OR of all reasons recorded for the action
		return code[action];
	}
	
	/**
	 * Only the most recent action is kept, but reasons stored for earlier actions can still be
	 * read through finalReason.
	 */
	public int getLastAction() {
		return action;
	}
}
