package com.ixnoria.user.callback;

import com.ixnoria.user.content.data.MovementState;

public interface ALMovementListener {
	
	/**
	 * Triggered when the movement state changed.
	 */
	public void onMovementChanged(MovementState oldState, MovementState newState);
}
