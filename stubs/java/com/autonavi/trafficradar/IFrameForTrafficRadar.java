// Stand-in for the TrafficRadar SDK: what the app gives the traffic radar to fetch data, speak and show panels with.
package com.autonavi.trafficradar;

public interface IFrameForTrafficRadar {
	void hideTrafficPanel();

	void netRequestHttp(int moduleId, int connectId, int type, String url, String userAgent,
			byte[] postData, int postDataLen);

	void playNaviSound(String text);

	void requestTrafficInfor();

	void showTrafficPanel(int size, byte[] panelBuf);
}
