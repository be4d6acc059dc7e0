package com.ixnoria.user.callback;

import com.ixnoria.user.content.data.UserStay;

public interface ALPlaceEventListener {
	/**
	 * Triggered when user stay object changed.
	 * @param userStay
	 */
	public void onUserStayChanged(UserStay userStay);

	/**
	 * Triggered when user arrives.
	 * @param lat
	 * @param lon
	 */
	public void onArrival(double lat, double lon);

	/**
	 * Triggered when user departs.
	 * @param lat
	 * @param lon
	 */
	public void onDeparture(double lat, double lon);
}
