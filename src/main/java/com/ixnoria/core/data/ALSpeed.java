/*
 * A speed value with an integer time and duration, held in public fields.
 */
package com.ixnoria.core.data;

public class ALSpeed {

	public float speed;
	public int time;
	public int duration;

	public ALSpeed(float _speed, int _time, int _duration){
		super();
		speed = _speed;
		time = _time;
		duration = _duration;
	}
	
}
