/*
 * Plain settings record for data collection: distance interval, time interval, user name and trace
 * upload count. All fields are public and start at 0 or an empty string.
 */
package com.autonavi.smartcd.model;

/**
 * 收集功能的配置
 * 
 */
public final class CollectOption {
	/** 采集间隔距离 */
	public int distDiff = 0;
	
	/** 采集间隔时间 */
	public int timeDiff = 0;
			
	/** 用户名 */
	public String userName = "";
	
	/** 轨迹上传数量 */
	public int traceCnt = 0;
	
	public CollectOption() {}
	
	/**
	 * Copies the four arguments straight into the fields with no range or null check.
	 */
	public CollectOption(int dist, int time, String user, int tcnt){
		distDiff = dist;
		timeDiff = time;
		userName = user;
		traceCnt = tcnt;
	}


	@Override
	public String toString() {
		return "CollectOption [distDiff=" + distDiff + ", timeDiff="
				+ timeDiff + ", userName=" + userName + ", traceCnt="
				+ traceCnt + "]";
	}
}
