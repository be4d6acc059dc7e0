/*
 * Broken-down timestamp held as long fields. One constructor fills them from epoch milliseconds
 * through Calendar, and the other copies them from another GPSTime.
 */
package com.autonavi.smartcd.model;

import java.util.Calendar;

public final class GPSTime {
	public long year = 0;

	public long month = 0;

	public long day = 0;

	public long hour = 0;

	public long minute = 0;

	public long second = 0;

	public long milliseconds = 0;

	public GPSTime() {
	}

	public GPSTime(long millSecond) {
		// Calendar.getInstance uses the default time zone, so the same millisecond value can give
		// a different hour or day on devices set to other zones.
		Calendar now = Calendar.getInstance();
		now.setTimeInMillis(millSecond);

		year = now.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so the +1 makes month 1-based. January gives 0 + 1 = 1.
		month = now.get(Calendar.MONTH) + 1;
		day = now.get(Calendar.DATE);
		hour = now.get(Calendar.HOUR_OF_DAY);
		minute = now.get(Calendar.MINUTE);
		second = now.get(Calendar.SECOND);
		milliseconds = now.get(Calendar.MILLISECOND);
	}

	public GPSTime(GPSTime src) {
		year = src.year;
		month = src.month;
		day = src.day;
		hour = src.hour;
		minute = src.minute;
		second = src.second;
		milliseconds = src.milliseconds;
	}

	@Override
	public String toString() {
		return "TimeFormat [year=" + year + ", month=" + month + ", day=" + day + ", hour=" + hour + ", minute="
				+ minute + ", second=" + second + ", milliseconds=" + milliseconds + "]";
	}

}
