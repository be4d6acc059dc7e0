/*
 * Parcelable trace: a list of points plus start and end times taken from the first and last
 * point's gpsTime. setPoints is the only way the times change. The parcel carries just the list,
 * and createFromParcel calls setPoints, so the receiving side recomputes both times from the list.
 */
package com.autonavi.smartcd.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;
import java.util.List;

/**
 * 轨迹盒子
 * 
 */
public class TraceInfo implements Parcelable {
	/** 轨迹数组 */
	private List<TracePointInfo> points;
	
	/** 轨迹队列起始时间 */
	private long startTime;
	
	/** 轨迹队列结束时间 */
	private long endTime;

	public TraceInfo() {}

	@Override
	public final int describeContents() {
		return 0;
	}

	public final long getEndTime() {
		return endTime;
	}

	public final List<TracePointInfo> getPoints() {
		return points;
	}

	public final long getStartTime() {
		return startTime;
	}

	public final void setPoints(List<TracePointInfo> points) {
		this.points = points;

		// A null or empty list leaves startTime and endTime at their previous values, 0 for a new
		// instance.
		if (points != null && !points.isEmpty()) {
			Calendar calendar = Calendar.getInstance();

			// The month - 1 converts the 1-based stored month to Calendar's 0-based one.
			// Milliseconds are not set by this call.
			TimeFormat tmp = points.get(0).gpsTime;
			calendar.set(tmp.year, tmp.month - 1, tmp.day, tmp.hour,
					tmp.minute, tmp.second);
			startTime = calendar.getTimeInMillis();

			tmp = points.get(points.size() - 1).gpsTime;
			calendar.set(tmp.year, tmp.month - 1, tmp.day, tmp.hour,
					tmp.minute, tmp.second);
			endTime = calendar.getTimeInMillis();
		}
	}

	@Override
	public final String toString() {
		return "TraceInfo [endTime=" + endTime + ", points=" + points
				+ ", startTime=" + startTime + "]";
	}

	@Override
	public final void writeToParcel(Parcel dest, int flags) {
		// Only the list is written. startTime and endTime are rebuilt on read.
		dest.writeList(points);
	}

	public static final Parcelable.Creator<TraceInfo> CREATOR = new Parcelable.Creator<TraceInfo>() {
		@Override
		public TraceInfo createFromParcel(Parcel source) {
			TraceInfo t = new TraceInfo();
			// Going through setPoints rather than assigning the field is what restores startTime
			// and endTime from the received points.
			t.setPoints(source.readArrayList(TracePointInfo.class.getClassLoader()));
			
			return t;
		}

		@Override
		public TraceInfo[] newArray(int size) {
			return new TraceInfo[size];
		}
	};
}
