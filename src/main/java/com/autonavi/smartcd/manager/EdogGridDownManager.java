/*
 * Downloads one grid data file at a time into a cache directory under the app's storage path, then
 * hands the finished file to GpsEngineManager for blending. startDownloadEdogGrid records the
 * service and target path and starts a DownLoadManager with this singleton as its observer, so
 * downLoadFileOver receives its state codes. Byte counts from the download manager accumulate in
 * mTrafficCount, and on state 103 a background thread writes the running total into one traffic
 * row whose id is kept in mRowID.
 */
package com.autonavi.smartcd.manager;

import android.text.TextUtils;

import com.autonavi.smartcd.model.SCException;
import com.autonavi.smartcd.service.EdogService;
import com.autonavi.smartcd.utils.Const;
import com.autonavi.smartcd.utils.DeviceUtils;
import com.autonavi.smartcd.utils.LogUtils;
import com.mapabc.general.function.overload.DownLoadManager;
import com.mapabc.general.function.overload.ObserverDownLoadFileOver;

import java.io.File;

public class EdogGridDownManager implements ObserverDownLoadFileOver {
	private static EdogGridDownManager instance;
	private DownLoadManager mDownManager;
	private EdogService mService;
	private String mCurrDownloadFile;
	private static final String PATH_EDOG_GRID = Const.APP_SDCARD_PATH
			+ "cache/edoggrid/";
	/**
	 * mLastCount is the byte baseline for the next delta, with -1 meaning none. mTrafficCount is
	 * never reset, so it sums across all downloads. mRowID stays -1 until the first row is
	 * written.
	 */
	private long mTrafficCount, mLastCount, mRowID = -1;

	/**
	 * Singleton
	 */
	private EdogGridDownManager() {
		File file = new File(PATH_EDOG_GRID);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	/**
	 * 
	 * @return the instance
	 */
	public static EdogGridDownManager getInstance() {
		if (instance == null) {
			instance = new EdogGridDownManager();
		}
		return instance;
	}

	@Override
	public void downLoadFileOver(int state) {
		switch (state) {
		case 103:
			// Traffic is only counted when checkNetworkInfo returns "10". Example: starting from
			// mLastCount 0, a 107 at count 400 adds 400, a 107 at 900 adds 500, and this 103 at
			// 1000 adds 100, so 1000 is written.
			if ("10".equals(DeviceUtils.checkNetworkInfo(mService))) {
				if (mLastCount != -1) {
					mTrafficCount += mDownManager.getCurrentCount() - mLastCount;
				}
				DownTrafficDBThread downTrafficDBThread = new DownTrafficDBThread(mTrafficCount);
				downTrafficDBThread.start();
				mLastCount = -1;
			}
			if (mService != null && !TextUtils.isEmpty(mCurrDownloadFile)
					&& mCurrDownloadFile != null
					&& mCurrDownloadFile.contains(PATH_EDOG_GRID)) {
				// 融合电子眼分幅数据
				try {
					LogUtils.e("融合：" + mCurrDownloadFile);
					GpsEngineManager.getInstance(mService).blendEdogData(
							mCurrDownloadFile);
				} catch (SCException e) {
					e.printStackTrace();
				}
				// Clearing the path makes a repeated 103 skip the blend, since the isEmpty check
				// then fails.
				mCurrDownloadFile = null;
			}
			break;
		case 107:
			if ("10".equals(DeviceUtils.checkNetworkInfo(mService))) {
				if (mLastCount != -1) {
					mTrafficCount += mDownManager.getCurrentCount() - mLastCount;
				}
				mLastCount = mDownManager.getCurrentCount();
			}
			break;
		}
	}

	/**
	 * 开始下载电子眼分幅
	 * 
	 * @param service
	 * @param gid
	 */
	public void startDownloadEdogGrid(EdogService service, int gid) {
		mService = service;

		// 下载某一幅电子眼数据
		int path = gid >> 8;
		// gid >> 8 picks the folder: gid 1000 gives folder 3 and a URL ending in 3/1000.dat.
		String gridUrl = Const.url("http://data.example/smartcd/egrid/") + path + "/"
				+ gid + ".dat";
		LogUtils.w("下载电子眼分幅 - #" + gid + "; URL=" + gridUrl);
		mCurrDownloadFile = PATH_EDOG_GRID + String.valueOf(gid) + ".dat";
		File destFile = new File(mCurrDownloadFile);
		if (destFile != null) {
			if (destFile.getParentFile() != null
					&& !destFile.getParentFile().exists()) {
				destFile.getParentFile().mkdirs();
			}
		}

		mDownManager = new DownLoadManager(service, instance,
				gridUrl, mCurrDownloadFile);
		// A baseline of 0 makes the first 107 count every byte the new manager has reported.
		mLastCount = 0;
		mDownManager.checkUpdateInfo();
	}

	/**
	 * 电子眼分幅号下载流量
	 */
	private class DownTrafficDBThread extends Thread {
		private long traffics;

		public DownTrafficDBThread(long traffics) {
			super("EdogGridDownTrafficDBThread");
			this.traffics = traffics;
		}

		@Override
		public void run() {
			// One write at a time: the first makes the row, the later ones update it.
			synchronized (EdogGridDownManager.this) {
				if (mRowID == -1) {
					mRowID = TrafficManager.writeItemTraffic(mService,
							TrafficManager.ITEM_EDOG, traffics);
				} else {
					TrafficManager.updateItemTraffic(mService,
							TrafficManager.ITEM_EDOG, mRowID, traffics);
				}
			}
		}
	}

}
