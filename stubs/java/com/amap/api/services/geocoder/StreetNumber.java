// Stand-in for the AMap search SDK: the street and house number of an address.
package com.amap.api.services.geocoder;

public final class StreetNumber {
	private String street;
	private String number;

	public String getStreet() {
		return street;
	}

	public String getNumber() {
		return number;
	}
}
