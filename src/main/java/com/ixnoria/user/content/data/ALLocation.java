/*
 * Holds a latitude and longitude pair that the setters can change, compared and hashed by value.
 */
package com.ixnoria.user.content.data;

/**
 * A location in degrees. Two locations are equal when both coordinates are equal.
 */
public class ALLocation {
	private double latitude;
	private double longitude;

	public ALLocation(double lat, double lng) {
		latitude = lat;
		longitude = lng;
	}

	public double getLatitude() {
		return latitude;
	}

	/**
	 * Changing either coordinate changes what equals and hashCode return, so a location must not
	 * be modified while it is a hash set member or map key.
	 */
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ALLocation))
			return false;
		ALLocation other = (ALLocation) obj;
		return latitude == other.latitude && longitude == other.longitude;
	}

	@Override
	public int hashCode() {
		return Double.valueOf(latitude).hashCode() * 31 + Double.valueOf(longitude).hashCode();
	}
}
