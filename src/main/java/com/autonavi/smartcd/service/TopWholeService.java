/*
 * Downloads the top data archive to a temporary file, shows progress in notification id 1, and
 * unpacks it into the app's data folder. onStartCommand calls downTopFileFromOptions, which either
 * unzips an existing archive or sets up the notification, a DownLoadManager observed by this
 * service, and a stop receiver. downLoadFileOver renames the finished .tmp file and starts
 * unzipping on a new thread, and unZipFileOver swaps the unpacked folder into place, broadcasts
 * the outcome and stops the service. Received bytes are accumulated in mTrafficCount and saved by
 * TopTrafficDBThread into one traffic row tracked by mRowID.
 */
package com.autonavi.smartcd.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.autonavi.smartcd.R;
import com.autonavi.smartcd.manager.TrafficManager;
import com.autonavi.smartcd.ui.activity.CancelDownloadDialogActivity;
import com.autonavi.smartcd.utils.Const;
import com.autonavi.smartcd.utils.DeviceUtils;
import com.autonavi.smartcd.utils.LogUtils;
import com.autonavi.smartcd.utils.SDCardUtils;
import com.autonavi.smartcd.utils.UIUtils;
import com.mapabc.general.function.overload.DownLoadManager;
import com.mapabc.general.function.overload.ObserverDownLoadFileOver;
import com.mapabc.general.function.util.UnZipFile;
import com.mapabc.general.function.zip.ObserverUnZipFileOver;

import java.io.File;

