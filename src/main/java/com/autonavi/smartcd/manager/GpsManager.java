/*
 * Singleton that merges Android sensor, GPS location and status, NMEA and Ixnoria motion/movement
 * callbacks into one shared GpsInfo, and pushes derived states to GpsEngineManager. initGps must
 * run first: it builds gpsInfo, registers this object as sensor listener, adds the location and
 * status listeners and, optionally, an NMEA logger, starts Ixnoria, and only then sets isInitGps.
 * Satellite events fill the satellite table. Orientation readings supply the heading while the
 * engine reports no fix. Motion and movement states are packed into a char runState and sent to
 * the engine on a background thread after a settling delay. exitGps undoes the registrations and
 * drops the singleton, so the next getInstance builds a fresh object.
 */
package com.autonavi.smartcd.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.location.OnNmeaMessageListener;
import android.os.Build;
import android.os.SystemClock;

import com.ixnoria.user.callback.ALMotionListener;
import com.ixnoria.user.callback.ALMovementListener;
import com.ixnoria.user.content.data.MotionState;
import com.ixnoria.user.content.data.MovementState;
import com.autonavi.smartcd.model.GPSTime;
import com.autonavi.smartcd.model.GpsInfo;
import com.autonavi.smartcd.model.IntValue;
import com.autonavi.smartcd.model.SCException;
import com.autonavi.smartcd.model.SensorInfo;
import com.autonavi.smartcd.ui.activity.EyeBroadcastActivity;
import com.autonavi.smartcd.utils.Const;
import com.autonavi.smartcd.utils.DeviceUtils;
import com.autonavi.smartcd.utils.LogUtils;
import com.mapabc.general.function.file.FileManager;

import java.io.File;
import java.util.Calendar;
import java.util.Iterator;

/**
 * GPS设备操作Manager类
 */
