/*
 * Compact date-time record with a short year and char fields for the smaller parts. reserve holds
 * milliseconds (0 to 999). It converts from epoch milliseconds, converts back through
 * getMillseconds, copies from another instance and travels through a Parcel. The parcel layout is
 * a six-char array followed by the year as an int. writeToParcel and CREATOR must keep that layout
 * identical.
 */
package com.autonavi.smartcd.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

public final class TimeFormat implements Parcelable {
	public short year = 0;

	public char month = 0;

	public char day = 0;

	public char hour = 0;

	public char minute = 0;

	public char second = 0;

	public char reserve = 0;

	public TimeFormat() {
	}

	/**
	 * Fills each part from a Calendar in the default time zone. MONTH gets +1 so month is 1-based,
	 * for example 0 (January) becomes 1.
	 */
	public TimeFormat(long millSecond) {
		Calendar now = Calendar.getInstance();
		now.setTimeInMillis(millSecond);

		year = (short) now.get(Calendar.YEAR);
		month = (char) (now.get(Calendar.MONTH) + 1);
		day = (char) now.get(Calendar.DATE);
		hour = (char) now.get(Calendar.HOUR_OF_DAY);
		minute = (char) now.get(Calendar.MINUTE);
		second = (char) now.get(Calendar.SECOND);
		reserve = (char) now.get(Calendar.MILLISECOND);
	}

	public TimeFormat(TimeFormat src) {
		year = src.year;
		month = src.month;
		day = src.day;
		hour = src.hour;
		minute = src.minute;
		second = src.second;
		reserve = src.reserve;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * 获得毫秒单位时间
	 */
	public long getMillseconds() {
		// Starts from the current time and overwrites every field from year down to millisecond,
		// so nothing from now remains. month - 1 turns the stored 1-based month back into
		// Calendar's 0-based one, so 3 becomes 2 (March).
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month - 1);
		calendar.set(Calendar.DATE, day);
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, second);
		calendar.set(Calendar.MILLISECOND, reserve);

		return calendar.getTimeInMillis();
	}

	@Override
	public String toString() {
		return "TimeFormat [year=" + year + ", month=" + (int) month + ", day="
				+ (int) day + ", hour=" + (int) hour + ", minute=" + (int) minute + ", second="
				+ (int) second + ", milliseconds=" + (int) reserve + "]";
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Array order is day, hour, minute, month, reserve, second. The year follows as a separate
		// int because it is a short, not a char.
		char chars[] = new char[6];
		chars[0] = day;
		chars[1] = hour;
		chars[2] = minute;
		chars[3] = month;
		chars[4] = reserve;
		chars[5] = second;
		
		dest.writeCharArray(chars);
		dest.writeInt(year);
	}

	public static final Parcelable.Creator<TimeFormat> CREATOR = new Parcelable.Creator<TimeFormat>() {

		@Override
		public TimeFormat createFromParcel(Parcel source) {
			TimeFormat t = new TimeFormat();
			// The array must be exactly six long to match what writeToParcel wrote. The slots are
			// then unpacked in the same day, hour, minute, month, reserve, second order.
			char[] chars = new char[6];
			source.readCharArray(chars);
			
			t.day = chars[0];
			t.hour = chars[1];
			t.minute = chars[2];
			t.month = chars[3];
			t.reserve = chars[4];
			t.second = chars[5];
			t.year = (short)source.readInt();
			
			return t;
		}

		@Override
		public TimeFormat[] newArray(int size) {
			return new TimeFormat[size];
		}

	};
}
