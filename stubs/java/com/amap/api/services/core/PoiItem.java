// Stand-in for the AMap search SDK: a named place near a searched point.
package com.amap.api.services.core;

public final class PoiItem {
	private String title;

	public String getTitle() {
		return title;
	}
}
