/*
 * Observer that turns integer codes arriving as ALData into motion and movement states. update
 * handles MOTION codes 0–4 and MOVEMENT codes 0–3 on separate paths. Each path sets the new state,
 * publishes it as current, passes (old, new) to its registered listener, and then makes new the
 * old. The movement path also records a transition event with the GPS state and the seconds since
 * the previous movement update. isOnCommute does not use these states; it reads the shared arrival
 * location and a cluster flag.
 */
package com.ixnoria.user.content;

import com.ixnoria.core.ALCoreService;
import com.ixnoria.core.ALFlags;
import com.ixnoria.core.ALSharedData;
import com.ixnoria.core.data.ALData;
import com.ixnoria.core.data.ALDataType;
import com.ixnoria.user.callback.ALMotionListener;
import com.ixnoria.user.callback.ALMovementListener;
import com.ixnoria.user.content.data.ALLocation;
import com.ixnoria.user.content.data.MotionState;
import com.ixnoria.user.content.data.MovementState;

import java.util.Observable;
import java.util.Observer;

public class ALMotionManager implements Observer {

	/**
	 * Stays NODATA until the first MOTION update arrives.
	 */
	protected volatile MotionState currentMotionState = MotionState.NODATA; 

	protected volatile MotionState oldMotionState = MotionState.NODATA; 


	protected volatile MotionState newMotionState = MotionState.NODATA; 

	protected volatile boolean onCommute = false;

	protected ALMotionListener motionListener = null;

	protected volatile MovementState currentMovementState = MovementState.UNKNOWN; 


	protected volatile MovementState oldMovementState = MovementState.UNKNOWN; 


	protected volatile MovementState newMovementState = MovementState.UNKNOWN; 

	protected ALMovementListener movementListener = null;

	/**
	 * Set at construction, so the first logged interval is measured from when this object was
	 * created.
	 */
	private long lastMovementUpdateTime = System.currentTimeMillis();

	/**
	 * API to register a motion listener.
	 * @param listener
	 */
	public void registerMotionListener(ALMotionListener listener) {
		motionListener = listener;
	}

	/**
	 * API to register a movement listener.
	 * @param listener
	 */
	public void registerMovementListener(ALMovementListener listener) {
		movementListener = listener;
	}

	/**
	 * API to get the current motion state.
	 */
	public MotionState getCurrentMotionState() {
		return currentMotionState;
	}

	/**
	 * API to get the current movement state.
	 */
	public MovementState getCurrentMovementState() {
		return currentMovementState;
	}

	public boolean isStationary(){
		return currentMotionState == MotionState.STATIONARY;
	}

	/**
	 * to judge whether it is a commute
	 */
	public boolean isOnCommute(){

		// Returns true only when the stored arrival location is not equal to ALLocation(0,0) and
		// GOOD_POINTS_CLUSTER is false.
		ALLocation emptyLocation = new ALLocation(0,0);

		if(!(emptyLocation.equals(ALSharedData.getArrivalLocation())) && !ALFlags.GOOD_POINTS_CLUSTER.get()){
			return true;
		}
		else
			return false;
	}


	@Override
	public void update(Observable observable, Object data) {
		if(data instanceof ALData) {
			ALData alData = (ALData)data;
			if(alData.type == ALDataType.MOTION) {
				Object value = alData.data;
				if (value instanceof Integer) {
					// A code outside 0–4, or a value that is not an Integer, leaves newMotionState
					// unchanged. The listener is still notified, with equal old and new states.
					switch(((Integer)value).intValue()) {
					case 0:
						newMotionState = MotionState.STATIONARY;
						break;
					case 1:
						newMotionState = MotionState.WALKING;
						break;
					case 2:
						newMotionState = MotionState.MICROMOVEMENT;
						break;
					case 3:
						newMotionState = MotionState.NODATA;
						break;
					case 4:
						newMotionState = MotionState.BIGMOVEMENT;
						break;

					}
				}
				// The order matters: current is set first, so the listener can read the new state
				// from the getter. old is advanced only after the listener returns.
				currentMotionState = newMotionState;
				if(motionListener != null){
					// There is no equality check, so every update reaches the listener, even when
					// the state did not change.
					motionListener.onMotionStateChanged(oldMotionState, newMotionState);
				}
				oldMotionState = newMotionState;
			} else if(alData.type == ALDataType.MOVEMENT) {
				Object value = alData.data;
				if (value instanceof Integer) {
					// Unrecognised movement codes keep the previous newMovementState, as on the
					// motion path.
					switch(((Integer)value).intValue()) {
					case 0:
						newMovementState = MovementState.UNKNOWN;
						break;
					case 1:
						newMovementState = MovementState.NOT_MOVING;
						break;
					case 2:
						newMovementState = MovementState.SLOW_MOVING;
						break;
					case 3:
						newMovementState = MovementState.FAST_MOVING;
						break;
					}
				}
				long time = System.currentTimeMillis();
				float interval = (time - lastMovementUpdateTime) / 1000f;
				// Runs before currentMovementState is replaced, so the event records the previous
				// state. For example, updates 12,500 ms apart log "<old>=><new>,<gps state>,12.5".
				ALSharedData.saveEvent(System.currentTimeMillis(), ALSharedData.Event.E, currentMovementState + "=>" + newMovementState + ","+ ALCoreService.getGPSState()+","+interval);

				lastMovementUpdateTime = time;

				// The same ordering as the motion path: current first, then the listener, then
				// old.
				currentMovementState = newMovementState;
				if(movementListener != null){
					movementListener.onMovementChanged(oldMovementState, newMovementState);	
				}
				oldMovementState = newMovementState;
			}
		}
	}
}
