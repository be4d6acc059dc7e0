package com.ixnoria.user.callback;

import com.ixnoria.user.content.data.MotionState;

public interface ALMotionListener {

	/**
	 * Triggered when the motion state changed.
	 */
	public void onMotionStateChanged(MotionState oldState, MotionState newState);
}
