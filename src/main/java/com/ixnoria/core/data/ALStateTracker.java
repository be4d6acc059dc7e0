/*
 * Packs GPS reason, state and action codes into single int words and collects them in static
 * fields that every caller shares, since nothing is kept per instance. Callers OR parts into the
 * current word with updateReasonAndAction, close the word with finish, and drain all closed words
 * with getReasonAndActionAndReset. A word that has not been finished is not returned.
 */
package com.ixnoria.core.data;

import com.ixnoria.core.ALConstant;

import java.util.ArrayList;

public class ALStateTracker {

	private static final String TAG = ALStateTracker.class.getName();

	public static final int REASON_SENSOR_MOVEMENT = 1 << 5;
	public static final int REASON_CURRENT_SPEED = 1;
	public static final int REASON_SPEED = 1 << 3;
	public static final int REASON_ACCURACY = 1 << 2;

	public static final int REASON_NEW_CELL_ID = 1 << 11;
	public static final int REASON_TIMEOUT = 1 << 12;
	public static final int REASON_NO_FIX = 1 << 10;
	public static final int REASON_MOVE_SMOOTHLY = 1 << 9;
	public static final int REASON_FORCE_AWAKE = 1 << 8;
	public static final int REASON_NETWORK_LOCATION = 1 << 7;
	public static final int REASON_CENTROID = 1 << 6;
	public static final int REASON_WIFI_LIST = 1 << 4;
	public static final int REASON_NO_DATA = 1 << 1;
	public static final int REASON_NONE = 0;

	// keep wifi and gps state
	public static final int BIT_NUM_WIFI_ON_OFF = 30;
	public static final int BIT_NUM_GPS_ON_OFF = 31;
	/**
	 * The word being built; each update ORs into it until finish resets it to 0.
	 */
	private static int currentReason = 0;
	private static ArrayList<Integer> reasonList = new ArrayList<Integer>();

	public static final int STATE_ON = 1;
	public static final int STATE_OFF = 1 << 1;
	public static final int STATE_WAKEUP = 1 << 2;
	public static final int STATE_OFF2 = 1 << 3;
	public static final int STATE_ON2 = 1 << 4;
	public static final int NUM_STATES = 6;
	
	public static final int ACTION_TO_ON = 1;
	public static final int ACTION_TO_OFF = 1 << 1;
	public static final int ACTION_TO_WAKEUP = 1 << 2;
	public static final int ACTION_TO_OFF2 = 1 << 4;
	public static final int ACTION_TO_SKIP = 1 << 3;
	public static final int ACTION_TO_ON2 = 1 << 5;
	public static final int ACTION_TO_WALK = 1 << 6;
	public static final int NUM_ACTIONS = 8;
	public static final int ACTION_NONE = 0;

	public static void updateReasonAndAction(int gpsState, int reason, int action) {

		// map the GPS state code to its state bit
		int currentState = 0;
		// Each known GPS state maps to its own bit, so states recorded in several calls stay apart
		// after OR-ing; an unknown state adds no state bits.
		switch (gpsState) {
		case ALConstant.GPS_STATE_OFF:
			currentState = STATE_OFF;
			break;
		case ALConstant.GPS_STATE_OFF2:
			currentState = STATE_OFF2;
			break;
		case ALConstant.GPS_STATE_WAKEUP:
			currentState = STATE_WAKEUP;
			break;
		case ALConstant.GPS_STATE_ON2:
			currentState = STATE_ON2;
			break;
		case ALConstant.GPS_STATE_ON:
			currentState = STATE_ON;
			break;
		default:
			currentState = 0;
		}

		// reason in bits 14+, state in bits 8+, action in the low bits
		int code =
		(reason << 14) |
		(currentState << 8) |
		action;

		// Example: REASON_ACCURACY (4), STATE_ON (1) and ACTION_TO_OFF (2) give 65536 + 256 + 2 =
		// 65794. The defined reasons fill bits 14 to 26, states bits 8 to 12 and actions bits 0 to
		// 6, so the three parts never overlap.
		currentReason = currentReason | code;
	}

	/**
	 * Stores the word even when nothing was recorded, which adds a 0 entry.
	 */
	public static void finish() {
		reasonList.add(new Integer(currentReason));
		currentReason = 0;
	}

	@SuppressWarnings("unchecked")
	public static ArrayList<Integer> getReasonAndActionAndReset() {
		ArrayList<Integer> copy = (ArrayList<Integer>) reasonList.clone();
		reasonList.clear();
		reasonList = new ArrayList<Integer>();		
		return copy;
	}

}
