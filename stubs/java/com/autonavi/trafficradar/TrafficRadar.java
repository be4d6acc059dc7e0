// Stand-in for the TrafficRadar SDK: the traffic-radar service can't be had, so this holds no traffic data and makes no requests.
package com.autonavi.trafficradar;

public class TrafficRadar {
	private IFrameForTrafficRadar frame;
	private boolean radioOpen;
	private double lastLon, lastLat;

	public boolean init(IFrameForTrafficRadar frame, String user, String password, String phone) {
		this.frame = frame;
		return true;
	}

	/**
	 * Speaks what is known about traffic within range metres of the point: no data here. Returns
	 * 1 when the frame from init() was asked to speak, 0 before init().
	 */
	public int playTrafficRadarAround(int type, double lon, double lat, int range) {
		if (frame == null) {
			return 0;
		}
		frame.playNaviSound(range + "米内暂无路况信息");
		return 1;
	}

	public void setGPSInfor(int type, double lon, double lat, float speed, float angle, int year,
			int month, int day, int hour, int minute, int millisecond) {
		lastLon = lon;
		lastLat = lat;
	}

	public void openTrafficRadio() {
		radioOpen = true;
	}

	public void closeTrafficRadio() {
		radioOpen = false;
	}

	public void requestTrafficRadar(int type, Object param) {
		// No traffic service to ask.
	}

	public void receiveNetData(int connectId, byte[] data, int len) {
		// Never requested any, so nothing arrives.
	}

	public void setNetRequestState(int connectId, int state) {
	}
}