final class GpsManager implements ALMotionListener, ALMovementListener,
		SensorEventListener {
	/**
	 * Static, so NativeGpsEngine.GetGpsInfo can check it before the instance exists; set only at
	 * the end of a successful initGps, and exitGps does nothing while it is false.
	 */
	public static boolean isInitGps = false;
	/**
	 * Count of satellite-status events after which updateGpsStatus forces status 2, curStatus 1
	 * and status 'V', and caps usable satellites at 3.
	 */
	public static final int MAX_GPSSTATE = 10;
	public static final int MAX_LABEL_LINE = 7;
	public static final int ICON_WIDTH = 12;
	public static final int ICON_HEIGHT = 12;
	public static final int MAX_ICON_SIZE = 128;
	public GpsInfo gpsInfo = null;
	/**
	 * Rises by one per satellite event and stops at MAX_GPSSTATE; reset to 0 by exitGps.
	 */
	public int iGpsDataReadCount;
	/**
	 * Remembers that status 2 was already forced, so repeated events don't call setGpsStatus(2)
	 * and zero hDOP again.
	 */
	public int iCurrentGpsStatus = 0;
	/**
	 * Read once inside initGps, so it must be set before initGps to take effect.
	 */
	public boolean isSaveNMEA = false;
	/**
	 * When false, setGpsStatus only records mGpsStatus and nothing reaches the engine.
	 */
	public boolean isTransferGPSInfo = true;

	public int mGpsStatus;
	private Context mContext;
	private OnStatusChangeListener mOnStatusChangeListener;

	private SensorManager mSensorManager;
	private Sensor mOrientationSensor;
	private Sensor mGravitySensor;
	private Sensor mAcceSensor;

	public LocationManager mLocationMan = null;
	private GpsStatus gpsStatus = null;
	private GpsLocationListener mLocationListener = null;
	private GpsStatus.Listener statusListener = null;
	private GpsStatus.NmeaListener mNmeaListener;

	protected EyeBroadcastActivity mActivity;
	private MotionState motionState;
	private MovementState movementState;

	private static final String TAG = "GpsManager";
	private static GpsManager mGpsAPI;
	/**
	 * Time of the latest getIxnoriaResult call; each delayed thread compares its own copy to this
	 * to find out whether a newer change came in.
	 */
	private long mChangeIxnoriaTimestamps = 0;

	/**
	 * Built on the first NMEA sentence and reused, so one instance writes to one file.
	 */
	private String nmeaFilePath;

	/**
	 * 单例
	 * 
	 * @return
	 */
	public static GpsManager getInstance() {
		// After exitGps clears mGpsAPI, this returns a new instance with default fields, including
		// isSaveNMEA.
		if (mGpsAPI == null) {
			mGpsAPI = new GpsManager();
		}
		return mGpsAPI;
	}

	private GpsManager() {
	}


	/**
	 * 停止GPS设备
	 */
	public void exitGps() {
		if (isInitGps) {
			isInitGps = false;
			if (mOrientationSensor != null) {
				// unregisterListener(this) removes this listener from every sensor it was
				// registered with, not just orientation.
				mSensorManager.unregisterListener(this);
			}
			if (mLocationMan != null) {
				if (mLocationListener != null) {
					mLocationMan.removeUpdates(mLocationListener);
					mLocationListener = null;
				}

				if (statusListener != null) {
					mLocationMan.removeGpsStatusListener(statusListener);
					statusListener = null;
				}
				mLocationMan = null;
			}
			if (IxnoriaManager.getInstance() != null) {
				IxnoriaManager.getInstance().stopIxnoria();
			}
			gpsInfo = null;
			gpsStatus = null;
			iGpsDataReadCount = 0;
			iCurrentGpsStatus = 0;

			// Clearing the singleton here makes the next getInstance build a new object instead of
			// reusing this one.
			mGpsAPI = null;
		}

	}

	/**
	 * 启动GPS设备
	 * 
	 * @param context
	 * @param listener
	 */
	@SuppressLint("InlinedApi")
	public void initGps(Context context, OnStatusChangeListener listener) {
		this.mContext = context;
		this.mOnStatusChangeListener = listener;

		// 获取传感器控制器
		mSensorManager = (SensorManager) mContext
				.getSystemService(Context.SENSOR_SERVICE);
		// TYPE_GRAVITY exists only from API level 9.
		if (Build.VERSION.SDK_INT >=9) {
			mGravitySensor = mSensorManager
					.getDefaultSensor(Sensor.TYPE_GRAVITY);
			if (mGravitySensor != null) {
				mSensorManager.registerListener(this, mGravitySensor,
						SensorManager.SENSOR_DELAY_NORMAL);
			}
		}
		mAcceSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (mAcceSensor != null) {
			mSensorManager.registerListener(this, mAcceSensor,
					SensorManager.SENSOR_DELAY_NORMAL);
		}
		mOrientationSensor = mSensorManager
				.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		if (mOrientationSensor != null) {
			mSensorManager.registerListener(this, mOrientationSensor,
					SensorManager.SENSOR_DELAY_NORMAL);
		}

		if (gpsInfo != null) {
			gpsInfo = null;
		}
		// A fresh GpsInfo means no sensor or satellite values carry over from an earlier session.
		gpsInfo = new GpsInfo();
		mLocationMan = (LocationManager) mContext
				.getSystemService(Context.LOCATION_SERVICE);
		if (mLocationMan != null) {
			mLocationListener = new GpsLocationListener(context, this, listener);
			if (mLocationListener != null) {
				// Fetches the current GpsStatus snapshot on each event and hands both the event
				// and the snapshot to updateGpsStatus.
				statusListener = new GpsStatus.Listener() {
					@Override
					public void onGpsStatusChanged(int event) {
						if (mLocationMan != null) {
							gpsStatus = mLocationMan.getGpsStatus(null);
							updateGpsStatus(event, gpsStatus);
						}
					}
				};
				// Location updates are requested at most every 1000 ms with a minimum distance of
				// 0, so movement alone never suppresses an update.
				mLocationMan.requestLocationUpdates(LocationManager.GPS_PROVIDER,
						1000, 0, mLocationListener);
				mLocationMan.addGpsStatusListener(statusListener);
				/** Nmea数据监听 */
				mNmeaListener = new GpsStatus.NmeaListener() {

					@Override
					public void onNmeaReceived(long timestamp, String nmea) {
						if (nmeaFilePath == null) {
							Calendar calendar = Calendar.getInstance();
							calendar.setTimeInMillis(System.currentTimeMillis());
							// Calendar months are zero-based, hence the +1; fields are not
							// zero-padded, so five past nine is written as 9-5.
							nmeaFilePath = new StringBuilder(String.valueOf(Const.APP_SDCARD_PATH))
									.append("/data/nmea/")
									.append(calendar.get(Calendar.YEAR))
									.append("-")
									.append(calendar.get(Calendar.MONTH) + 1)
									.append("-")
									.append(calendar.get(Calendar.DAY_OF_MONTH))
									.append("-")
									.append(calendar.get(Calendar.HOUR_OF_DAY))
									.append("-")
									.append(calendar.get(Calendar.MINUTE))
									.append("-")
									.append(calendar.get(Calendar.SECOND))
									.append(".nmea").toString();
							File file = new File(nmeaFilePath);
							if (!file.exists()) {
								// Creates the nmea folder once so later appends can open the file.
								file.getParentFile().mkdirs();
							}
						}

						try {
							// Append mode true adds each sentence to the end of the file; a failed
							// write is printed and the sentence is lost.
							FileManager.writeFileData(nmeaFilePath, nmea, true);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				};

				if (isSaveNMEA) {
					// Current Android no longer calls a GpsStatus.NmeaListener: the sentences come
					// through an OnNmeaMessageListener.
					mLocationMan.addNmeaListener(new OnNmeaMessageListener() {
						@Override
						public void onNmeaMessage(String message, long timestamp) {
							// The two listener interfaces take timestamp and message in opposite
							// order, so the arguments are swapped here.
							mNmeaListener.onNmeaReceived(timestamp, message);
						}
					});
				}
				// This object is passed as both the motion and the movement listener.
				IxnoriaManager.initIxnoria(context, this, this).startIxnoria();

				isInitGps = true;
			}
		}
	}


	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	/**
	 * 检测运动状态
	 * 
	 * @param oldState
	 * @param newState
	 */
	public void onMotionStateChanged(MotionState oldState, MotionState newState) {
		LogUtils.w("MotionState = " + newState);
		motionState = newState;
		changeRunState();
	}

	/**
	 * 检测移动状态
	 * 
	 * @param oldState
	 * @param newState
	 */
	public void onMovementChanged(MovementState oldState, MovementState newState) {
		LogUtils.w("####MovementState = " + newState);
		movementState = newState;
		changeRunState();
	}

	/**
	 * 传感器回调
	 * 
	 * @param event
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		// Events that arrive before initGps or after exitGps are ignored because gpsInfo is null
		// then.
		if (gpsInfo != null) {
			float values[] = event.values;
			SensorInfo sensorInfo = gpsInfo.sensorInfo;

			switch (event.sensor.getType()) {
			case Sensor.TYPE_ACCELEROMETER:// 加速度传感器
				sensorInfo.accelerationX = values[SensorManager.DATA_X];
				sensorInfo.accelerationY = values[SensorManager.DATA_Y];
				sensorInfo.accelerationZ = values[SensorManager.DATA_Z];
				break;
			case Sensor.TYPE_GRAVITY:// 重力传感器
				sensorInfo.gravityX = values[SensorManager.DATA_X];
				sensorInfo.gravityY = values[SensorManager.DATA_Y];
				sensorInfo.gravityZ = values[SensorManager.DATA_Z];
				break;
			case Sensor.TYPE_ORIENTATION:// 方向传感器
				sensorInfo.directionX = values[SensorManager.DATA_X];
				sensorInfo.directionY = values[SensorManager.DATA_Y];
				sensorInfo.directionZ = values[SensorManager.DATA_Z];

					float sensorAngle = event.values[SensorManager.DATA_X];// 当前方向角度
					// Status 3 is what updateGpsStatus sets on first fix; until the engine reports
					// it, the sensor azimuth stands in as the heading.
					if (GpsEngineManager.getInstance(mContext).getGPSStatus() != 3) {
						gpsInfo.angle = sensorAngle;

						setGpsAngle(sensorAngle);

						long curTime = System.currentTimeMillis();
						// Throttles the forced status to once per second; lastTime starts at 0, so
						// the first reading always passes.
						if (curTime - lastTime > 1000) {
							if (iCurrentGpsStatus != 3) {
								iCurrentGpsStatus = 2;
								setGpsStatus(2);
								gpsInfo.hDOP = 0;
							}
							lastTime = curTime;
						}
					}
				break;
			default:
				break;
			}
		}
	}

	private long lastTime = 0;

	/**
	 * 设置GPS状态，并同步到引擎
	 * 
	 * @param status
	 */
	public void setGpsStatus(int status) {
		this.mGpsStatus = status;
		if (isTransferGPSInfo) {
			GpsEngineManager.getInstance(mContext).setGPSStatus(status);
			if (mOnStatusChangeListener != null) {
				IntValue gpsState = new IntValue(0);
				GpsEngineManager.getInstance(mContext).GPSGetGpsState(gpsState);// 同步GpsState信息
				GpsInfo info = new GpsInfo();
				GpsEngineManager.getInstance(mContext).GPSGetGpsInfo(info);// 同步GpsInfo信息
			}
		}
	}

	/**
	 * 设置GPS方向角度转发
	 * 
	 * @param angle
	 */
	protected void setGpsAngle(final float angle) {
		// The angle travels through the Float overload of onChanged with null state and speed.
		if (mOnStatusChangeListener != null) {
			mOnStatusChangeListener.onChanged(null, angle, null);
		}
	}

	/**
	 * 当Alohar改变时改变RunState,并通知Activity
	 */
	private void changeRunState() {
		// Requires gpsInfo, so initGps must have run before any Ixnoria callback arrives.
		gpsInfo.runState = getIxnoriaResult();
		// The cast logs the packed number, not the character.
		LogUtils.e("RunState = " + (int) gpsInfo.runState);
		if (mActivity != null) {
			mActivity.changeRunstate(gpsInfo.runState);
		}
	}

	/**
	 * 将Alohar的状态合在一起
	 * 
	 * @return
	 */
	private char getIxnoriaResult() {
		final long timestamps = System.currentTimeMillis();
		mChangeIxnoriaTimestamps = timestamps;
		final int motion = motionState != null ? motionState.ordinal()
				: MotionState.NODATA.ordinal();
		final int movement = movementState != null ? movementState.ordinal()
				: MovementState.UNKNOWN.ordinal();
		// Motion goes in the upper bits and movement in the low four. For example, motion ordinal
		// 2 and movement ordinal 3 give 0x23, which is 35.
		final int result = (motion << 4) | movement;
		// A new thread per change; only the last one in a burst passes the timestamp check.
		new Thread(new Runnable() {

			@Override
			public void run() {
				/** 判断是否为静止状态 */
				if (DeviceUtils.isContains(Const.ARRAY_STATIONARY,
						(char) result)) {
					// Stationary codes wait 8 s before reaching the engine, all others 2 s.
					SystemClock.sleep(8000);
				} else {
					SystemClock.sleep(2000);
				}
				 /**判断在等待的时间内状态有没有被再次改变 */
				 if (timestamps == mChangeIxnoriaTimestamps) {
				 /** 判断Alohar状态没有改变并且和gpsInfo中的runState值一样 */
				 if (gpsInfo != null && result ==
				 gpsInfo.runState) {
						// Debounces rapid flips: the engine is told only if no newer change
						// arrived during the sleep and gpsInfo still holds this result.
						try {
							LogUtils.e("修改JNI-Alohar状态：" + result);
							GpsEngineManager.getInstance(mContext)
									.setIxnoriaStatus(motion, movement);
				 } catch (SCException e) {
							e.printStackTrace();
				 }
				 }
				 }
			}
		}, "ChangeIxnoriaStatusThread").start();
		// Returned at once so runState updates immediately, while the engine update stays
		// deferred.
		return (char) result;
	}

	/**
	 * 根据Event获取GPS状态
	 * 
	 * @param event
	 * @param gpsStatus
	 */
	private void updateGpsStatus(int event, GpsStatus gpsStatus) {
		if (gpsStatus != null) {
			switch (event) {
			case GpsStatus.GPS_EVENT_STARTED:
				// Event mapping: started gives 1, first fix gives 3, stopped gives 0.
				setGpsStatus(1);
				break;
			case GpsStatus.GPS_EVENT_FIRST_FIX:
				setGpsStatus(3);
				break;
			case GpsStatus.GPS_EVENT_STOPPED:
				setGpsStatus(0);
				break;
			case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
				if (gpsInfo != null) {

					if (iGpsDataReadCount < MAX_GPSSTATE)
						iGpsDataReadCount++;
					// Applies on every event once the counter saturates, whatever the current fix
					// state, unless status 2 was already forced.
					if (iGpsDataReadCount == MAX_GPSSTATE) {
						if (iCurrentGpsStatus != 2) {
							iCurrentGpsStatus = 2;
							setGpsStatus(2);
							gpsInfo.hDOP = 0;
						}
						gpsInfo.curStatus = 1;
						gpsInfo.status = 'V';
					}
					Iterable<GpsSatellite> satellites = gpsStatus.getSatellites();
					if (satellites != null) {
						Iterator<GpsSatellite> iterator = satellites.iterator();
						// Counts are rebuilt from scratch on each satellite event.
						gpsInfo.viewSatNum = 0;
						gpsInfo.useableSatNum = 0;
						while (iterator.hasNext()) {
							GpsSatellite gpsSat = iterator.next();
							// Slots are indexed by useableSatNum, so a zero-SNR satellite is
							// overwritten by the next one. For SNRs 30, 0, 25, slot 0 holds 30 and
							// slot 1 ends with 25; viewSatNum is 3 and useableSatNum is 2.
							gpsInfo.satInfo[(int) gpsInfo.useableSatNum].angle = (short) gpsSat
									.getAzimuth();
							gpsInfo.satInfo[(int) gpsInfo.useableSatNum].snr = (short) gpsSat
									.getSnr();
							gpsInfo.satInfo[(int) gpsInfo.useableSatNum].upAngle = (short) gpsSat
									.getElevation();
							gpsInfo.satInfo[(int) gpsInfo.useableSatNum].satNo = (short) gpsSat
									.getPrn();
							gpsInfo.viewSatNum++;
							if (gpsInfo.satInfo[(int) gpsInfo.useableSatNum].snr > 0)
								gpsInfo.useableSatNum++;
							// At most 12 satellites are read per event.
							if (gpsInfo.viewSatNum == 12)
								break;
						}

						if (iGpsDataReadCount == MAX_GPSSTATE
								&& gpsInfo.useableSatNum > 3)
							gpsInfo.useableSatNum = 3;
						// Checks the engine's status rather than mGpsStatus.
						if (GpsEngineManager.getInstance(mContext).getGPSStatus() != 3)
							gpsInfo.time = new GPSTime(); // 时间置0
					}
				}
				break;
			}
		}
	}
}
