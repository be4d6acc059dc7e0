/*
 * Runs as a started Android service that brings up the GPS engine through GpsEngineManager, turns
 * each position callback into guidance, voice prompts, trace points and UI broadcasts, and
 * downloads data files one at a time. onStartCommand sets up the engine modules and then calls
 * initGpsEngine, which starts collection, registers the call receiver and starts
 * TrackUploadService; onDestroy undoes this through exit. Download requests enter onDownloadData
 * and share mDownManager, dataType, isDownloading and the grid list with downLoadFileOver, which
 * finishes each file and hands waiting requests back through downloadNext. Traffic used on
 * downloads is summed in mTrafficCount and written by a background thread.
 */
package com.autonavi.smartcd.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.autonavi.smartcd.manager.EdogGridDownManager;
import com.autonavi.smartcd.manager.EdogVersionDownManager;
import com.autonavi.smartcd.manager.GpsEngineManager;
import com.autonavi.smartcd.manager.OnStatusChangeListener;
import com.autonavi.smartcd.manager.TopGridDownManager;
import com.autonavi.smartcd.manager.TopVersionDownManager;
import com.autonavi.smartcd.manager.TrafficManager;
import com.autonavi.smartcd.model.CollectOption;
import com.autonavi.smartcd.model.EdogShowInfo;
import com.autonavi.smartcd.model.EyeInfoListener;
import com.autonavi.smartcd.model.GpsInfo;
import com.autonavi.smartcd.model.SCException;
import com.autonavi.smartcd.model.StringValue;
import com.autonavi.smartcd.model.TTSOptions;
import com.autonavi.smartcd.model.TraceEdogInfo;
import com.autonavi.smartcd.model.UserInfo;
import com.autonavi.smartcd.utils.Const;
import com.autonavi.smartcd.utils.DeviceUtils;
import com.autonavi.smartcd.utils.LogUtils;
import com.mapabc.general.function.overload.DownLoadManager;
import com.mapabc.general.function.overload.ObserverDownLoadFileOver;
import com.mapabc.general.function.util.UnZipFile;
import com.mapabc.general.function.zip.ObserverUnZipFileOver;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class EdogService extends Service implements EyeInfoListener,OnStatusChangeListener,EdogVersionDownManager.EdogVersionCheckListener,TopVersionDownManager.TopVersionCheckListener, ObserverDownLoadFileOver {
	
	/**
	 * Message codes read by EdogServiceHandler; arg1 of either message is passed unchanged to the
	 * matching grid download manager.
	 */
	public static final int MSG_DOWNLOAD_EDOGGRID					= 0;
	public static final int MSG_DOWNLOAD_TOPOGRID					= 1; 
	
	private BroadcastReceiver mPhoneReceiver;
	
	private UserInfo userInfo;
	/**
	 * Last status other than -1 seen by the lon/lat onChanged while the activity is visible.
	 */
	private Integer mGpsStatus = -1;
	private Float mCurrSpeed = new Float(0);
	private Float mCurrAngle = new Float(0);
	private EdogShowInfo info = new EdogShowInfo();
	private EdogServiceHandler mHandler;
	/**
	 * Rebuilt on every onStartCommand before the engine modules are initialised with it.
	 */
	private TTSOptions options = null;
	private CollectOption collectOption = null;
	/**
	 * Priority given with every prompt queued through addPlayContent.
	 */
	private int enPriority = 3;
	/**
	 * Filled by ED_GetEdogGuideInfo with the text to speak; an empty value means nothing is
	 * queued.
	 */
	private StringValue mPlayContent = new StringValue("");
	
	/**
	 * Set by the version-check callbacks and never cleared, so once both are true later checks
	 * only re-run initGpsEngine if the engine is not ready.
	 */
	private boolean isEdogVersionNew;
	private boolean isTopVersionNew;
	
	private DownLoadManager mDownManager;
	private long mLastCount = -1;
	private long mTrafficCount;
	/**
	 * Database row for the download traffic total, -1 until DownTrafficDBThread writes the first
	 * one.
	 */
	private long mRowID = -1;
	
	@Override
	public final IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public final void onChanged(Integer status, Float angle, Float speed) {}
	
	@Override
	public final void onDestroy() {
		// Engine and receivers are released in exit before the base class runs, and the process
		// then ends.
		exit();
		super.onDestroy();
		System.exit(0);
	}
	
	@Override
	public void onEdogChecked() {
		// Only the flag is recorded here; onTopChecked is where both flags lead to re-initialising
		// the engine.
		isEdogVersionNew = true;
		if(isEdogVersionNew && isTopVersionNew) {
			boolean isEngineReady =  GpsEngineManager.getInstance(this).isEngineReady;
		}
	}
	
	@Override
	public final int onStartCommand(Intent intent, int flags, int startId) {
		LogUtils.e("EdogService onStart");
		// Created once and kept across repeated start commands.
		if(mHandler == null) {
			mHandler = new EdogServiceHandler(this);
		}
		// User data is taken only from the first start command that supplies it; later intents do
		// not replace it.
		if(userInfo == null) {
			prepareData(intent);
		}
		
		//-------------------------------------------------
		//						初始化
		//-------------------------------------------------
		
		options = new TTSOptions();
		
		options.voiceResPath = Const.APP_SDCARD_PATH + "data/voice";
		
		collectOption = new CollectOption();
		// Collection thresholds; traceCnt comes from the "TraceMount" preference and is 20 when it
		// was never set.
		collectOption.distDiff = 10;
		collectOption.timeDiff = 2;
		collectOption.traceCnt = PreferenceManager.getDefaultSharedPreferences(this).getInt("TraceMount", 20);
		collectOption.userName = userInfo.username;
		
		// Modules start in this order, and an SCException from any call skips the rest of the
		// block, but initGpsEngine and the version checks still run.
		try {
			GpsEngineManager.getInstance(this).NS_TTS_Init(options);

			GpsEngineManager.getInstance(this).TC_Init(Const.APP_SDCARD_PATH + "data", collectOption);
			
			GpsEngineManager.getInstance(this).DM_Init(Const.APP_SDCARD_PATH + "data");
			GpsEngineManager.getInstance(this).ED_Init();
			GpsEngineManager.getInstance(this).DM_SetCallBack(this);
			GpsEngineManager.getInstance(this).GPSInit(Const.APP_SDCARD_PATH + "data/gps/afternoon.nmea");
			
			// Loads a fixed data file into the engine with type 4, the same type that downloaded
			// files of that type are blended with.
			GpsEngineManager.getInstance(this).DM_BlendTopData(Const.APP_SDCARD_PATH + "data/110000.dat", 4);
			
		} catch (SCException e) {
			e.printStackTrace();
		}
		
		initGpsEngine();
		// The service is the listener for both checks, so their results come back through
		// onEdogChecked and onTopChecked.
		EdogVersionDownManager.getInstance().checkEdogVersion(this, this);
		TopVersionDownManager.getInstance().checkTopVersion(this, this);
		
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onTopChecked() {
		isTopVersionNew = true;
		if(isEdogVersionNew && isTopVersionNew) {
			// Re-initialises only when both checks are done and the engine was not already brought
			// up by onStartCommand.
			if(!GpsEngineManager.getInstance(this).isEngineReady) {
				initGpsEngine();
			}
		}
	}
	
	/**
	 * Stops in reverse of start-up: receiver and upload service first, then collection, the
	 * modules, GPS and the engine, and the log writer last so the earlier messages are still
	 * written.
	 */
	private void exit() {
		// Null when initGpsEngine never reached registration, for instance when initGPS threw.
		if(mPhoneReceiver != null) {
			unregisterReceiver(mPhoneReceiver);
		}
		Intent intent = new Intent(this,TrackUploadService.class);
		stopService(intent);
		
		LogUtils.e("停止采集");
		try {
			GpsEngineManager.getInstance(this).stopCollection();
			
			GpsEngineManager.getInstance(this).TC_Exit();
			GpsEngineManager.getInstance(this).ED_Exit();
			GpsEngineManager.getInstance(this).DM_Exit();
			GpsEngineManager.getInstance(this).NS_TTS_Exit();
		} catch (SCException e) {
			e.printStackTrace();
		}
		
		LogUtils.e("退出GPS定位");
		GpsEngineManager.getInstance(this).exitGPS();

		LogUtils.e("销毁GPSEngine");
		GpsEngineManager.getInstance(this).destroyGPSEngine();

		LogUtils.e("停止输出日志文件");
		LogUtils.getInstance(this).stop();
	}
	
	private void initGpsEngine() {
		try {
			// The service is passed as both position and status listener; isEngineReady is set
			// only when initGPS does not throw.
			GpsEngineManager.getInstance(this).initGPS(userInfo, this, this);
			GpsEngineManager.getInstance(this).isEngineReady = true;
			// Collection starts unless the "RecordTrace" preference is false; it defaults to true.
			boolean isRecordTrace = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("RecordTrace", true);
			if(isRecordTrace) {
				GpsEngineManager.getInstance(this).startCollection();
			}

			// The same volume PhoneStateReceiver restores when a call ends.
			GpsEngineManager.getInstance(this).setVolumn(10);
			
			// mute voice prompts during phone calls
			mPhoneReceiver = new PhoneStateReceiver();
			IntentFilter filter = new IntentFilter();  
			filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
			filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
			registerReceiver(mPhoneReceiver,filter);
		} catch (SCException e) {
			e.printStackTrace();
		}
		
		// The ready broadcast and the upload service start even when engine setup threw.
		Intent intent = new Intent("com.autonavi.smartcd.BROADCAST_GPS_INIT_READY");
		sendBroadcast(intent);
		Intent intent2 = new Intent(this,TrackUploadService.class);
		startService(intent2);
	}
	
	private void prepareData(Intent intent) {
		if(intent == null) {
			// A START_STICKY restart brings no intent: go on as the user nobody logged in as.
			LogUtils.e("Intent is null !!! return");
			userInfo = new UserInfo();
			userInfo.username = "nouser";
			return;
		}
		// userInfo stays null when the intent has no UserInfo extra, so the next start command
		// calls this again.
		userInfo = intent.getParcelableExtra("UserInfo");
	}
	
	/**
	 * True from the start of a download until downloadNext, and gates whether new requests start
	 * or wait.
	 */
	private boolean isDownloading = false;
	
	@Override
	public boolean onDownloadData(String url, int dataType) {
		System.out.println(url + "**************" + dataType);
		
		int currTopGrid = PreferenceManager.getDefaultSharedPreferences(this).getInt("topGridDown", 0);
		if(currTopGrid == 0) {
			// While a download runs, a request waits its turn and downloadNext hands it back here;
			// only a grid request during grid downloads joins their chain below.
			if(isDownloading && (dataType != 1 || this.dataType != 1)) {
				waits.add(url);
				waitTypes.add(dataType);
				return false;
			}
			// Set before the switch because downLoadFileOver reads it to decide how the finished
			// file is handled.
			this.dataType = dataType;
			switch(dataType) {
			case 1:
				gridUrls.add(url);
				if(!isDownloading) {
					isDownloading = true;
				downloadGridData();
				
				}
				break;
			case 3:
				
				String name3 = "http://203.0.113.8:8080/smartcd/top/all/";
				String tmp3 = url.replace(name3, "");
				// The part of the URL after the server prefix becomes the file name, for example
				// "x.zip" gives data/x.zip.tmp.
				fileName3 = Const.APP_SDCARD_PATH + "data/" + tmp3 + ".tmp";
				mDownManager = new DownLoadManager(this, this, Const.url(url), fileName3);
				if(!isDownloading) {
					isDownloading = true;
					mLastCount = 0;
					mDownManager.checkUpdateInfo();
				}
				break;
			case 4:
				String name4 = "http://203.0.113.8:8080/smartcd/top/province/verdata/";
				String tmp4 = url.replace(name4, "");
				fileName4 = Const.APP_SDCARD_PATH + "data/" + tmp4 + ".tmp";
				mDownManager = new DownLoadManager(this, this, Const.url(url), fileName4);
				isDownloading = true;
				mLastCount = 0;
				mDownManager.checkUpdateInfo();
				
				break;
			}
		}
		
		return false;
	}
	private String fileName1;
	private int dataType = 1;
	private List<String> gridUrls = new ArrayList<String>();
	private int index = 0;
	/**
	 * Requests that came while another download ran, with their types, in arrival order.
	 */
	private List<String> waits = new ArrayList<String>();
	private List<Integer> waitTypes = new ArrayList<Integer>();
	/**
	 * Precondition: index points into gridUrls and the URL has at least two path segments after
	 * the prefix.
	 */
	public void downloadGridData() {
		String name1 = "http://203.0.113.8:8080/smartcd/top/mesh/verdata/";
		// the second path segment after the server prefix names the grid file
		String[] str1 = gridUrls.get(index).replace(name1, "").split("/");
		// For example "a/b.zip" after the prefix splits into "a" and "b.zip", giving
		// data/b.zip.tmp.
		fileName1 = Const.APP_SDCARD_PATH + "data/" + str1[1] + ".tmp";
		
		// Each grid file gets a new DownLoadManager, and the traffic baseline restarts at 0 for
		// it.
		mDownManager = new DownLoadManager(this, this, Const.url(gridUrls.get(index)), fileName1);
		mLastCount = 0;
		mDownManager.checkUpdateInfo();
	}
	
	/**
	 * Ends the download in flight and starts the first request that waited for it, if any.
	 */
	private void downloadNext() {
		isDownloading = false;
		if(!waits.isEmpty()) {
			onDownloadData(waits.remove(0), waitTypes.remove(0));
		}
	}
	
	private String fileName3;
	private String fileName4;
	@Override
	public void downLoadFileOver(int status) {
		switch(status){
		case 103:
			if ("10".equals(DeviceUtils.checkNetworkInfo(EdogService.this))) {
				// mLastCount holds the bytes already counted of this download (0 at its start), -1
				// when none is being counted. For example, a baseline of 1000 and a current count
				// of 1500 add 500 to mTrafficCount.
				if(mLastCount != -1) {
					mTrafficCount = mTrafficCount + (mDownManager.getCurrentCount() - mLastCount);
				}
				new DownTrafficDBThread(mTrafficCount).start();
				// Nothing more is counted until the next download starts.
				mLastCount = -1;
			}
			System.out.println("download finished******" + dataType);
			// A grid file is renamed from .tmp, blended into the engine with type 1, and the chain
			// either moves to the next grid URL or, after the last one, is reset and the queue is
			// released.
			if(dataType == 1) {
				File tmpfile1 = new File(fileName1);
				File file1 = new File(fileName1.replace(".tmp", ""));
				tmpfile1.renameTo(file1);
				try {
					GpsEngineManager.getInstance(this).DM_BlendTopData(file1.getAbsolutePath(), dataType);
					tmpfile1.delete();
					
				} catch (SCException e) {
					e.printStackTrace();
				}
				if(index == gridUrls.size() - 1) {
					gridUrls.clear();
					gridUrls = new ArrayList<String>();
					index = 0;
					downloadNext();
				} else if(index < gridUrls.size() - 1){
					index ++;
					
					downloadGridData();
				}
				
			} else if(dataType == 3) {
				// For example data/x.zip.tmp is renamed to data/x.zip, unzipped into the data
				// folder, and data/x.dat is what gets blended.
				File tmpfile3 = new File(fileName3);
				final File zipfile3 = new File(fileName3.replace(".tmp", ""));
				final File datfile3 = new File(fileName3.replace("zip.tmp","dat"));
				
				tmpfile3.renameTo(zipfile3);
				// Runs on the unzip thread. dataType still holds this request's type because every
				// new request waits until downloadNext. The queue is released whether or not the
				// unzip succeeded.
				UnZipFile unZipFileEdog = new UnZipFile(new ObserverUnZipFileOver() {
					
					@Override
					public void unZipFileOver(boolean isUnZipOver) {
						if(isUnZipOver) {
							try {
								GpsEngineManager.getInstance(EdogService.this).DM_BlendTopData(datfile3.getAbsolutePath(), dataType);
							} catch (SCException e) {
								e.printStackTrace();
							}
							if(zipfile3.exists()) {
								zipfile3.delete();
							}
							if(datfile3.exists()) {
								datfile3.delete();
							}
						}
						downloadNext();
					}
				}, this, zipfile3.getAbsolutePath(), Const.APP_SDCARD_PATH + "data/");
				
				// No dialog is shown from the service.
				unZipFileEdog.setShowDialog(false);
				new Thread(unZipFileEdog).start();
			} else if(dataType == 4) {
				// Handled the same way as type 3, with the file name taken from the province path
				// instead.
				File tmpfile4 = new File(fileName4);
				final File zipfile4 = new File(fileName4.replace(".tmp", ""));
				final File datfile4 = new File(fileName4.replace("zip.tmp","dat"));
				
				tmpfile4.renameTo(zipfile4);
				UnZipFile unZipFileEdog = new UnZipFile(new ObserverUnZipFileOver() {
					
					@Override
					public void unZipFileOver(boolean isUnZipOver) {
						if(isUnZipOver) {
							try {
								GpsEngineManager.getInstance(EdogService.this).DM_BlendTopData(datfile4.getAbsolutePath(), dataType);
							} catch (SCException e) {
								e.printStackTrace();
							}
							if(zipfile4.exists()) {
								zipfile4.delete();
							}
							if(datfile4.exists()) {
								datfile4.delete();
							}
							
						}
						downloadNext();
					}
				}, this, zipfile4.getAbsolutePath(), Const.APP_SDCARD_PATH + "data/");
				
				unZipFileEdog.setShowDialog(false);
				new Thread(unZipFileEdog).start();
			}
			
			break;
		case 102:
		case 104:
		case 105:
			// A download that failed is given up, and the queue goes on as after one that finished.
			if(dataType == 1 && index < gridUrls.size() - 1) {
				index ++;
				downloadGridData();
			} else {
				gridUrls.clear();
				index = 0;
				downloadNext();
			}
			break;
		case 107:
			// Adds the bytes since the last baseline and moves the baseline to the current count;
			// for example counts of 400 then 1000 from a baseline of 0 add 400 and then 600.
			if ("10".equals(DeviceUtils.checkNetworkInfo(EdogService.this))) {
				if(mLastCount != -1) {
					mTrafficCount = mTrafficCount + (mDownManager.getCurrentCount() - mLastCount);
				}
				mLastCount = mDownManager.getCurrentCount();
			}
			break;
		}
	}
	/**
	 * Receives a snapshot of the running total, so each write stores the cumulative bytes rather
	 * than one download's share.
	 */
	private class DownTrafficDBThread extends Thread {
		private long traffics;
		
		public DownTrafficDBThread(long traffics) {
			super("DownTrafficDBThread");
			this.traffics = traffics;
		}
		@Override
		public void run() {
			// One write at a time: the first stores the new row id, so later totals update that
			// row instead of writing a new one.
			synchronized (EdogService.this) {
				if(mRowID == -1) {
					mRowID = TrafficManager.writeItemTraffic(EdogService.this, TrafficManager.ITEM_TOP, traffics);
				} else {
					TrafficManager.updateItemTraffic(EdogService.this, TrafficManager.ITEM_TOP, mRowID, traffics);
				}
			}
		}
	};
	
	
	@Override
	public void onChanged(int status,float angle,float speed, double currentLon,double currentLat) {
		// Cleared before each query so that a position without guidance leaves a zero distance and
		// type.
		info.eDogDist = 0;
		info.eDogType = 0;
		// Degrees become the engine's 1/3,600,000 degree, as GpsLocationListener gives them. Speed is
		// scaled by 3.6 and truncated, so 10.0 becomes 36.
		boolean hasGuideInfo = GpsEngineManager.getInstance(this).ED_GetEdogGuideInfo((int)(currentLon * 3600000), (int)(currentLat * 3600000), (int)angle, (int)(speed * 3.6), mPlayContent, info);
		// A prompt is queued only when the engine both found guidance and supplied text.
		if(hasGuideInfo) {
			if(info.eDogDist > 2000) {
				System.out.println("info=" + info.eDogDist);
			}
			if(mPlayContent.strValue.length() > 0) {
				GpsEngineManager.getInstance(this).addPlayContent(mPlayContent.strValue, enPriority);
			}
		}
		
		if(GpsEngineManager.getInstance(this).isActivityVisible) {
			// -1 status or angle and zero speed are not broadcast.
			if(status != -1) {
				mGpsStatus = status;
				Intent intent = new Intent("com.autonavi.smartcd.BROADCAST_CHANGE_GPSSTATUS");
				intent.putExtra("gpsStatus", status);
				sendBroadcast(intent);
			}
			if(angle != -1) {
				Intent intent = new Intent("com.autonavi.smartcd.BROADCAST_CHANGE_GPSANGLE");
				intent.putExtra("angle", angle); 
				sendBroadcast(intent);
			}
			if(speed != 0) {
				Intent intent = new Intent("com.autonavi.smartcd.BROADCAST_CHANGE_GPSSPEED");
				intent.putExtra("speed", speed);
				sendBroadcast(intent);
			}
			// Without valid guidance the info is still sent with type 0, so the receiver can clear
			// what it shows.
			if(hasGuideInfo && info.eDogDist > 0 && info.eDogType != 0) {
				Intent intent = new Intent("com.autonavi.smartcd.BROADCAST_CHANGE_EDOGINFO");
				intent.putExtra("EdogShowInfo", info);
				sendBroadcast(intent);
			} else {
				info.eDogType = 0;
				Intent intent = new Intent("com.autonavi.smartcd.BROADCAST_CHANGE_EDOGINFO");
				intent.putExtra("EdogShowInfo", info);
				sendBroadcast(intent);
			}
		}
	}
	@Override
	public void onChanged(int status, GpsInfo gpsinfo) {
		float angle = gpsinfo.angle;
		float speed = gpsinfo.speed;
		int lon = gpsinfo.longitude;
		int lat = gpsinfo.latitude; 
		
		info.eDogDist = 0;
		info.eDogType = 0;
		
		boolean hasGuideInfo = GpsEngineManager.getInstance(this).ED_GetEdogGuideInfo(lon, lat, (int)angle, (int)(speed * 3.6), mPlayContent, info);
		// A trace point gets the guidance result attached only when the engine marked it for
		// collection and found guidance; otherwise the point is recorded alone.
		if(info.collectEdog && hasGuideInfo) {
			TraceEdogInfo traceEdogInfo = new TraceEdogInfo();
			traceEdogInfo.dataSource = (char)0;
			traceEdogInfo.latit = info.latit;
			traceEdogInfo.lon = info.lon;
			traceEdogInfo.limitSpeed = (char)info.eDogLimitSpeed;
			traceEdogInfo.overSpeedFlag = (char)info.vehicleSpeedFlag;
			traceEdogInfo.type = (char)info.eDogType;
			GpsEngineManager.getInstance(this).collectTracePoint(gpsinfo, traceEdogInfo);
		} else {
			GpsEngineManager.getInstance(this).collectTracePoint(gpsinfo, null);
		}
		if(hasGuideInfo) {
			if(info.eDogDist > 2000) {
				System.out.println("info=" + info.eDogDist);
			}
			if(mPlayContent.strValue.length() > 0) {
				GpsEngineManager.getInstance(this).addPlayContent(mPlayContent.strValue, enPriority);
			}
		}
		
		// One broadcast carries the info, angle, speed, status and the guidance flag under "b".
		if(GpsEngineManager.getInstance(this).isActivityVisible) {
			Intent intent = new Intent("com.autonavi.smartcd.BROADCAST_CHANGE_ALL");
			intent.putExtra("EdogShowInfo", info);
			intent.putExtra("angle", gpsinfo.angle);
			intent.putExtra("speed", gpsinfo.speed);
			intent.putExtra("gpsStatus", status);
			intent.putExtra("b", hasGuideInfo);
			sendBroadcast(intent);
		}
	}
	/**
	 * Outgoing, ringing and off-hook calls set volume 0; only the idle state restores 10.
	 */
	private class PhoneStateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context c, Intent intent) {
			if(Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
				GpsEngineManager.getInstance(EdogService.this).setVolumn(0);
			} else if(TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) {
				TelephonyManager tm = (TelephonyManager) c.getSystemService(Service.TELEPHONY_SERVICE);
				switch(tm.getCallState()) {
				case TelephonyManager.CALL_STATE_RINGING:
					GpsEngineManager.getInstance(EdogService.this).setVolumn(0);
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:
					GpsEngineManager.getInstance(EdogService.this).setVolumn(0);
					break;
				case TelephonyManager.CALL_STATE_IDLE:
					GpsEngineManager.getInstance(EdogService.this).setVolumn(10);
					break;
				}
			}
		}
	}
	/**
	 * Holds the service weakly so queued messages do not keep it alive; messages that arrive after
	 * it is gone are dropped.
	 */
	private static class EdogServiceHandler extends Handler {
		private WeakReference<EdogService> ref;
		
		public EdogServiceHandler(EdogService s) {
			ref = new WeakReference<EdogService>(s);
		}
		
		@Override
		public void handleMessage(Message msg) {
			if(ref != null) {
				EdogService s = ref.get();
				if(s != null) {
					switch (msg.what) {
					case MSG_DOWNLOAD_EDOGGRID:
						// Each download starts only when the engine reports that grid download is
						// allowed.
						if(GpsEngineManager.getInstance(s).isDownloadEdogGrid()) {
							EdogGridDownManager.getInstance().startDownloadEdogGrid(s,msg.arg1);
						}
						break;
					case MSG_DOWNLOAD_TOPOGRID:
						if(GpsEngineManager.getInstance(s).isDownloadTopGrid()) {
							TopGridDownManager.getInstance().startDownloadTopGrid(s,msg.arg1);
						}
						break;
					}
				}
			}
		}
	}
}
