// Stand-in for the AMap search SDK: a reverse-geocoding answer; with no geocoding server it holds only the coordinates as text.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public final class RegeocodeAddress {
	private final String formatAddress;

	RegeocodeAddress(String formatAddress) {
		this.formatAddress = formatAddress;
	}

	public List<PoiItem> getPois() {
		return new ArrayList<PoiItem>();
	}

	public StreetNumber getStreetNumber() {
		return null;
	}

	public String getNeighborhood() {
		return "";
	}

	public String getTownship() {
		return "";
	}

	public String getDistrict() {
		return "";
	}

	public String getCity() {
		return "";
	}

	public String getFormatAddress() {
		return formatAddress;
	}
}
