/*
 * Shows speed, heading, GPS state and roadside camera alerts fed by broadcasts from a background
 * service, on two pages switched by a horizontal swipe: a dashboard with an animated speed
 * pointer, and a camera view with a compass and zoom bar. On creation it unpacks bundled data from
 * assets if its index file is absent, registers its receivers and starts the resource download; a
 * successful download calls setDownloadSuccess, which starts the service with user details taken
 * from the launching intent. The receiver posts each combined update to the handler for the info
 * text and calls changeStatus directly for status, heading and speed. A static handler holding a
 * weak reference applies keep-screen-on changes, run-state icons and the GPS prompt. Lifecycle
 * callbacks bind and unbind this activity from the GPS engine manager singleton and hold a dim
 * wake lock while resumed.
 */
package com.autonavi.smartcd.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.adsmogo.adapters.AdsMogoAdapter;
import com.adsmogo.adapters.AdsMogoCustomEventPlatformEnum;
import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.controller.listener.AdsMogoListener;
import com.adsmogo.util.AdsMogoLayoutPosition;
import com.android.ar.CameraSurfaceView;
import com.autonavi.smartcd.R;
import com.autonavi.smartcd.manager.GpsEngineManager;
import com.autonavi.smartcd.manager.ResourcesDownloadManager;
import com.autonavi.smartcd.manager.TrafficManager;
import com.autonavi.smartcd.model.EdogShowInfo;
import com.autonavi.smartcd.model.UserInfo;
import com.autonavi.smartcd.model.VehiclePosInfo;
import com.autonavi.smartcd.receiver.CloseAllReceiver;
import com.autonavi.smartcd.service.EdogService;
import com.autonavi.smartcd.utils.Const;
import com.autonavi.smartcd.utils.DeviceUtils;
import com.autonavi.smartcd.utils.LogUtils;
import com.autonavi.smartcd.utils.UIUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class EyeBroadcastActivity extends Activity
		implements
			View.OnClickListener,
			View.OnTouchListener,
			AdsMogoListener {
	/**
	 * Message codes for EyeBroadcastActivityHandler; each value selects one branch of
	 * handleMessage.
	 */
	private static final int CHANGE_INFO_TEXT = 10;
	private static final int MSG_SCREEN_ON = 20;
	private static final int MSG_SCREEN_OFF = 21;
	private static final int MSG_RUNSTATE_STATIONARY = 30;
	private static final int MSG_RUNSTATE_WALKING = 31;
	private static final int MSG_RUNSTATE_DRIVING = 32;
	private static final int MSG_RUNSTATE_DANGER = 33;
	private static final int MSG_SHOW_GPS_DIALOG = 44;
	private static final int MSG_SHOW_PLAYAROUND = 51;

	/**
	 * Fetched lazily in initDownload, where it holds the FirstIn flag.
	 */
	private SharedPreferences mSharedPreference;

	/**
	 * Created in onCreate only if null, registered for the service actions, then unregistered and
	 * set to null in onDestroy.
	 */
	private BroadcastReceiver mEdogReceiver;
	private ResourcesDownloadManager mResourcesDownloadManager;
	private ImageButton mImageButtonSetting;
	private ImageButton mImageButtonTraceList;
	private ImageView mIVSettingNew;
	private ImageView mRunstateIV;

	private TextView mInfoTVLeft;
	private TextView mInfoTVMid;
	private TextView mInfoTVRight;
	private TextView mInfoSpeedMid;
	private TextView mInfoSpeedLeft;
	private TextView mInfoSpeedRight;

	/**
	 * Resource id for the left compound drawable of the info text; 0 means no drawable.
	 */
	private int mInfoImageID;
	private TextView mGPSText;
	// 方向，-1 表示还没有
	private int mDirection = -1;
	private ImageView mPointer;
	private VehiclePosInfo mVehicleInfo;

	/**
	 * Last pointer rotation, kept so setSpeed can cancel it before starting the next one.
	 */
	private Animation mAnimation;
	private PowerManager pm;
	private PowerManager.WakeLock mWakeLock;
	/**
	 * Mirrors whether FLAG_KEEP_SCREEN_ON is set; setScreenBrightness reads it to post only on a
	 * change, and the handler updates it.
	 */
	private boolean isScreenOn;
	/**
	 * Set to null in onDestroy; initGPS checks for null before posting, while changeRunstate,
	 * setScreenBrightness and the receiver use it directly.
	 */
	private EyeBroadcastActivityHandler mHandler;
	private AlertDialog mGpsDialog;
	/**
	 * Makes exit run its body once; any later call returns at once.
	 */
	private boolean isInExiting;

	private ImageView onePage;
	private ImageView twoPage;
	/**
	 * True while the dashboard page is shown; setSpeed animates the pointer only then, and
	 * changeStatus animates the compass only when it is false.
	 */
	private boolean isOnePage = true;
	/**
	 * Start angle of the next pointer rotation; it is the last value given to setSpeed, whichever
	 * page is shown.
	 */
	private float mCurrDegrees;
	/**
	 * Start angle of the next compass rotation; it is the last heading received.
	 */
	private float mCurrDegree;
	/**
	 * Last pointer value, already multiplied by 3.6 in changeStatus, so showInfoText prints it
	 * under the km/h label.
	 */
	private float mCurrSpeed;
	private float mCurrAngle;
	private boolean isCompassVisible = false;
	/**
	 * Last applied GPS status (0 to 3); onResume rewrites the middle text only while it is 0.
	 */
	private int mGPSStatus = 0;
	private String mogoID = "YOUR_ADSMOGO_APP_ID";
	AdsMogoLayout adsMogoView;
	/**
	 * Status from the previous update, -1 before any; changeStatus uses it to decide whether a
	 * status of 2 is drawn.
	 */
	private int mLastGpsStatus = -1;

	/**
	 * Tests runState against the four Const arrays in order and acts on the first match:
	 * stationary lets the screen turn off, the other three keep it on, and each posts its icon
	 * message. A char in no array changes nothing.
	 */
	public void changeRunstate(char runState) {
		if (isContains(Const.ARRAY_STATIONARY, runState)) {
			LogUtils.e("静止状态");
			setScreenBrightness(false);
			mHandler.sendEmptyMessage(MSG_RUNSTATE_STATIONARY);
		} else if (isContains(Const.ARRAY_WALKING, runState)) {
			LogUtils.e("步行状态");
			setScreenBrightness(true);
			mHandler.sendEmptyMessage(MSG_RUNSTATE_WALKING);
		} else if (isContains(Const.ARRAY_DRIVING, runState)) {
			LogUtils.e("驾车状态");
			setScreenBrightness(true);
			mHandler.sendEmptyMessage(MSG_RUNSTATE_DRIVING);
		} else if (isContains(Const.ARRAY_DANGER, runState)) {
			LogUtils.e("危险状态");
			setScreenBrightness(true);
			mHandler.sendEmptyMessage(MSG_RUNSTATE_DANGER);
		}
	}

	/**
	 * Stops EdogService and finishes; the flag makes a second call, such as from a repeated dialog
	 * click, return at once.
	 */
	public void exit() {
		if (isInExiting) {
			return;
		} else {
			isInExiting = true;
		}

		LogUtils.e("========= EXIT ===========");
		LogUtils.e("退出EdogService");
		Intent service = new Intent(this, EdogService.class);
		stopService(service);
		// 退出Activity
		LogUtils.e("正式退出Activity");
		finish();
	}

	public int getGPSStatus() {
		return mGPSStatus;
	}

	public TextView getGPSText() {
		return mGPSText;
	}

	public TextView getInfoText() {
		return mInfoTVLeft;
	}

	/**
	 * The back button asks to confirm before exiting. The options and trace buttons get this
	 * listener only in setListener, once the GPS engine is ready.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.scd_title_backbtn :
				showExitDialog();
				break;

			case R.id.ib_eye_options :
				Intent optionsActivityintent = new Intent(EyeBroadcastActivity.this,
						OptionsActivity.class);
				startActivity(optionsActivityintent);
				break;
			case R.id.ib_eye_tracebtn :
				Intent traceListActivityintent = new Intent(EyeBroadcastActivity.this,
						TraceListActivity.class);
				startActivity(traceListActivityintent);
				break;
			default :
				break;
		}
	}

	/**
	 * Volume keys pass ADJUST_LOWER or ADJUST_RAISE to DeviceUtils.adjustMusicVolume, and Back
	 * opens the exit dialog instead of finishing. These three keys return true so the system does
	 * not handle them too; other keys go to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		switch (keyCode) {

			case KeyEvent.KEYCODE_VOLUME_DOWN :
				DeviceUtils.adjustMusicVolume(this, AudioManager.ADJUST_LOWER);
				break;
			case KeyEvent.KEYCODE_VOLUME_UP :
				DeviceUtils.adjustMusicVolume(this, AudioManager.ADJUST_RAISE);
				break;
			case KeyEvent.KEYCODE_BACK :
				showExitDialog();
				break;
			default :
				ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	/**
	 * False is ignored; each true call runs initGPS again, which posts the GPS prompt and starts
	 * the service again.
	 */
	public synchronized void setDownloadSuccess(boolean isSuccess) {
		// 当下载成功，启动GPS
		if (isSuccess) {
			initGPS();
		}
	}

	/**
	 * Null or empty arguments become empty text, and an empty resource name clears the icon. For
	 * example, ("edog1_60", "前方", "350", "米") sets the drawable looked up by that name and the
	 * three texts.
	 */
	public void setInfoText(String leftResName, String left, String mid, String right) {
		if (!TextUtils.isEmpty(leftResName)) {
			mInfoImageID = UIUtils.getResourceId(leftResName);
		} else {
			mInfoImageID = 0;
		}

		String leftText = TextUtils.isEmpty(left) ? "" : left;
		String midText = TextUtils.isEmpty(mid) ? "" : mid;
		String rightText = TextUtils.isEmpty(right) ? "" : right;
		mInfoTVLeft.setCompoundDrawablesWithIntrinsicBounds(mInfoImageID, 0, 0, 0);
		mInfoTVLeft.setText(leftText);
		mInfoTVMid.setText(midText);
		mInfoTVRight.setText(rightText);
	}

	/**
	 * Posts a message only when the requested state differs from isScreenOn, so repeated calls
	 * with the same value send nothing.
	 */
	public void setScreenBrightness(boolean isOn) {
		if (isOn && !isScreenOn) {
			mHandler.sendEmptyMessage(MSG_SCREEN_ON);
		} else if (!isOn && isScreenOn) {
			mHandler.sendEmptyMessage(MSG_SCREEN_OFF);
		}
	}

	/**
	 * The angle argument is the pointer value itself. For example, going from 0 to 60 over 1000 ms
	 * rotates the pointer around its centre; OvershootInterpolator(1) passes 60 briefly and
	 * settles back. setFillAfter keeps the pointer at 60 once the animation ends.
	 */
	public void setSpeed(float angle, long animTime) {
		mCurrSpeed = angle;
		if (isOnePage) {

			if (mAnimation != null) {
				mAnimation.cancel();
			}

			mAnimation = new RotateAnimation(mCurrDegrees, angle, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			mAnimation.setInterpolator(new OvershootInterpolator(1));
			mAnimation.setDuration(animTime);
			mAnimation.setFillAfter(true);
			mPointer.startAnimation(mAnimation);
		}
		// Updated even on page two, so the next pointer animation starts from the latest value
		// rather than a stale one.
		mCurrDegrees = angle;
	}

	/**
	 * Maps the alert type to an icon name and three texts, then calls setInfoText. Example: type 1
	 * with limit 60 and distance 300 gives icon "edog1_60" and the text "前方 300 米".
	 */
	public void showInfoText(EdogShowInfo info) {

		String icon;
		String left;
		String mid;
		String right;

		// Types 1 and 2 need a non-zero limit, otherwise the method returns and the previous text
		// stays. Types 4, 5, 28 and 29 fall back to "edog4" when the limit is not positive. Any
		// other type uses "edog" plus its number, so type 7 gives "edog7".
		switch (info.eDogType) {
			case 0 :
				// 卫星定位
				icon = null;
				left = "当前速度";
				// Type 0 shows the current speed truncated to an int, so 36.9 displays as 36.
				mid = String.valueOf((int) mCurrSpeed);
				right = "km/h";
				break;

			case 1 :
				// 定速拍
				if (info.eDogLimitSpeed != 0) {
					icon = "edog1_" + info.eDogLimitSpeed;
					left = "前方";
					mid = String.valueOf(info.eDogDist);
					right = "米";
				} else {
					return;
				}
				break;

			case 2 :
				if (info.eDogLimitSpeed != 0) {
					icon = "edog1_" + info.eDogLimitSpeed;
					left = "前方";
					mid = String.valueOf(info.eDogDist);
					right = "米";
				} else {
					return;
				}
				break;

			case 4 :
			case 5 :
			case 28 :
			case 29 :
				if (info.eDogLimitSpeed > 0) {
					icon = "edog1_" + info.eDogLimitSpeed;
					left = "前方";
					mid = String.valueOf(info.eDogDist);
					right = "米";
				} else {
					icon = "edog4";
					left = "前方";
					mid = String.valueOf(info.eDogDist);
					right = "米";
				}
				break;

			default :
				icon = "edog" + info.eDogType;
				left = "前方";
				mid = String.valueOf(info.eDogDist);
				right = "米";
				break;
		}

		setInfoText(icon, left, mid, right);
	}

	// 注册EdogService的Receiver
	private void registerBroadcastReceiver() {
		IntentFilter bFilter = new IntentFilter();
		bFilter.addAction("com.autonavi.smartcd.BROADCAST_CHANGE_EDOGINFO");
		bFilter.addAction("com.autonavi.smartcd.BROADCAST_CHANGE_GPSSTATUS");
		bFilter.addAction("com.autonavi.smartcd.BROADCAST_CHANGE_GPSANGLE");
		bFilter.addAction("com.autonavi.smartcd.BROADCAST_CHANGE_GPSSPEED");
		bFilter.addAction("com.autonavi.smartcd.BROADCAST_CHANGE_VEHICLEINFO");
		bFilter.addAction("com.autonavi.smartcd.BROADCAST_GPS_INIT_READY");
		bFilter.addAction("com.autonavi.smartcd.BROADCAST_CHANGE_SETTINGNEW");
		bFilter.addAction("com.autonavi.smartcd.BROADCAST_SHOW_AROUND_BTN");
		bFilter.addAction("com.autonavi.smartcd.BROADCAST_CHANGE_ALL");
		registerReceiver(mEdogReceiver, bFilter);
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			// Runs before super.onCreate and on the main thread, so extraction delays the first
			// screen. A missing data.zip asset, or an extraction that fails, is ignored.
			copyDataToSD(Const.APP_SDCARD_PATH + "data");
		} catch (IOException e) {

		}

		super.onCreate(savedInstanceState);
		LogUtils.getInstance(this).start();
		// Starts with the screen kept on, and isScreenOn is set to match, so the first stationary
		// state can clear the flag.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		isScreenOn = true;
		setContentView(R.layout.scd_eye_activity);
		// Created before initView and initDownload, since a finished download calls initGPS, which
		// posts to this handler.
		mHandler = new EyeBroadcastActivityHandler(this);
		initView();

		// 当Edog初始化完成，设置监听
		if (GpsEngineManager.getInstance(this).isEngineReady) {
			setListener();
		}
		// Binds here whether or not the engine is ready, while onResume and onPause bind and
		// unbind only when it is.
		GpsEngineManager.getInstance(this).setActivity(this);
		// 初始化下载
		initDownload();

		// Registered for the close-all broadcast that the neutral button of the exit dialog sends.
		mCloseReceiver = new CloseAllReceiver(this);
		IntentFilter closeFilter = new IntentFilter("com.autonavi.smartcd.BROADCAST_CLOSE_ALL_ACTIVITY");
		registerReceiver(mCloseReceiver, closeFilter);

		if (mEdogReceiver == null) {
			mEdogReceiver = new EdogInfoReceiver();
		}
		// 注册EdogService的相关Action广播
		registerBroadcastReceiver();
		// Being long-clickable makes the layout claim the down event when the detector returns
		// false, so later move and up events still arrive and onFling can fire.
		rl_ar.setOnTouchListener(this);
		rl_ar.setLongClickable(true);
		gestureDetector = new GestureDetector(this, onGestureListener);
		verticalSeekBar.setOnSeekBarChangeListener(verticalSeekBarChangeListener);

		// Ad layout placed at the bottom centre; this activity receives its callbacks through the
		// listener methods below.
		adsMogoView = new AdsMogoLayout(this, mogoID, AdsMogoLayoutPosition.CENTER_BOTTOM,0,false);
		adsMogoView.setAdsMogoListener(this);
	}

	private CloseAllReceiver mCloseReceiver;

	/**
	 * Unregisters both receivers and dismisses a showing GPS dialog. Setting mHandler to null
	 * makes initGPS skip its post; messages already queued still run through the weak reference.
	 * Finally the activity is unbound from the engine manager.
	 */
	@Override
	protected void onDestroy() {
		if (mEdogReceiver != null) {
			unregisterReceiver(mEdogReceiver);
			mEdogReceiver = null;
		}
		if (mCloseReceiver != null) {
			unregisterReceiver(mCloseReceiver);
			mCloseReceiver = null;
		}

		if (mGpsDialog != null && mGpsDialog.isShowing()) {
			mGpsDialog.dismiss();
			mGpsDialog = null;
		}

		mHandler = null;
		GpsEngineManager.getInstance(this).setActivity(null);
		super.onDestroy();
	}

	/**
	 * Releases the wake lock and drops the reference, so onResume creates and acquires a new one
	 * each time.
	 */
	@Override
	protected void onPause() {

		if (mWakeLock != null) {
			mWakeLock.release();
			mWakeLock = null;
		}

		if (GpsEngineManager.getInstance(this).isEngineReady) {
			GpsEngineManager.getInstance(this).setActivity(null);
		}

		super.onPause();
	}

	/**
	 * Before any status arrives, the middle text shows the unfixed message if location is enabled
	 * and the offline message if not. SCREEN_DIM_WAKE_LOCK keeps the screen at least dimly lit
	 * while the activity is resumed.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// 初始化界面UI状态
		if (mGPSStatus == 0) {
			boolean isGpsOk = DeviceUtils.isGpsEnable(this);
			if (isGpsOk) {
				mInfoTVMid.setText(Html.fromHtml(getResources().getString(R.string.gps_unfix)));
			} else {
				mInfoTVMid.setText(Html.fromHtml(getResources().getString(R.string.gps_offline)));
			}
		}

		// 重新绑定activity
		if (GpsEngineManager.getInstance(this).isEngineReady) {
			GpsEngineManager.getInstance(this).setActivity(this);
		}

		if (pm == null) {
			pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		}
		if (mWakeLock == null) {
			mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "导航主界面保持唤醒");
		}
		mWakeLock.acquire();
	}

	/**
	 * Tells the engine manager whether this activity is visible; onStop clears the flag.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		GpsEngineManager.getInstance(EyeBroadcastActivity.this).isActivityVisible = true;
	}

	@Override
	protected void onStop() {
		GpsEngineManager.getInstance(EyeBroadcastActivity.this).isActivityVisible = false;
		super.onStop();
	}

	/**
	 * 0 shows the offline text, 1 and 2 show the unfixed text, and both use the off icons; 3 shows
	 * the fixed text with the on icons. Each case clears the info icon and side texts first. Any
	 * other value changes nothing.
	 */
	private void changeGPSStatus(int status) {
		switch (status) {
			case 0 :
				setInfoText(null, null, null, null);
				mInfoTVMid.setText(Html.fromHtml(getResources().getString(R.string.gps_offline)));
				mGPSText.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.scd_eye_gps_statues_off, 0, 0, 0);
				gpsStatus.setImageResource(R.drawable.scd_ar_gpsoff);
				break;
			case 1 :
				setInfoText(null, null, null, null);
				mInfoTVMid.setText(Html.fromHtml(getResources().getString(R.string.gps_unfix)));
				mGPSText.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.scd_eye_gps_statues_off, 0, 0, 0);
				gpsStatus.setImageResource(R.drawable.scd_ar_gpsoff);
				break;
			case 2 :
				setInfoText(null, null, null, null);
				mInfoTVMid.setText(Html.fromHtml(getResources().getString(R.string.gps_unfix)));
				mGPSText.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.scd_eye_gps_statues_off, 0, 0, 0);
				gpsStatus.setImageResource(R.drawable.scd_ar_gpsoff);
				break;
			case 3 :
				setInfoText(null, null, null, null);
				mInfoTVMid.setText(Html.fromHtml(getResources().getString(R.string.gps_fixed)));
				mGPSText.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.scd_eye_gps_statues_on, 0, 0, 0);
				gpsStatus.setImageResource(R.drawable.scd_ar_gpson);
				break;
		}
	}

	/**
	 * A value of -1 in any argument skips that part; status, heading and speed are handled
	 * independently.
	 */
	private void changeStatus(Integer status, Float angle, Float speed) {
		// 更换状态栏GPS状态
		if (status.intValue() != -1) {

			switch (status.intValue()) {
				case 0 :
					break;
				case 1 :
					break;
				case 2 :
					break;
				case 3 :
					break;
			}

			// A status of 2 is drawn only right after a 3. For the sequence 3, 2, 2 the first 2
			// redraws and the second is skipped; any other status always redraws.
			if ((status.intValue() == 2 && mLastGpsStatus == 3)
					|| status.intValue() != 2) {
				changeGPSStatus(status);
			}
			mLastGpsStatus = status;

			mGPSStatus = status.intValue();

			// Status 1 or 3 means location is switched on, so a GPS prompt still on screen is
			// closed.
			if (mGPSStatus != 0 && mGPSStatus != 2) {
				// 用户已经开启GPS定位，此时如果GPS对话框还显示，就关闭它
				if (mGpsDialog != null && mGpsDialog.isShowing()) {
					mGpsDialog.dismiss();
				}
			}
		}
		// 更换罗盘角度
		if (angle.floatValue() != -1) {

			// Adds 337.5, divides by 45, truncates and takes the result mod 8. Angle 0 gives 7, 30
			// gives 0, and 350 gives 15 % 8 = 7. The index selects an entry of R.array.diractions.
			int direction = (int) ((angle + 22.5f * 15) / 45) % 8;
			// Looks up the strings and rewrites the text only when the sector changes.
			if (mDirection != direction) {
				String[] directText = getResources().getStringArray(R.array.diractions);
				TextView gpsText = getGPSText();
				gpsText.setText(directText[direction]);
				mDirection = direction;
			}

			mCurrAngle = angle.floatValue();
			if (!isOnePage) {
				// The compass turns only on page two, rotating for one second from the previous
				// heading to the new one.
				Animation animation = new RotateAnimation(mCurrDegree, angle, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				animation.setDuration(1000);
				animation.setFillAfter(true);
				animation.setInterpolator(new OvershootInterpolator(1));
				compass.startAnimation(animation);
			}
			mCurrDegree = angle.floatValue();
		}
		// 更换当前速度
		if (speed.floatValue() != -1) {
			// Multiplies by 3.6, the m/s to km/h factor, to match the km/h label; 10 becomes 36.
			setSpeed(speed.floatValue() * 3.6f);
		}
	}

	/**
	 * On the first run (FirstIn defaults to true), traffic data is read from the SD card on a
	 * background thread and the flag is cleared. Later runs save traffic data synchronously on the
	 * calling thread. In both cases the resource download starts afterwards.
	 */
	private void initDownload() {
		if (mSharedPreference == null) {
			mSharedPreference = PreferenceManager.getDefaultSharedPreferences(this);
		}
		if (mSharedPreference.getBoolean("FirstIn", true)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					TrafficManager.readTrafficsFromSDCard(EyeBroadcastActivity.this);

					SharedPreferences.Editor editor = mSharedPreference.edit();
					editor.putBoolean("FirstIn", false);
					// The flag is written only after the read returns, so if the thread ends early
					// the next launch reads again.
					editor.commit();
				}

			}, "ReadTrafficsThread").start();

		} else {
			TrafficManager.saveTrafficsToSDCard(this);
		}
		// 获取下载对象单例
		mResourcesDownloadManager = ResourcesDownloadManager.getInstance();
		// 开启下载资源的功能
		mResourcesDownloadManager.startDownload(this);
	}

	/**
	 * Posts the GPS prompt after 100 ms and copies six extras from the launching intent into
	 * UserInfo. A missing or empty username becomes "nouser". The service is started on each call.
	 */
	private void initGPS() {
		if (mHandler != null) {
			mHandler.sendEmptyMessageDelayed(MSG_SHOW_GPS_DIALOG, 100);
		}

		UserInfo userInfo = new UserInfo();
		Intent intent = getIntent();
		userInfo.username = intent.getStringExtra("username");
		userInfo.agentflag = intent.getStringExtra("agentflag");
		userInfo.agentType = intent.getStringExtra("agentType");
		userInfo.entCode = intent.getStringExtra("entCode");
		userInfo.entName = intent.getStringExtra("entName");
		userInfo.rolesCode = intent.getStringExtra("rolesCode");
		if (TextUtils.isEmpty(userInfo.username)) {
			userInfo.username = "nouser";
		}

		Intent service = new Intent(EyeBroadcastActivity.this, EdogService.class);
		service.putExtra("UserInfo", userInfo);
		startService(service);

	}

	/**
	 * Looks up every view the other methods use, so it must run before listeners, receivers or
	 * page switches touch them.
	 */
	private void initView() {

		mPointer = (ImageView) findViewById(R.id.iv_eye_pointer);

		ImageButton backBtn = (ImageButton) findViewById(R.id.scd_title_backbtn);
		View optionBtn = findViewById(R.id.scd_title_optionbtn);
		TextView titleTV = (TextView) findViewById(R.id.scd_trace_titletext);

		backBtn.setImageResource(R.drawable.btn_home);
		backBtn.setOnClickListener(this);
		optionBtn.setVisibility(View.GONE);
		titleTV.setText(getString(R.string.app_name));

		mInfoTVLeft = ((TextView) findViewById(R.id.tv_eye_info_text_left));
		mInfoTVMid = ((TextView) findViewById(R.id.tv_eye_info_text_mid));
		mInfoTVRight = ((TextView) findViewById(R.id.tv_eye_info_text_right));
		mGPSText = ((TextView) findViewById(R.id.tv_eye_gps_statues));

		mImageButtonSetting = ((ImageButton) findViewById(R.id.ib_eye_options));
		mImageButtonTraceList = ((ImageButton) findViewById(R.id.ib_eye_tracebtn));
		mIVSettingNew = ((ImageView) findViewById(R.id.ib_eye_options_new));
		mRunstateIV = ((ImageView) findViewById(R.id.iv_eye_runstate));
		info_box = (LinearLayout) findViewById(R.id.tv_eye_info_box);
		info_box.setBackgroundResource(R.drawable.info_bg);

		mRunstateIV.setVisibility(View.VISIBLE);
		mRunstateIV.setVisibility(View.GONE);

		cameraview = (CameraSurfaceView) findViewById(R.id.csv_ar_cameraview);

		mInfoSpeedMid = ((TextView) findViewById(R.id.tv_ar_speed));
		mInfoSpeedRight = ((TextView) findViewById(R.id.tv_ar_speed_right));
		mInfoSpeedLeft = ((TextView) findViewById(R.id.tv_ar_speed_left));

		rl_ar = (RelativeLayout) findViewById(R.id.rl_eye_image);

		compassbg = (ImageView) findViewById(R.id.iv_ar_compassbg);
		compass = (ImageView) findViewById(R.id.iv_ar_compass);
		gpsStatus = (ImageView) findViewById(R.id.iv_ar_gpsstatus);
		dashboard = (ImageView) findViewById(R.id.iv_eye_dashboard);
		mRunstateIV = (ImageView) findViewById(R.id.iv_eye_runstate);
		onePage = (ImageView) findViewById(R.id.iv_eye_onepage);
		twoPage = (ImageView) findViewById(R.id.iv_eye_twopage);
		verticalSeekBar = (VerticalSeekBar) findViewById(R.id.vs_ar_zoombar);
	}

	/**
	 * Linear scan that returns true on the first equal char; an empty array gives false.
	 */
	private boolean isContains(char[] array, char state) {
		boolean ret = false;
		for (int i = 0; i < array.length; i++) {
			if (array[i] == state) {
				ret = true;
				break;
			}
		}
		return ret;
	}

	/**
	 * Wires the options and trace buttons, which onClick handles only after this call.
	 */
	private void setListener() {
		mImageButtonSetting.setOnClickListener(this);
		mImageButtonTraceList.setOnClickListener(this);
	}

	/**
	 * Uses the default one-second animation for speed updates coming from changeStatus.
	 */
	private void setSpeed(float angle) {

		setSpeed(angle, 1000);
	}

	/**
	 * 显示退出确认对话框
	 */
	private void showExitDialog() {

		// The confirm button dismisses the dialog and calls exit, which stops the service.
		DialogInterface.OnClickListener confirmOnClickListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				exit();
			}
		};

		DialogInterface.OnClickListener cancelOnClickListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		};

		AlertDialog exitDialog = UIUtils.createAlertDialog(this, getString(R.string.exit), getString(R.string.exit_desc), getString(R.string.exit), confirmOnClickListener, getString(R.string.cancel),
				cancelOnClickListener);

		// Only broadcasts close-all; unlike confirm, it does not stop EdogService.
		DialogInterface.OnClickListener neutralListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 关闭所有界面
				Intent intent = new Intent("com.autonavi.smartcd.BROADCAST_CLOSE_ALL_ACTIVITY");
				sendBroadcast(intent);
			}
		};
		// 后台运行
		exitDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.run_in_background), neutralListener);
		exitDialog.show();
	}

	/**
	 * onReceive runs on the main thread, which registerReceiver uses when no handler is given, so
	 * changeStatus can touch views directly.
	 */
	private class EdogInfoReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.autonavi.smartcd.BROADCAST_CHANGE_ALL".equals(intent.getAction())) {
				// 更换note内容
				EdogShowInfo info = (EdogShowInfo) intent
						.getParcelableExtra("EdogShowInfo");
				// 更新当前的GPS信息用于显示
				Message msg = new Message();
				msg.what = CHANGE_INFO_TEXT;
				msg.obj = info;

				// Missing extras default to 0, not -1, so a broadcast without them resets status,
				// heading and speed to 0.
				int status = intent.getIntExtra("gpsStatus", 0);
				float angle = intent.getFloatExtra("angle", 0f);
				float speed = intent.getFloatExtra("speed", 0f);
				// With guide info, the text updates only when the distance is positive. Without
				// it, the type is forced to 0 so the text shows the current speed.
				boolean hasGuideInfo = intent.getBooleanExtra("b", false);
				if (hasGuideInfo) {
					if (info.eDogDist > 0) {
						mHandler.sendMessage(msg);
					}
				} else {
					info.eDogType = 0;
					mHandler.sendMessage(msg);
				}

				changeStatus(status, angle, speed);

			} else if ("com.autonavi.smartcd.BROADCAST_GPS_INIT_READY".equals(intent.getAction())) {
				// 当Edog引擎启动成功，为Activity设置监听
				setListener();
				GpsEngineManager.getInstance(EyeBroadcastActivity.this).setActivity(
						EyeBroadcastActivity.this);
			}
		}

	}

	/**
	 * 自定义Handler
	 */
	static class EyeBroadcastActivityHandler extends Handler {
		/**
		 * A weak reference lets messages still in the queue avoid keeping a destroyed activity
		 * alive; handleMessage returns when it has been collected.
		 */
		private WeakReference<EyeBroadcastActivity> mActivity;

		public EyeBroadcastActivityHandler(EyeBroadcastActivity activity) {
			mActivity = new WeakReference<EyeBroadcastActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (mActivity == null) {
				return;
			}
			final EyeBroadcastActivity activity = mActivity.get();
			if (activity == null) {
				return;
			}
			switch (msg.what) {
				case CHANGE_INFO_TEXT :
					EdogShowInfo info = (EdogShowInfo) msg.obj;
					activity.showInfoText(info);
					break;
				case MSG_SCREEN_ON :
					// Checks the flag again because the state may have changed between posting and
					// handling.
					if (!activity.isScreenOn) {
						LogUtils.e("常亮 =================");
						activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
						activity.isScreenOn = true;
					}
					break;
				case MSG_SCREEN_OFF :
					if (activity.isScreenOn) {
						LogUtils.e("变暗 =================");
						activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
						activity.isScreenOn = false;
					}
					break;
				case MSG_RUNSTATE_DANGER :
					activity.mRunstateIV.setImageResource(R.drawable.runstate_danger);
					break;
				case MSG_RUNSTATE_DRIVING :
					activity.mRunstateIV.setImageResource(R.drawable.runstate_driving);
					break;
				case MSG_RUNSTATE_STATIONARY :
					activity.mRunstateIV.setImageResource(R.drawable.runstate_stationary);
					break;
				case MSG_RUNSTATE_WALKING :
					activity.mRunstateIV.setImageResource(R.drawable.runstate_walking);
					break;
				// Prompts only when location is disabled. The dialog is kept in mGpsDialog so
				// changeStatus and onDestroy can dismiss it; its confirm button opens the system
				// location settings.
				case MSG_SHOW_GPS_DIALOG :
					if (!DeviceUtils.isGpsEnable(activity)) {

						DialogInterface.OnClickListener confirmOnClickListener = new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								activity.startActivity(settingsIntent);
							}
						};

						DialogInterface.OnClickListener cancelOnClickListener = new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						};

						activity.mGpsDialog = UIUtils.createAlertDialog(activity,
								activity.getString(R.string.enable_gps),
								activity.getString(R.string.gps_content),
								activity.getString(R.string.open), confirmOnClickListener,
								activity.getString(R.string.skip), cancelOnClickListener);
						activity.mGpsDialog.setCancelable(true);
						activity.mGpsDialog.show();
					}

					break;
			}
		}

	}

	private ImageView compass;
	private ImageView gpsStatus;
	private ImageView dashboard;
	private LinearLayout info_box;
	private RelativeLayout rl_ar;
	private ImageView compassbg;
	private GestureDetector gestureDetector;
	private VerticalSeekBar verticalSeekBar;

	/**
	 * Passes every touch on the image area to the gesture detector and returns its result.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return gestureDetector.onTouchEvent(event);

	}

	private GestureDetector.OnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// 获得左右移动距离,上下移动距离
			float deltaX = e2.getX() - e1.getX();
			float deltaY = e2.getY() - e1.getY();

			// 这里为左右滑动事件
			if (deltaX > 100) {// 判断左右距离
				if (isOnePage) {
					setTwoPageVisible();
				} else {
					setOnePageVisible();

				}
			} else if (deltaX < -100) {
				if (isOnePage) {
					setTwoPageVisible();
				} else {
					setOnePageVisible();

				}
			}

			return true;
		}

	};
	/**
	 * The zoom bar's maximum is reset from the camera each time a drag starts, and each progress
	 * value is passed on as the zoom level.
	 */
	private SeekBar.OnSeekBarChangeListener verticalSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			verticalSeekBar.setMax(cameraview.getMaxLevel());

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			cameraview.setZoom(progress);
		}
	};

	private CameraSurfaceView cameraview = null;

	/**
	 * Page one: an opaque white background hides the camera. The compass animation is cleared and
	 * the speed pointer and dashboard are shown.
	 */
	public void setOnePageVisible() {
		
		rl_ar.setBackgroundColor(Color.argb(255, 255, 255, 255));
		cameraview.setVisibility(View.INVISIBLE);
		info_box.setBackgroundColor(Color.argb(255, 195, 232, 255));
		mInfoTVLeft.setVisibility(View.VISIBLE);
		mInfoTVMid.setVisibility(View.VISIBLE);
		mInfoTVRight.setVisibility(View.VISIBLE);
		mInfoSpeedMid.setVisibility(View.GONE);
		mInfoSpeedRight.setVisibility(View.GONE);
		mInfoSpeedLeft.setVisibility(View.GONE);
		compassbg.setVisibility(View.GONE);
		compass.setVisibility(View.GONE);
		compass.clearAnimation();
		isCompassVisible = false;
		gpsStatus.setVisibility(View.GONE);
		dashboard.setVisibility(View.VISIBLE);
		mPointer.setVisibility(View.VISIBLE);
		mGPSText.setVisibility(View.VISIBLE);
		mRunstateIV.setVisibility(View.GONE);
		onePage.setImageResource(R.drawable.pot_on);
		twoPage.setImageResource(R.drawable.pot_off);
		verticalSeekBar.setVisibility(View.GONE);
		isOnePage = true;
	}

	/**
	 * Page two: an alpha of 120 out of 255 makes the info box translucent, and a fully transparent
	 * layout lets the camera show through. The pointer animation is cleared and the zoom bar is
	 * reset to 0.
	 */
	public void setTwoPageVisible() {
		
		info_box.setBackgroundColor(Color.argb(120, 195, 232, 255));
		mInfoTVLeft.setVisibility(View.VISIBLE);
		mInfoTVMid.setVisibility(View.VISIBLE);
		mInfoTVRight.setVisibility(View.VISIBLE);
		mInfoSpeedMid.setVisibility(View.GONE);
		mInfoSpeedRight.setVisibility(View.GONE);
		mInfoSpeedLeft.setVisibility(View.GONE);
		rl_ar.setBackgroundColor(Color.argb(0, 255, 255, 255));
		compassbg.setVisibility(View.VISIBLE);
		compass.setVisibility(View.VISIBLE);
		isCompassVisible = true;
		gpsStatus.setVisibility(View.VISIBLE);
		dashboard.setVisibility(View.GONE);
		mPointer.setVisibility(View.GONE);
		mPointer.clearAnimation();
		mGPSText.setVisibility(View.GONE);
		mRunstateIV.setVisibility(View.GONE);
		onePage.setImageResource(R.drawable.pot_off);
		twoPage.setImageResource(R.drawable.pot_on);
		verticalSeekBar.setVisibility(View.VISIBLE);
		verticalSeekBar.setProgress(0);
		isOnePage = false;
		long t1 = System.currentTimeMillis();
		cameraview.setVisibility(View.VISIBLE);
		ScaleAnimation scaleAnimation = new ScaleAnimation(0.0f, 0.0f, 1.0f, 1.0f);
		scaleAnimation.setDuration(500);
		cameraview.setAnimation(scaleAnimation);
		long t2 = System.currentTimeMillis();
	}

	/**
	 * This and the other ad callbacks below only log, except onCloseAd and
	 * getCustomEvemtPlatformAdapterClass.
	 */
	@Override
	public void onClickAd(String adName) {
			Log.d("AdsMOGO SDK","-=onClickAd=-" + adName);
	}

	/**
	 * Shows a two-button dialog; the first button turns ads off on the layout, the second only
	 * dismisses. Returns true.
	 */
	@Override
	public boolean onCloseAd() {
		Log.d("AdsMOGO SDK","-=onCloseAd=-");
		AlertDialog clickAdDialog = new AlertDialog.Builder(EyeBroadcastActivity.this).create();
		clickAdDialog.setMessage("\u951f\u89d2\u51e4\u62f7\u4e47\u5c55\u951f\u82a5\uff1f");
		clickAdDialog.setButton("\u951f\u65a4\u62f7", new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int whichButton) {
        	 	dialog.dismiss();
        	 	if(adsMogoView!=null){
        	 		adsMogoView.setADEnable(false);
        	 	}
             }
		});
		
		clickAdDialog.setButton2("\u951f\u65a4\u62f7", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		clickAdDialog.show();
		return true;
	}

	@Override
	public void onCloseMogoDialog() {
		Log.d("AdsMOGO SDK","-=onCloseMogoDialog=-");
	}

	@Override
	public void onFailedReceiveAd() {
		Log.d("AdsMOGO SDK","-=onFailedReceiveAd=-");
	}

	@Override
	public void onRealClickAd() {
		Log.d("AdsMOGO SDK","-=onRealClickAd=-");
	}

	@Override
	public void onReceiveAd(ViewGroup view, String adName) {
		Log.d("AdsMOGO SDK","-=onReceiveAd=-" + adName);
	}

	@Override
	public void onRequestAd(String adName) {
		Log.d("AdsMOGO SDK","-=onRequestAd=-" + adName);
	}

	/**
	 * Returns null for every platform value, since adapterClass is never assigned.
	 */
	@Override
	public Class getCustomEvemtPlatformAdapterClass(
			AdsMogoCustomEventPlatformEnum adsMogoCustomEventPlatformEnum) {
		Class<? extends AdsMogoAdapter> adapterClass = null;
		if (AdsMogoCustomEventPlatformEnum.AdsMogoCustomEventPlatform_1
				.equals(adsMogoCustomEventPlatformEnum)) {
		}
		return adapterClass;
	}

	@Override
	public void onInitFinish() {
		Log.d("AdsMOGO SDK","-=onInitFinish=-");
	}
	
    /**
     * 若数据文件不存在，将assets中的data.zip解压到指定目录
     */
    public void copyDataToSD(String des) throws IOException {
        // Extraction is skipped when the index file already exists, so it runs at most until that
        // file has been written.
        if(fileIsExists()) return;
        String assetsFileName="data.zip";
        // Throws IOException when the asset is missing; onCreate catches and ignores it.
        InputStream myInput = getAssets().open(assetsFileName);
        try {
            // A failure partway through leaves whatever was written so far and reaches the
            // caller. Without the index file, the next launch extracts again.
            unZipFolder(myInput, des);
        } catch (Exception e) {
            throw new IOException(e);
        } finally {
            myInput.close();
        }
    }
 
    /**
     * Checks for one index file under data/edog; any exception while checking counts as absent.
     */
    public boolean fileIsExists() {
        boolean returnvalue = false;
        try {
            String path = Const.APP_SDCARD_PATH+"data/edog/edogidx.dat";
            File file = new File(path);
            if (file.exists()) {
                returnvalue = true;
            } else {
                returnvalue = false;
            }
        } catch (Exception e) {
            returnvalue = false;
        }
        return returnvalue;
    }
 
    /**
     * 将zip输入流解压到指定目录
     */
    public static void unZipFolder(InputStream input, String outPathString) throws Exception {
        // Closing inZip in the finally block also closes the stream passed in.
        ZipInputStream inZip = new ZipInputStream(input);
        try {
            ZipEntry zipEntry;
            String szName = "";
            while ((zipEntry = inZip.getNextEntry()) != null) {
                szName = zipEntry.getName();
                // Directory entry names end with a separator, which is cut off before the folders
                // are created.
                if (zipEntry.isDirectory()) {
                    //获取部件的文件夹名
                    szName = szName.substring(0, szName.length() - 1);
                    File folder = new File(outPathString + File.separator + szName);
                    folder.mkdirs();
                } else {
                    // Parent folders are created only for directory entries, so each file's folder
                    // must come from an earlier directory entry or already exist.
                    File file = new File(outPathString + File.separator + szName);
                    file.createNewFile();
                    // 获取文件的输出流
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        int len;
                        byte[] buffer = new byte[1024];
                        // 读取（字节）字节到缓冲区
                        while ((len = inZip.read(buffer)) != -1) {
                            // 从缓冲区（0）位置写入（字节）字节
                            out.write(buffer, 0, len);
                            out.flush();
                        }
                    } finally {
                        out.close();
                    }
                }
            }
        } finally {
            inZip.close();
        }
    }

}
