/*
 * Prepares the offline data for the broadcast activity. startDownload refreshes the bundled
 * assets, wipes any data the GPS engine reports with status 5, and then lets judgeFileExists
 * either unpack a voice zip already on the card or ask the user what to fetch. Each download runs
 * through a DownLoadManager that reports back to downLoadFileOver. A finished .tmp file is
 * renamed, and both zips are unpacked in turn on one background thread whose combined result
 * reaches unZipFileOver. Completion paths end in checkFinished, which re-runs startDownload so
 * every check repeats, while byte counts are logged per item by DownTrafficDBThread.
 */
package com.autonavi.smartcd.manager;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;

import com.autonavi.smartcd.R;
import com.autonavi.smartcd.service.EdogService;
import com.autonavi.smartcd.ui.activity.EyeBroadcastActivity;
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

/**
 * 电子眼资源下载、更新、解压的管理类
 */
public final class ResourcesDownloadManager implements
	ObserverDownLoadFileOver, ObserverUnZipFileOver {

    /**
     * Resource directories under the app's SD-card root; the constructor creates all three when
     * absent.
     */
    private final static String PATH_EDOG_WHOLE = Const.APP_SDCARD_PATH
	    + "data/" + "edog/";
    private final static String PATH_VOICE = Const.APP_SDCARD_PATH
	    + "data/" + "voice/";
    private final static String PATH_TOP_WHOLE = Const.APP_SDCARD_PATH
	    + "data/" + "top/";

    /**
     * Set by startDownload and by the confirm dialog; isDownloadVoice later decides in
     * unZipFileOver whether the voice download follows the electronic-eye one.
     */
    private boolean isEdogWholeReady, isEdogTempFileExists,
	    isEdogWholeOption, isDownloadVoice, isDownloadEdog;

    /**
     * Replaced on each downEdogFile or downVoiceFile call and updated or cancelled from
     * downLoadFileOver.
     */
    private ProgressDialog downloadingDialog;
    private EdogService mService;

    private DownLoadManager mDownManager;

    /*
     * 更新下载流量统计
     */
    private short mCurrentItem = -1;
    /**
     * Byte count already added to mTrafficCount; -1 means no baseline. Example: baseline 1000 and
     * current count 1500 add 500 to the total.
     */
    private long mLastCount = -1;
    /**
     * Database row for the current item; -1 makes the next DownTrafficDBThread insert a row, and
     * later threads update that row.
     */
    private long mRowID = -1;
    private long mTrafficCount = 0;
    /**
     * True while a DownTrafficDBThread runs, so progress reports skip starting another write that
     * could change mRowID.
     */
    private boolean isTaskWriting = false;

    /**
     * Ends in .tmp while downloading; the callbacks test for .tmp and for edog.zip.
     */
    private String mCurrDownloadFile;
    private String voiceCheckboxText;
    private String edogCheckboxText;

    private boolean isEdogFileExists, isVoiceZipFileExists,
	    isEdogZipFileExists;
    private boolean isVoiceFilesExists, isVoiceTempFileExists;

    private File voiceTempFile, edogTempFile;

    /**
     * Cleared by exit, after which getUsableContext falls back to mService.
     */
    private EyeBroadcastActivity mActivity;
    private SharedPreferences mSharedPreference;

    /**
     * Lazily created and not synchronized; exit sets it to null, so the next getInstance builds a
     * fresh manager.
     */
    private static ResourcesDownloadManager instance;

    /**
     * Creates the voice, electronic-eye and topology directories so that later file checks and
     * unzips have a target.
     */
    private ResourcesDownloadManager() {
	File voiceDirFile = new File(PATH_VOICE);
	if (!voiceDirFile.exists()) {
	    voiceDirFile.mkdirs();
	}
	File edogDirFile = new File(PATH_EDOG_WHOLE);
	if (!edogDirFile.exists()) {
	    edogDirFile.mkdirs();
	}
	File topDirFile = new File(PATH_TOP_WHOLE);
	if (!topDirFile.exists()) {
	    topDirFile.mkdirs();
	}
    }

    /**
     * 获取下载管理实例
     */
    public static ResourcesDownloadManager getInstance() {
	if (instance == null) {
	    instance = new ResourcesDownloadManager();
	}
	return instance;
    }

    @Override
    public void downLoadFileOver(int state) {
	// Status codes come from DownLoadManager; codes not listed here are ignored.
	switch (state) {
	case 102:
	    // sd card已满

	    UIUtils.showToastLong(getUsableContext(), R.string.sdcard_no_capatity);
	    // Cancelling after two seconds lets the toast show first; the null check covers a dialog
	    // that was never created.
	    new Handler().postDelayed(new Runnable() {

		@Override
		public void run() {
		    if (downloadingDialog != null) {
			downloadingDialog.cancel();
		    }
		}
	    }, 2000);
	    break;
	// On completion, the final byte delta is recorded and the baseline reset. A finished .tmp file
	// is then unpacked, or, if it is gone, the checks run again.
	case 103:
	    if (getCurrDownloadFile() != null) {
		// 下载流量
		if ("10".equals(DeviceUtils.checkNetworkInfo(getUsableContext()))) {
		    if (mLastCount != -1) {
			mTrafficCount = mTrafficCount
				+ mDownManager.getCurrentCount() - mLastCount;
		    }
		    new DownTrafficDBThread(mTrafficCount).start();
		    mLastCount = -1;
		}

		// 下载完成
		if (mActivity != null && getCurrDownloadFile().endsWith(".tmp")) {
		    File downFile = new File(getCurrDownloadFile());
		    // Stripping .tmp puts the file at the zip path that unzipDownloadedFile reads; for
		    // example, ZIP_EDOG_FILEPATH + ".tmp" becomes ZIP_EDOG_FILEPATH.
		    File destFile = new File(getCurrDownloadFile().replace(".tmp",
			    ""));
		    if (downFile.exists()) {
			// 下载完成提示解压缩
			downloadingDialog.setMessage(mActivity
				.getString(R.string.download_finished_unziping));
			// The rename must come before unzipping, because the unzippers open the paths without
			// .tmp.
			downFile.renameTo(destFile);
			unzipDownloadedFile();
		    } else {
			downloadingDialog.dismiss();
			checkFinished();
		    }
		}
	    }
	    break;
	// Codes 104 and 105 are handled the same way: an error toast, then the dialog is cancelled two
	// seconds later.
	case 104: {
	    // 失败
	    UIUtils.showToastLong(getUsableContext(), R.string.download_error);
	    new Handler().postDelayed(new Runnable() {

		@Override
		public void run() {
		    if (downloadingDialog != null) {
			downloadingDialog.cancel();
		    }

		}
	    }, 2000);
	}
	    break;
	case 105: {
	    UIUtils.showToastLong(getUsableContext(), R.string.download_error);
	    new Handler().postDelayed(new Runnable() {

		@Override
		public void run() {
		    if (downloadingDialog != null) {
			downloadingDialog.cancel();
		    }

		}
	    }, 2000);
	}
	    break;
	// Progress report: traffic is logged incrementally, and the bar takes its position and maximum
	// from the manager's byte counts.
	case 107:
	    if ("10".equals(DeviceUtils.checkNetworkInfo(getUsableContext()))) {
		if (!isTaskWriting) {// 只有当统计流量写线程执行完成才能改变mRowID
		    if (mLastCount != -1) {
			mTrafficCount = mTrafficCount
				+ mDownManager.getCurrentCount()
				- mLastCount;
		    }
		    new DownTrafficDBThread(mTrafficCount).start();
		    // The new baseline means the next report adds only the bytes received after this
		    // point.
		    mLastCount = mDownManager.getCurrentCount();
		}
	    }

	    if (downloadingDialog != null && downloadingDialog.isShowing()) {
		downloadingDialog.setProgress((int) mDownManager
			.getCurrentCount());
		downloadingDialog.setMax((int) mDownManager.fileLength);
	    }
	    break;
	default:
	    break;
	}
    }

    public String getCurrDownloadFile() {
	return mCurrDownloadFile;
    }

    /**
     * Called before each download, so that item's traffic goes into a new row starting from zero.
     */
    public void setCurrDownloadFile(String mCurrDownloadFile,
	    short currentItem) {
	this.mCurrDownloadFile = mCurrDownloadFile;
	this.mCurrentItem = currentItem;
	// 每个下载项记入自己的流量行
	this.mRowID = -1;
	this.mTrafficCount = 0;
    }

    /**
     * 入口
     * 
     * @param activity
     */
    public void startDownload(EyeBroadcastActivity activity) {

	// Also re-run by checkFinished after each download or unzip, so every step below must be safe
	// to repeat.
	mActivity = activity;

	// Needs a non-null activity on the first call, because the preference read below depends on
	// it.
	if (mSharedPreference == null && activity != null) {
	    mSharedPreference = PreferenceManager
		    .getDefaultSharedPreferences(activity);
	}
	int currVerCode = mSharedPreference.getInt(
		"currVerCode", 0);
	int verCode = DeviceUtils.getVersionCode(activity);

	String ttsPath = Const.APP_SDCARD_PATH + "data/voice/TTS.ini";
	String griddivPath = Const.APP_SDCARD_PATH + "data/top/griddiv.dat";
	File ttsFile = new File(ttsPath);
	File griddivFile = new File(griddivPath);
	// After an app upgrade (stored code lower than the current one), the bundled TTS.ini and
	// griddiv.dat are deleted before the asset copies below. For example, stored 3 and current 4
	// triggers this.
	if (currVerCode < verCode) {
	    ttsFile.delete();
	    griddivFile.delete();
	}

	boolean isCopyCityTop = SDCardUtils.copyAssetFile(activity, "citytop.dat",
		Const.TOP_FILEPATH + "citytop.dat");
	LogUtils.e("copyTopCity=" + isCopyCityTop);
	boolean isCopyGriddiv = SDCardUtils.copyAssetFile(activity,
		"griddiv.dat", griddivPath);
	boolean isCopyTtsIni = SDCardUtils.copyAssetFile(activity,
		"TTS.ini", ttsPath);
	// The stored version code advances only when both copies succeed, so a failed copy is tried
	// again on the next run.
	if (isCopyGriddiv && isCopyTtsIni) {
	    SharedPreferences.Editor edit = mSharedPreference.edit();
	    edit.putInt("currVerCode", verCode);
	    edit.commit();
	}

	int edogStatus = GpsEngineManager.getInstance(activity)
		.getEdogVersionInfo();
	// 版本过旧
	if (edogStatus == 5) {
	    File edogDataDir = new File(PATH_EDOG_WHOLE);
	    // 删除原有数据
	    SDCardUtils.deleteAll(edogDataDir);
	    edogDataDir.mkdirs();
	    UIUtils.showToastLong(activity, "发现电子眼数据太旧，已经删除原有数据。\n您可以重新下载最新的全国数据包。");
	}

	int topStatus = GpsEngineManager.getInstance(activity)
		.getTopVersionInfo();
	// 版本过旧
	if (topStatus == 5) {
	    File topDataDir = new File(PATH_TOP_WHOLE);
	    // 删除原有数据
	    SDCardUtils.deleteAll(topDataDir);
	    topDataDir.mkdirs();
	    UIUtils.showToastLong(activity, "发现拓扑数据太旧，已经删除原有数据。\n您可以重新下载最新的全国数据包。");
	}

	isEdogWholeOption = mSharedPreference.getBoolean(
		"EdogWholeDownload", true);
	// Re-queried after any wipe above; a value of 4 marks the electronic-eye data as ready.
	isEdogWholeReady = GpsEngineManager.getInstance(activity)
		.getEdogVersionInfo() == 4;
	judgeFileExists();
    }

    /**
     * 开始下载所选文件
     */
    private void downloadNewFiles(boolean isDownEdog, boolean isDownVoice) {
	// Electronic-eye data comes first; if voice was chosen as well, its download starts later from
	// unZipFileOver.
	if (isDownEdog) {
	    downEdogFile();
	} else if (isDownVoice) {
	    downVoiceFile();
	} else {
	    checkFinished();
	}
    }

    @Override
    public void unZipFileOver(boolean flags) {
	// A false result does nothing: the dialog stays open and no further step runs.
	if (flags) {
	    // Deleting both zips after success stops judgeFileExists from unpacking them again.
	    File oldVoiceF = new File(Const.VOICE_ZIP_FILEPATH);
	    if (oldVoiceF.exists()) {
		oldVoiceF.delete();
	    }
	    File oldEdogF = new File(Const.ZIP_EDOG_FILEPATH);
	    if (oldEdogF.exists()) {
		oldEdogF.delete();
	    }

	    if (downloadingDialog != null && downloadingDialog.isShowing()) {
		downloadingDialog.dismiss();
	    }
	    // 如果刚才已经下载完成电子眼，还需要下载音乐
	    if (getCurrDownloadFile() != null
		    && getCurrDownloadFile().contains("edog.zip")) {
		// isVoiceFilesExists still holds the result of the check made before this download.
		if (isDownloadVoice && !isVoiceFilesExists) {
		    downVoiceFile();
		} else {
		    checkFinished();
		}
	    } else {
		checkFinished();
	    }
	}
    }

    private void checkFinished() {
    	// Restarts the whole check sequence instead of simply closing.
    	startDownload(mActivity);
    }

    private void downEdogFile() {
	DialogInterface.OnCancelListener listener = new DialogInterface.OnCancelListener() {

	    @Override
	    public void onCancel(DialogInterface dialog) {
		dialog.dismiss();
		exit();
	    }
	};
	downloadingDialog = UIUtils.createCancelableLoadingDialog(mActivity,
		mActivity.getString(R.string.download_title),
		mActivity.getString(R.string.download_edog_progress, 0), 0,
		listener);
	// Touch-cancel is off, so only the Back key handled below ends the flow, through exit.
	downloadingDialog.setCancelable(false);
	DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {

	    @Override
	    public boolean onKey(DialogInterface dialog, int keyCode,
		    KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
		    dialog.dismiss();
		    exit();
		}
		// Consumes every key, including non-Back keys, so none reach the dialog's default
		// handling.
		return true;
	    }
	};
	downloadingDialog.setOnKeyListener(onKeyListener);
	downloadingDialog.show();

	setCurrDownloadFile(Const.ZIP_EDOG_FILEPATH + ".tmp", TrafficManager.ITEM_EDOG);
	// This manager is passed as the observer, so progress and the outcome arrive in
	// downLoadFileOver.
	mDownManager = new DownLoadManager(mActivity, this, Const.url("http://resources.example/smartcd/edog.zip"),
		getCurrDownloadFile());
	// A zero baseline makes the first progress report count every byte received.
	mLastCount = 0;
	mDownManager.checkUpdateInfo();

    }

    /**
     * 下载音乐文件
     */
    private void downVoiceFile() {
	DialogInterface.OnCancelListener listener = new DialogInterface.OnCancelListener() {

	    @Override
	    public void onCancel(DialogInterface dialog) {
		dialog.dismiss();
		exit();
	    }
	};
	downloadingDialog = UIUtils.createCancelableLoadingDialog(mActivity,
		mActivity.getString(R.string.download_title),
		mActivity.getString(R.string.download_voice_progress, 0), 0,
		listener);
	downloadingDialog.setCancelable(false);
	DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {

	    @Override
	    public boolean onKey(DialogInterface dialog, int keyCode,
		    KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
		    dialog.dismiss();
		    exit();
		}
		return true;
	    }
	};
	downloadingDialog.setOnKeyListener(onKeyListener);
	downloadingDialog.show();

	// Same flow as downEdogFile, but with the voice path, the voice traffic item and the voice
	// URL.
	setCurrDownloadFile(Const.VOICE_ZIP_FILEPATH + ".tmp", TrafficManager.ITEM_VOICE);
	mDownManager = new DownLoadManager(mActivity, this,
		Const.url("http://resources.example/smartcd/voice.zip"), getCurrDownloadFile());

	mLastCount = 0;
	mDownManager.checkUpdateInfo();
    }

    /**
     * Closes the activity and drops the singleton, so later calls start with fresh state.
     */
    private void exit() {
	if (mActivity != null) {
	    mActivity.exit();
	    mActivity = null;
	}
	instance = null;
    }

    /**
     * Returns null when neither the activity nor the service is set.
     */
    private Context getUsableContext() {
	Context context = null;
	if (mActivity != null) {
	    context = mActivity;
	} else if (mService != null) {
	    context = mService;
	}
	return context;
    }

    /**
     * 判断音乐文件是否存在
     */
    private void judgeFileExists() {
	// 所需的音乐文件
	File fileTTS = new File(PATH_VOICE + "TTS.ini");
	File fileSound = new File(PATH_VOICE + "navsound.mabc");
	File fileRes = new File(PATH_VOICE + "android/Resource.irf");

	// Voice data counts as present only when all three files exist.
	isVoiceFilesExists = fileTTS.exists() && fileSound.exists()
		&& fileRes.exists();
	voiceCheckboxText = mActivity
		.getString(R.string.download_voice_zip_finished);
	edogCheckboxText = mActivity.getString(R.string.download_edog_whole);
	if (!isVoiceFilesExists) {
	    // The zip and .tmp files are probed only when voice files are missing; otherwise these
	    // fields keep the values from an earlier run.
	    File fileZipVoice = new File(Const.VOICE_ZIP_FILEPATH);
	    isVoiceZipFileExists = fileZipVoice.exists();
	    if (!isVoiceZipFileExists) {
		voiceTempFile = new File(Const.VOICE_ZIP_FILEPATH + ".tmp");
		isVoiceTempFileExists = voiceTempFile.exists();
		if (isVoiceTempFileExists) {
		    voiceCheckboxText = mActivity
			    .getString(R.string.download_voice_zip_continue);
		} else {
		    voiceCheckboxText = mActivity
			    .getString(R.string.download_voice_zip);
		}
	    }
	}

	// 当音乐压缩文件存在时，直接解压缩，不再下载
	if (!isVoiceFilesExists && isVoiceZipFileExists) {
	    // An existing voice zip is unpacked directly, without asking the user.
	    unzipDownloadedFile();
	} else if (!isVoiceFilesExists) {
	    if (!isVoiceFilesExists) {
		// 弹对话框询问是否需要重新下载
		showCheckboxDialog();
	    } else {
		mActivity.setDownloadSuccess(true);
	    }
	} else {
	    // All voice files are present, so the activity is told the download succeeded.
	    mActivity.setDownloadSuccess(true);
	}
    }

    /**
     * 询问下载
     */
    private void showCheckboxDialog() {
	AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
	View checkboxView = View.inflate(mActivity,
		R.layout.scd_layout_download_checkbox, null);
	final CheckBox edogCB = (CheckBox) checkboxView
		.findViewById(R.id.download_check_edog);
	final CheckBox voiceCB = (CheckBox) checkboxView
		.findViewById(R.id.download_check_voice);
	edogCB.setText(edogCheckboxText);
	voiceCB.setText(voiceCheckboxText);
	// The voice box is pre-checked only when voice files are missing.
	voiceCB.setChecked(!isVoiceFilesExists);
	// The electronic-eye box is locked when its files exist and the engine reports ready.
	if (isEdogFileExists && isEdogWholeReady) {
	    edogCB.setEnabled(false);
	}
	builder.setView(checkboxView);
	builder.setTitle(R.string.download_title);
	DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {

	    @Override
	    public void onClick(DialogInterface dialog, int which) {
		isDownloadEdog = edogCB.isChecked();
		isDownloadVoice = voiceCB.isChecked();
		SharedPreferences.Editor edit = mSharedPreference.edit();
		// The electronic-eye choice is saved under the EdogWholeDownload key that startDownload
		// reads.
		edit.putBoolean("EdogWholeDownload", isDownloadEdog);
		edit.commit();
		downloadNewFiles(isDownloadEdog, isDownloadVoice);
	    }
	};
	DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {

	    @Override
	    public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		exit();
	    }
	};
	builder.setPositiveButton(R.string.confirm, confirmListener);
	builder.setNegativeButton(R.string.cancel, cancelListener);
	DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {

	    @Override
	    public boolean onKey(DialogInterface dialog, int keyCode,
		    KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
		    dialog.dismiss();
		    exit();
		}
		return true;
	    }
	};
	builder.setOnKeyListener(onKeyListener);
	builder.create().show();
    }

    /**
     * 解压缩已下载完成文件
     */
    private void unzipDownloadedFile() {
	// 两个包在同一后台线程中依次解压，都解压完后只回调一次
	final boolean[] isEdogUnziped = new boolean[1];
	// The electronic-eye result is kept in a one-element array because the anonymous class cannot
	// assign a local variable.
	final UnZipFile unZipFileEdog = new UnZipFile(new ObserverUnZipFileOver() {

	    @Override
	    public void unZipFileOver(boolean flags) {
		isEdogUnziped[0] = flags;
	    }
	}, mActivity, Const.ZIP_EDOG_FILEPATH, Const.APP_SDCARD_PATH + "data/");
	unZipFileEdog.setShowDialog(false);
	final UnZipFile unZipFileVoice = new UnZipFile(new ObserverUnZipFileOver() {

	    @Override
	    public void unZipFileOver(boolean flags) {
		// Only this second callback reaches unZipFileOver, and success of either archive counts as
		// success.
		ResourcesDownloadManager.this.unZipFileOver(flags || isEdogUnziped[0]);
	    }
	}, mActivity, Const.VOICE_ZIP_FILEPATH, Const.APP_SDCARD_PATH + "data/");
	unZipFileVoice.setShowDialog(false);
	// Running both unzippers in order on one thread ensures the edog flag is written before the
	// voice callback reads it.
	new Thread(new Runnable() {

	    @Override
	    public void run() {
		unZipFileEdog.run();
		unZipFileVoice.run();
	    }
	}).start();
    }

    /**
     * 下载流量记录数据库线程
     */
    private class DownTrafficDBThread extends Thread {
	/**
	 * The item's running total, written whole rather than as a delta.
	 */
	private long traffics;

	public DownTrafficDBThread(long traffics) {
	    super("DownTrafficDBThread");
	    this.traffics = traffics;
	}

	@Override
	public void run() {
	    isTaskWriting = true;
	    // 一次只写一个，第一个新建的行由后面的更新
	    synchronized (ResourcesDownloadManager.this) {
		// 新创建Item
		if (mRowID == -1) {
		    // The first write inserts a row and keeps its id, so later writes update that same
		    // row.
		    mRowID = TrafficManager.writeItemTraffic(mActivity,
			    mCurrentItem, traffics);
		} else {
		    // 更新已有Item
		    TrafficManager.updateItemTraffic(mActivity, mCurrentItem,
			    mRowID, traffics);
		}
	    }
	    isTaskWriting = false;
	}
    }
}
