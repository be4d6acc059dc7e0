/*
 * Runs a two-step version check for the data files and reports the end through
 * EdogVersionCheckListener. checkEdogVersion downloads a small seed file. When it finishes,
 * GpsEngineManager decides whether the data is current, and if it is not, downloadEdogVersion
 * fetches the version management file into the same directory. mEdogVersionPath tells
 * downLoadFileOver which step just ended. Both steps feed the same traffic accounting: byte deltas
 * are summed in mTrafficCount and written by a background thread to one traffic row.
 */
package com.autonavi.smartcd.manager;

import android.text.TextUtils;

import com.autonavi.smartcd.service.EdogService;
import com.autonavi.smartcd.utils.Const;
import com.autonavi.smartcd.utils.DeviceUtils;
import com.autonavi.smartcd.utils.LogUtils;
import com.mapabc.general.function.overload.DownLoadManager;
import com.mapabc.general.function.overload.ObserverDownLoadFileOver;

import java.io.File;

public class EdogVersionDownManager implements ObserverDownLoadFileOver {
	private static EdogVersionDownManager instance;
	private EdogService mService;
	private EdogVersionCheckListener mListener;
	private DownLoadManager mDownManager;
	private String mEdogVersionPath;
	/**
	 * A mLastCount of -1 means there is no baseline, so the next delta is skipped. mTrafficCount
	 * spans both steps and every later check, and mRowID holds the row made by the first write.
	 */
	private long mTrafficCount, mLastCount, mRowID = -1;

	/**
	 * Singleton
	 */
	private EdogVersionDownManager() {
		File file = new File(Const.EDOG_FILEPATH);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	/**
	 * 获取实例
	 * 
	 * @return the instance
	 */
	public static EdogVersionDownManager getInstance() {
		if (instance == null) {
			instance = new EdogVersionDownManager();
		}
		return instance;
	}

	/**
	 * 
	 * 开始下载版本管理文件
	 * 
	 * @param service
	 * @param listener
	 * 
	 */
	public void checkEdogVersion(EdogService service, EdogVersionCheckListener listener) {

		// The service and listener are kept for the callbacks and for the second step, which
		// reuses mService.
		mService = service;
		mListener = listener;

		// 下载电子眼版本种子
		String gridUrl = Const.url("http://data.example/smartcd/egrid/edogvermgrmakever.dat");
		LogUtils.w("下载电子眼版本种子：URL=" + gridUrl);
		mEdogVersionPath = Const.EDOG_FILEPATH + "edogvermgrmakever.dat";
		File destFile = new File(mEdogVersionPath);
		if (destFile != null) {
			// A stale seed is deleted so that the existence check after download reflects this
			// run. The delete sits in the else branch because a missing parent directory means no
			// file can exist yet.
			if (destFile.getParentFile() != null && !destFile.getParentFile().exists()) {
				destFile.getParentFile().mkdirs();
			} else if (destFile.exists()) {
				destFile.delete();
			}
		}
		mDownManager = new DownLoadManager(service, instance, gridUrl,
				mEdogVersionPath);
		mLastCount = 0;
		mDownManager.checkUpdateInfo();
	}

	@Override
	public void downLoadFileOver(int state) {
		switch (state) {
		case 103:
			// The same delta rule as state 107 applies, then the total is persisted and the
			// baseline cleared. Counting happens only when checkNetworkInfo returns "10".
			if ("10".equals(DeviceUtils.checkNetworkInfo(mService))) {
				if (mLastCount != -1) {
					mTrafficCount += mDownManager.getCurrentCount() - mLastCount;
				}
				DownTrafficDBThread downTrafficDBThread = new DownTrafficDBThread(mTrafficCount);
				downTrafficDBThread.start();
				mLastCount = -1;
			}
			// 获取电子眼版本种子，获取电子眼版本管理文件
			if (mService != null && !TextUtils.isEmpty(mEdogVersionPath)
					&& mEdogVersionPath.contains("edogvermgrmakever.dat")) {
				LogUtils.e("edogvermgrmakever下载完毕：" + mEdogVersionPath);
				File file = new File(mEdogVersionPath);
				// A seed that failed to appear ends the check at once instead of fetching the
				// management file.
				if (file.exists()) {
					// 检测电子眼是否最新
					if (GpsEngineManager.getInstance(mService)
							.isEdogVersionLatest()) {
						mListener.onEdogChecked();
					} else {
						downloadEdogVersion();
					}
				} else {
					mListener.onEdogChecked();
				}
			} else if (mService != null && !TextUtils.isEmpty(mEdogVersionPath)
					&& mEdogVersionPath.contains("edogvermgr.dat")) {
				LogUtils.e("edogvermgr下载完毕：" + mEdogVersionPath);
				// 版本管理文件只下载一次，没有生成文件也不再重复下载
				mListener.onEdogChecked();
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
		// Every state other than 103 and 107 ends the check, so the listener is called for any
		// other state code the download manager reports.
		default:
			mListener.onEdogChecked();
			break;
		}
	}
	/**
	 * 开始下载电子眼版本管理文件
	 */
	private void downloadEdogVersion() {
		String gridUrl = Const.url("http://data.example/smartcd/egrid/edogvermgr.dat");
		// Switching mEdogVersionPath here is what routes the next 103 to the second branch in
		// downLoadFileOver.
		mEdogVersionPath = Const.EDOG_FILEPATH + "edogvermgr.dat";
		LogUtils.w("下载电子眼版本管理文件：URL=" + gridUrl + "; TO: "
				+ mEdogVersionPath);
		File destFile = new File(mEdogVersionPath);
		if (destFile != null) {
			if (destFile.getParentFile() != null
					&& !destFile.getParentFile().exists()) {
				destFile.getParentFile().mkdirs();
			}
		}
		mDownManager = new DownLoadManager(mService, instance, gridUrl,
				mEdogVersionPath);
		mLastCount = 0;
		mDownManager.checkUpdateInfo();
	}

	/**
	 * 电子眼版本管理文件下载流量
	 */
	private class DownTrafficDBThread extends Thread {
		private long traffics;

		public DownTrafficDBThread(long traffics) {
			super("EdogVersionDownTrafficDBThread");
			this.traffics = traffics;
		}

		@Override
		public void run() {
			// One write at a time: the first makes the row, the later ones update it.
			synchronized (EdogVersionDownManager.this) {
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

	public interface EdogVersionCheckListener {
		void onEdogChecked();
	}
}
