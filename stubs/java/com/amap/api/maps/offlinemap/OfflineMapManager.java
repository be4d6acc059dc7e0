// Stand-in for the AMap map SDK: the offline-map download service; it knows no provinces and downloads nothing.
package com.amap.api.maps.offlinemap;

import android.content.Context;

import com.amap.api.maps.AMapException;

import java.util.ArrayList;
import java.util.List;

public final class OfflineMapManager {

	public interface OfflineMapDownloadListener {
		void onDownload(int status, int completeCode, String name);
	}

	public OfflineMapManager(Context context, OfflineMapDownloadListener listener) {
		// No download ever runs, so the listener is never called.
	}

	public List<OfflineMapProvince> getOfflineMapProvinceList() {
		return new ArrayList<OfflineMapProvince>();
	}

	/** Whether the named province has newer map data to fetch; no province is known here. */
	public boolean updateOfflineMapProvinceByName(String name) throws AMapException {
		return false;
	}

	public void downloadByProvinceName(String name) throws AMapException {
		// There is no map data service to download from.
	}
}