/** top数据的下载 */
public class TopWholeService extends Service implements
		ObserverDownLoadFileOver, ObserverUnZipFileOver {
	/**
	 * Only set when a download is started; the progress case and TopDownReceiver use it directly.
	 */
	private DownLoadManager mDownManager;
	private BroadcastReceiver mReceiver;
	private NotificationManager mNotificationManager;
	/**
	 * Reused for every update so notify with id 1 always replaces the same notification.
	 */
	private NotificationCompat.Builder mTopDownNotificationBuilder;
	/**
	 * Last posted percentage; equal progress values cause no repost.
	 */
	private int mCurrProgress = 0;
	private String currDownloadFile;
	/**
	 * -1 until the first traffic insert; afterwards threads update this row.
	 */
	private long mRowID = -1;
	/**
	 * Base count already added to mTrafficCount; 0 at download start and -1 when no base exists.
	 * Example: base 2048 and a current count of 5120 add 3072.
	 */
	private long mLastCount = -1;
	// 统计流量线程是否正在执行
	private boolean isTaskWriting = false;
	// 流量总数
	private long mTrafficCount = 0;

	@Override
	public final IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		// The receiver is registered only when downloading, so unzip-only runs skip unregistering.
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}

	@Override
	public final int onStartCommand(Intent intent, int flags, int startId) {
		// Every start command repeats the unzip-or-download choice, then returns the default
		// Service result.
		downTopFileFromOptions();
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public final void downLoadFileOver(int state) {
		switch (state) {
		// 下载成功
		case 103:
			// Bytes are added to the total only when checkNetworkInfo returns "10".
			if ("10".equals(DeviceUtils.checkNetworkInfo(this))) {
				if (mLastCount != -1) {
					mTrafficCount += mDownManager.getCurrentCount() - mLastCount;
				}
				// 每次下载结束即启动线程写流量
				new TopTrafficDBThread(mTrafficCount).start();
				// 重置流量值
				mLastCount = -1;
			}
			// The bar is removed and the text changed, reusing notification id 1.
			mTopDownNotificationBuilder.setContentText("下载完毕。")
					.setProgress(0, 0, false).setAutoCancel(true);
			Notification notificationDone = mTopDownNotificationBuilder
					.build();
			// This replaces the builder's flags with FLAG_AUTO_CANCEL only.
			notificationDone.flags = Notification.FLAG_AUTO_CANCEL;
			mNotificationManager.notify(1, notificationDone);

			// Renaming after success keeps downTopFileFromOptions from treating a partial .tmp
			// file as a finished archive.
			File zipTmpFile = new File(Const.ZIP_TOP_FILEPATH + ".tmp");
			File zipFile = new File(Const.ZIP_TOP_FILEPATH);
			zipTmpFile.renameTo(zipFile);
			unzipDownloadedFile();
			break;
		// 没有空间
		case 102:
			UIUtils.showToastLong(this, R.string.sdcard_no_capatity);
			sendBroadcast(new Intent(
					"com.autonavi.smartcd.BROADCAST_DOWNLOAD_TOP_WHOLE_ERROR"));
			// After 2000 ms on the calling thread's looper the notification is cancelled and the
			// service stopped, after the error toast and broadcast.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					mNotificationManager.cancel(1);
					stopSelf();
				}
			}, 2000);
			break;
		// 下载错误
		case 104:
			UIUtils.showToastLong(this, R.string.download_error);
			sendBroadcast(new Intent(
					"com.autonavi.smartcd.BROADCAST_DOWNLOAD_TOP_WHOLE_ERROR"));
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					mNotificationManager.cancel(1);
					stopSelf();
				}
			}, 2000);
			break;
		// 下载错误
		case 105:
			UIUtils.showToastLong(this, R.string.download_error);
			sendBroadcast(new Intent(
					"com.autonavi.smartcd.BROADCAST_DOWNLOAD_TOP_WHOLE_ERROR"));
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					mNotificationManager.cancel(1);
					stopSelf();
				}
			}, 2000);
			break;
		// 下载进度
		case 107:
			// Read from the manager's public field, against a bar maximum of 100.
			int progress = mDownManager.progress;
			if (progress != mCurrProgress) {
				mTopDownNotificationBuilder.setProgress(100, progress, false);
				Notification notification = mTopDownNotificationBuilder
						.build();
				notification.flags = Notification.FLAG_NO_CLEAR;
				mNotificationManager.notify(1, notification);
				mCurrProgress = progress;

				// While a write is pending the diff is deferred; mLastCount stays put, so the next
				// write still covers those bytes.
				if ("10".equals(DeviceUtils.checkNetworkInfo(this))
						&& !isTaskWriting) {
					// lastcount：本次下载已计入的字节数，下载开始时为 0
					if (mLastCount != -1) {
						mTrafficCount += mDownManager.getCurrentCount()
								- mLastCount;
					}
					// The total is handed to the thread before the base moves, so no byte is
					// counted twice.
					new TopTrafficDBThread(mTrafficCount).start();
					mLastCount = mDownManager.getCurrentCount();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public final void unZipFileOver(boolean result) {
		// On success data/topunzip/top/ replaces TOP_FILEPATH by deleting the old folder, renaming
		// the new one, and removing the staging folder.
		if (result) {
			File topUnzip = new File(Const.APP_SDCARD_PATH
					+ "data/topunzip/top/");
			File topFile = new File(Const.TOP_FILEPATH);
			// Without a top/ folder in the unpacked output the current data is kept; the archive
			// is deleted either way.
			if (topUnzip.exists()) {
				SDCardUtils.deleteAll(topFile);
				topUnzip.renameTo(topFile);

				File topUnzipPath = new File(Const.APP_SDCARD_PATH
						+ "data/topunzip/");
				if (topUnzipPath.exists()) {
					SDCardUtils.deleteAll(topUnzipPath);
				}
			}
			LogUtils.e("删除zip文件");
			File topZipFile = new File(Const.ZIP_TOP_FILEPATH);
			if (topZipFile.exists()) {
				topZipFile.delete();
			}
		} else {
			// 解压失败：删除坏的zip，下次重新下载
			new File(Const.ZIP_TOP_FILEPATH).delete();
		}
		// DONE or ERROR follows the unzip result, and stopSelf runs after either.
		Intent intent = new Intent(result
				? "com.autonavi.smartcd.BROADCAST_DOWNLOAD_TOP_WHOLE_DONE"
				: "com.autonavi.smartcd.BROADCAST_DOWNLOAD_TOP_WHOLE_ERROR");
		sendBroadcast(intent);
		stopSelf();
	}

	// zip已存在则直接解压，否则开始下载
	private void downTopFileFromOptions() {
		// An archive at the final name only exists after a completed rename, so it is unpacked
		// directly.
		File file = new File(Const.ZIP_TOP_FILEPATH);
		if (file != null && file.exists()) {
			unzipDownloadedFile();
		} else {
			String title = getString(R.string.download_top_whole);
			String content = getString(R.string.download_top_progress);

			mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			mTopDownNotificationBuilder = new NotificationCompat.Builder(this);
			Intent intent = new Intent(this,
					CancelDownloadDialogActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The time-based URI makes each intent's data differ, so getActivity does not match an
			// older intent with different data.
			intent.setData(Uri.parse("scd://"
					+ String.valueOf(System.currentTimeMillis())));
			intent.putExtra("fromTopNotify", true);
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
					intent, PendingIntent.FLAG_UPDATE_CURRENT);
			mTopDownNotificationBuilder.setContentIntent(contentIntent)
					.setContentTitle(title).setContentText(content)
					.setSmallIcon(R.drawable.ic_launcher).setAutoCancel(false)
					.setProgress(100, 0, false);
			mCurrProgress = 0;
			Notification notification = mTopDownNotificationBuilder.build();
			// FLAG_NO_CLEAR stops the user from swiping the ongoing download away.
			notification.flags = Notification.FLAG_NO_CLEAR;
			mNotificationManager.notify(1, notification);
			currDownloadFile = Const.ZIP_TOP_FILEPATH + ".tmp";
			mDownManager = new DownLoadManager(this, this,
					Const.url("http://downloads.example/smartcd/top.zip"), currDownloadFile);
			// A base of 0 makes the first progress diff include every byte received.
			mLastCount = 0;
			mDownManager.checkUpdateInfo();
			// Receives the stop action only while a download runs; onDestroy unregisters it.
			mReceiver = new TopDownReceiver();
			IntentFilter filter = new IntentFilter(
					"com.autonavi.smartcd.BROADCAST_STOP_TOPDOWNSERVICE");
			registerReceiver(mReceiver, filter);
		}
	}

	/**
	 * 解压下载好的文件
	 */
	private void unzipDownloadedFile() {
		// Unlike the download, unzipping is announced with a toast each time it starts.
		UIUtils.showToastLong(this, R.string.unzip_file);
		// Unpacks into data/topunzip/, where unZipFileOver looks for a top/ subfolder.
		UnZipFile unZipFile = new UnZipFile(this, this,
				Const.ZIP_TOP_FILEPATH, Const.APP_SDCARD_PATH
						+ "data/topunzip/");
		unZipFile.setShowDialog(false);
		// The unzip runs on a separate thread and reports back through unZipFileOver.
		Thread thread = new Thread(unZipFile);
		thread.start();
		String result = unZipFile.zipTerminal;
		LogUtils.e("TopWholeService解压：" + result);

	}

	/**
	 * Cancels the running download when the stop action arrives, broadcasts CANCEL, removes
	 * notification 1 and stops the service.
	 */
	private class TopDownReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.autonavi.smartcd.BROADCAST_STOP_TOPDOWNSERVICE".equals(action)) {
				LogUtils.e("停止下载TOP");
				// Both flags are set on the manager to end the transfer; the service stops without
				// waiting for a callback.
				mDownManager.interceptFlag = true;
				mDownManager.isCancel = true;
				UIUtils.showToastLong(context, R.string.cancel_downloading);
				context.sendBroadcast(new Intent(
						"com.autonavi.smartcd.BROADCAST_DOWNLOAD_TOP_WHOLE_CANCEL"));
				mNotificationManager.cancel(1);
				stopSelf();
			}
		}
	}

	/**
	 * Saves the current running traffic total for this download on its own thread.
	 */
	private class TopTrafficDBThread extends Thread {
		private long traffics;

		public TopTrafficDBThread(long _traffics) {
			super("TopWholeTrafficDBThread");
			traffics = _traffics;
		}

		@Override
		public void run() {
			// The flag is raised only when run begins, and the progress case reads it to avoid
			// starting overlapping writes.
			isTaskWriting = true;
			// 一次只写一个，第一个新建的行由后面的更新
			synchronized (TopWholeService.this) {
				if (mRowID == -1) {
					mRowID = TrafficManager.writeItemTraffic(TopWholeService.this,
							TrafficManager.ITEM_TOP, traffics);
				} else {
					// 每次只更新当前的rowID流量值
					TrafficManager.updateItemTraffic(TopWholeService.this,
							TrafficManager.ITEM_TOP, mRowID, traffics);
				}
			}
			isTaskWriting = false;
		}

	}

}
