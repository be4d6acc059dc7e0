/*
 * Holder pairing a list of trace points with a list of edog entries. The setters store and the
 * getters return the same list references without copying, and both are null until set.
 */
package com.autonavi.smartcd.model;

import java.util.List;

/**
 * 轨迹和电子眼信息盒子
 * 
 */
public class TraceAndEdogInfo {
	/** 轨迹数组 */
	private List<PointCoord> points;
	
	/** 电子眼数组 */
	private List<TraceEdogInfo> edogs;

	public TraceAndEdogInfo() {}

	public final List<TraceEdogInfo> getEdogs() {
		return edogs;
	}

	public final List<PointCoord> getPoints() {
		return points;
	}

	public final void setEdogs(List<TraceEdogInfo> edogs) {
		this.edogs = edogs;
	}

	public final void setPoints(List<PointCoord> points) {
		this.points = points;
	}

	@Override
	public final String toString() {
		return "TraceAndEdogInfo [points=" + points + ", edogs=" + edogs + "]";
	}
}
