// Stand-in for the AMap map SDK: one province's offline map data and its download state.
package com.amap.api.maps.offlinemap;

public final class OfflineMapProvince {
	private String provinceName;
	private long size;
	private int state;
	private int completeCode;

	public String getProvinceName() {
		return provinceName;
	}

	public long getSize() {
		return size;
	}

	public int getState() {
		return state;
	}

	public int getcompleteCode() {
		return completeCode;
	}
}
