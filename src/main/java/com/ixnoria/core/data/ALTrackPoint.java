/*
 * Holds one track point: position, elevation, raw and smoothed speed, accuracy, times, distance,
 * delta time, name and an outlier flag. A shared comparator orders points by their numeric time.
 * distance gives the haversine great-circle distance to another point. toString writes the fields
 * separated by spaces and adds the time formatted in local time.
 */
package com.ixnoria.core.data;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/*
 * Describes a single GPS track point.
 */
public class ALTrackPoint {

	// To stringify epoch times.
	private static final DateFormat LOCAL_TIME_FORMAT =
		new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz");

	/**
	 * The Earth's equatorial radius in metres; a mean radius would give slightly shorter
	 * distances.
	 */
	private static final double EARTH_RADIUS = 6378137.0;

	private String timeString;
	/**
	 * Seconds since the epoch, since toString multiplies it by 1000 before formatting.
	 */
	private long time;
	private int relativeTime;
	private double latitude;
	private double longitude;
	private double elevation;
	private int speed;
	private int smoothedSpeed;
	private int accuracy;
	private int distance;
	private int deltaTime;
	private String name;
	/**
	 * A shared instance of the nested comparator, created once in the static block.
	 */
	public static Comparator comparator;
	private boolean isOutlier;

	static {
		TimeZone.getDefault();
		comparator = new Comparator();
	}

	public String getTimeString() {
		return timeString;
	}

	public void setTimeString(String timeString) {
		this.timeString = timeString;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public long getTime() {
		return time;
	}

	public ALTrackPoint() {
		setName("");
	}

	/**
	 * Sets only the time string; the numeric time stays 0, so the comparator ranks such points at
	 * epoch zero until setTime is called.
	 */
	public ALTrackPoint(double latitude1, double longitude1, double elevation1,
			int accuracy1, int speed1, String time) {
		this.latitude = latitude1;
		this.longitude = longitude1;
		this.accuracy = accuracy1;
		this.speed = speed1;
		this.elevation = elevation1;
		this.timeString = time;
		setName("");
	}

	/**
	 * Sorts ascending by getTime and returns 0 for equal times, so a stable sort such as
	 * Collections.sort keeps equal points in their input order.
	 */
	public static class Comparator implements java.util.Comparator<ALTrackPoint> {
		@Override
		public int compare(ALTrackPoint p1, ALTrackPoint p2) {
			return p1.getTime() < p2.getTime() ? -1 : p1.getTime() > p2
			.getTime() ? 1 : 0;
		}
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getElevation() {
		return elevation;
	}

	public void setElevation(double elevation) {
		this.elevation = elevation;
	}

	public void setRelativeTime(int relativeTime) {
		this.relativeTime = relativeTime;
	}

	public int getRelativeTime() {
		return relativeTime;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public int getDeltaTime() {
		return deltaTime;
	}

	public void setDeltaTime(int deltaTime) {
		this.deltaTime = deltaTime;
	}

	public int getSpeed() {
		return speed;
	}

	public void setSpeed(int speed) {
		this.speed = speed;
	}

	public void setSmoothedSpeed(int smoothedSpeed) {
		this.smoothedSpeed = smoothedSpeed;
	}

	public int getSmoothedSpeed() {
		return smoothedSpeed;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public boolean isOutlier() {
		return isOutlier;
	}

	public void setOutlier(boolean isOutlier) {
		this.isOutlier = isOutlier;
	}

	public static double getEarthRadius() {
		return EARTH_RADIUS;
	}

	@Override
	public String toString() {
		// Formats with the JVM's default time zone and appends the zone name after the seconds.
		String localtimeStr = LOCAL_TIME_FORMAT.format(new Date(
				time * 1000));
		return relativeTime + " " + time + " " + timeString + " " + localtimeStr + " " + deltaTime + " " + latitude + " " + longitude + " " +
		distance + " " + speed + " " + smoothedSpeed + " " + isOutlier;
	}

	/** Returns the haversine distance in meters. */
	public double distance(ALTrackPoint tp) {
		// A null point counts as zero distance instead of throwing.
		if (tp == null) {
			return 0;
		}
		double lat1 = latitude;
		double lat2 = tp.getLatitude();
		double lon1 = longitude;
		double lon2 = tp.getLongitude();
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		// a is the squared half-chord between the two points on a unit sphere, and c turns it into
		// the central angle in radians.
		double a =
			Math.sin(dLat / 2) * Math.sin(dLat / 2) +
			Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) *
			Math.sin(dLon / 2) * Math.sin(dLon / 2);
		double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
		// Example: two points 0.001 degrees apart in latitude give c ≈ 1.745e-5 rad, so d ≈ 111.3
		// m.
		double d = EARTH_RADIUS * c;
		return d;
	}
}
