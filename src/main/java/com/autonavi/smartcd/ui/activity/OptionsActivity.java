/*
 * Hosts the settings screen, where each tappable row opens an AlertDialog. Opening a dialog loads
 * the stored choice into a pending field, the dialog's listeners rewrite that field as the user
 * changes it, and the confirm button writes it to the default SharedPreferences and applies it to
 * GpsEngineManager or TRManager. The activity also starts the whole-country edog and topology
 * download services and tracks them with two flags. The broadcasts that end each download clear
 * its flag and refresh the edog button, and a close-all broadcast finishes the screen. Further
 * dialogs cover offline city maps, topology data by province and traffic statistics.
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
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.autonavi.smartcd.R;
import com.autonavi.smartcd.manager.GpsEngineManager;
import com.autonavi.smartcd.manager.TRManager;
import com.autonavi.smartcd.manager.TrafficManager;
import com.autonavi.smartcd.model.SCException;
import com.autonavi.smartcd.service.EdogWholeService;
import com.autonavi.smartcd.service.TopWholeService;
import com.autonavi.smartcd.ui.adapter.CityListAdapter;
import com.autonavi.smartcd.ui.adapter.ProvinceListAdapter;
import com.autonavi.smartcd.utils.DeviceUtils;
import com.autonavi.smartcd.utils.LogUtils;
import com.autonavi.smartcd.utils.UIUtils;

/**
 * 程序选项卡
 * 
 */
public class OptionsActivity extends Activity implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener,
		OfflineMapManager.OfflineMapDownloadListener,
		android.widget.CompoundButton.OnCheckedChangeListener {

	private ImageButton mBackbtnIB = null;
	/**
	 * Pending values for the option dialogs, each loaded from preferences when its dialog opens
	 * and changed by the radio, checkbox and seek bar listeners. currMode, currRole, currNetwork
	 * and currTopGrid double as child indexes in their RadioGroups. They are saved only when the
	 * user confirms, or all at once by changeToDefault.
	 */
	private int currMode, currRole, currNetwork, currMount, currEdogGrid, currTopGrid;
	private boolean isRecordTrace;
	private boolean isPlayTraffic;
	private SharedPreferences mSharedPreference;
	/**
	 * Selector values passed to showOptionsDialog and captured by its confirm listener to pick
	 * which preference keys to write. TARGET_DOWN_EDOGGRID has no layout case in
	 * showOptionsDialog, so asking for it only logs an error and returns.
	 */
	private static final int TARGET_PLAY_MODE = 0;
	private static final int TARGET_PLAY_ROLE = 1;
	private static final int TARGET_UPLOAD_NETSTATUS = 2;
	private static final int TARGET_TRACE_MOUNT = 3;
	private static final int TARGET_PLAY_TRAFFIC = 4;
	private static final int TARGET_DOWN_EDOGGRID = 10;
	private static final int TARGET_DOWN_TOPGRID = 11;

	/**
	 * initView must run before the receiver is registered, because the receiver calls
	 * setEdogDownBtnEnabled, which dereferences mDownloadEdogBTN set in initView.
	 */
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scd_options_activity);
		mSharedPreference = PreferenceManager
				.getDefaultSharedPreferences(OptionsActivity.this);

		initView();
		mReceiver = new DownloadDoneReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.autonavi.smartcd.BROADCAST_DOWNLOAD_EDOG_WHOLE_DONE");
		filter.addAction("com.autonavi.smartcd.BROADCAST_DOWNLOAD_EDOG_WHOLE_ERROR");
		filter.addAction("com.autonavi.smartcd.BROADCAST_DOWNLOAD_TOP_WHOLE_DONE");
		filter.addAction("com.autonavi.smartcd.BROADCAST_DOWNLOAD_TOP_WHOLE_ERROR");
		filter.addAction("com.autonavi.smartcd.BROADCAST_DOWNLOAD_EDOG_WHOLE_CANCEL");
		filter.addAction("com.autonavi.smartcd.BROADCAST_DOWNLOAD_TOP_WHOLE_CANCEL");
		filter.addAction("com.autonavi.smartcd.BROADCAST_CLOSE_ALL_ACTIVITY");
		registerReceiver(mReceiver, filter);
	}
	
	/**
	 * Registered in onCreate and unregistered and nulled in onDestroy.
	 */
	private DownloadDoneReceiver mReceiver;
	/**
	 * Shared between onClick, which sets a flag when it starts a download service, and
	 * DownloadDoneReceiver, which clears it. The flags are not persisted, so a new instance of
	 * this activity starts with both false even if a service is still running.
	 */
	private boolean isEdogDownloading, isTopDownloading;
	/**
	 * Treats DONE, ERROR and CANCEL alike for each download kind, clearing that kind's flag. Every
	 * branch except close-all then refreshes the single edog button, because that button's label
	 * depends on both flags.
	 */
	private class DownloadDoneReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if (null == intent) {
				return;
			}
			// Top-data broadcasts also call setEdogDownBtnEnabled, so the edog button stops
			// showing the "other download running" label once the top download ends.
			if ("com.autonavi.smartcd.BROADCAST_DOWNLOAD_EDOG_WHOLE_ERROR".equals(intent.getAction())) {
				isEdogDownloading = false;
				setEdogDownBtnEnabled();
			} else if ("com.autonavi.smartcd.BROADCAST_DOWNLOAD_EDOG_WHOLE_DONE".equals(intent.getAction())) {
				isEdogDownloading = false;
				setEdogDownBtnEnabled();
			} else if ("com.autonavi.smartcd.BROADCAST_DOWNLOAD_TOP_WHOLE_ERROR".equals(intent.getAction())) {
				isTopDownloading = false;
				setEdogDownBtnEnabled();
			} else if ("com.autonavi.smartcd.BROADCAST_DOWNLOAD_TOP_WHOLE_DONE".equals(intent.getAction())) {
				isTopDownloading = false;
				setEdogDownBtnEnabled();
			} else if ("com.autonavi.smartcd.BROADCAST_CLOSE_ALL_ACTIVITY".equals(intent.getAction())) {
				finish();
			} else if ("com.autonavi.smartcd.BROADCAST_DOWNLOAD_EDOG_WHOLE_CANCEL".equals(intent.getAction())) {
				isEdogDownloading = false;
				setEdogDownBtnEnabled();
			} else if ("com.autonavi.smartcd.BROADCAST_DOWNLOAD_TOP_WHOLE_CANCEL".equals(intent.getAction())) {
				isTopDownloading = false;
				setEdogDownBtnEnabled();
			}
		}
	}
	/**
	 * Unregisters both receivers before super.onDestroy. mTopProvinceReceiver stays null unless
	 * showTopProvinceDialog has been opened at least once, hence the null checks.
	 */
	@Override
	protected final void onDestroy() {
		if (null != mReceiver) {
			OptionsActivity.this.unregisterReceiver(mReceiver);
			mReceiver = null;
		}
		if (null != mTopProvinceReceiver) {
			OptionsActivity.this.unregisterReceiver(mTopProvinceReceiver);
			mTopProvinceReceiver = null;
		}
		super.onDestroy();
	}

	/**
	 * Resets every option to its default, applies it to the engine and saves it in one commit. The
	 * defaults (mode 2, role 0, network 0, mount 20, grid 0) match the fallbacks used by the
	 * getInt calls in showOptionsDialog, so a reopened dialog shows the same values.
	 */
	private void changeToDefault() {
		currMode = 2;
		GpsEngineManager.getInstance(this).setPlayMode(currMode);
		isPlayTraffic = true;
		GpsEngineManager.getInstance(OptionsActivity.this).isPlayAround = false;
		TRManager.getInstance(OptionsActivity.this).startPlayTraffic();
		currRole = 0;
		GpsEngineManager.getInstance(this).TTS_SetPlayRole(currRole);
		currNetwork = 0;
		currMount = 20;
		currEdogGrid = 0;
		// The stored index is inverted into a boolean: index 0 passes true, index 1 passes false.
		// The top-grid line below and the confirm listener follow the same rule.
		GpsEngineManager.getInstance(this).setDownloadEdogGrid(currEdogGrid == 0);
		currTopGrid = 0;
		GpsEngineManager.getInstance(this).setDownloadTopGrid(currTopGrid == 0);
		// 保存选项
		SharedPreferences.Editor editor = mSharedPreference.edit();
		editor.putInt("PlayMode", currMode);
		editor.putBoolean("PlayTraffic", isPlayTraffic);
		editor.putBoolean("PlayAround", GpsEngineManager.getInstance(this).isPlayAround);
		// RecordTrace is written only if startCollection does not throw. On an SCException the
		// previously stored RecordTrace survives while the other defaults are still committed.
		try {
			GpsEngineManager.getInstance(OptionsActivity.this).startCollection();
			isRecordTrace = true;
			editor.putBoolean("RecordTrace", isRecordTrace);
		} catch (SCException e) {
			e.printStackTrace();
		}
		editor.putInt("PlayRole", currRole);
		editor.putInt("UploadNetStatus", currNetwork);
		editor.putInt("TraceMount", currMount);
		editor.putInt("edogGridDown", currEdogGrid);
		editor.putInt("topGridDown", currTopGrid);
		// commit writes synchronously before the toast, so a dialog opened right after reads the
		// defaults.
		editor.commit();
		UIUtils.showToastShort(OptionsActivity.this, "已恢复默认设置");
	}

	private TextView mTitleBarTV;
	private Button mDownloadEdogBTN;
	private TextView mTraceMountTV = null;
	private OfflineMapManager mOfflineManager;
	private Button mOfflineBtn;

	/**
	 * 初始化
	 */
	private void initView() {
		// Looks up the title bar, user name, version and the two download buttons. Only
		// mDownloadEdogBTN and mOfflineBtn are kept for later updates. The rows that call
		// showOptionsDialog get no listener here.
		mTitleBarTV = (TextView) findViewById(R.id.scd_trace_titletext);
		mBackbtnIB = (ImageButton) findViewById(R.id.scd_title_backbtn);
		Button mOptionbtnIB = (Button) findViewById(R.id.scd_title_optionbtn);
		mTitleBarTV.setText(R.string.title_options);
		mOptionbtnIB.setText(R.string.defult);
		mOptionbtnIB.setOnClickListener(this);
		mBackbtnIB.setOnClickListener(this);

		TextView mUsernameTV = (TextView) findViewById(R.id.scd_options_username);
		// getUserInfo() is dereferenced directly, so it must not return null. A null username
		// field falls back to the placeholder text.
		String username = GpsEngineManager.getInstance(this).getUserInfo().username;
		if (null != username) {
			mUsernameTV.setText(username);
		} else {
			mUsernameTV.setText("- 未知用户 -");
		}

		TextView versionTV = (TextView) findViewById(R.id.scd_options_version);
		versionTV.setText(DeviceUtils.getVersionName(this));
		LinearLayout appInfoLL = (LinearLayout) findViewById(R.id.scd_options_appinfo_box);
		appInfoLL.setVisibility(View.VISIBLE);
		mDownloadEdogBTN = (Button) findViewById(R.id.scd_options_download_edog);
		mOfflineBtn = (Button) findViewById(R.id.scd_options_offline_map);
	}

	/**
	 * Set while a click is being dispatched. It is cleared at the end of the same onClick call, so
	 * it only covers re-entry during that call.
	 */
	private boolean isClicking = false;

	/**
	 * 按钮设置效果
	 * @param v
	 */
	public final void onClick(final View v) {
		// Routes each row id to its dialog or action. Unknown ids fall through to default and do
		// nothing.
		if (!isClicking) {
			isClicking = true;
			int viewId = v.getId();
			switch (viewId) {
			case R.id.scd_title_backbtn: // 返回
				finish();
				break;
			case R.id.scd_options_play_mode:
				showOptionsDialog(TARGET_PLAY_MODE);
				break;
			case R.id.scd_options_play_role:
				showOptionsDialog(TARGET_PLAY_ROLE);
				break;
			case R.id.scd_options_play_traffic:
				showOptionsDialog(TARGET_PLAY_TRAFFIC);
				break;
			case R.id.scd_options_upload_netstatus:
				showOptionsDialog(TARGET_UPLOAD_NETSTATUS);
				break;
			case R.id.scd_options_trace_mount:
				showOptionsDialog(TARGET_TRACE_MOUNT);
				break;
			case R.id.scd_options_traffics:
				showTrafficsDialog();
				break;
			case R.id.scd_options_down_topgrid:
				showOptionsDialog(TARGET_DOWN_TOPGRID);
				break;
			case R.id.scd_title_optionbtn:
				// 恢复默认设置
				changeToDefault();

				break;
			case R.id.scd_options_background:
				runOnBackground();
				break;
			case R.id.scd_options_download_edog:
				// 下载电子眼全国数据包，结束时 DownloadDoneReceiver 复位
				if (!isEdogDownloading) {
					isEdogDownloading = true;
					startService(new Intent(this, EdogWholeService.class));
					setEdogDownBtnEnabled();
				}
				break;
			case R.id.scd_options_download_top:
				// 下载拓扑全国数据包，结束时 DownloadDoneReceiver 复位
				if (!isTopDownloading) {
					isTopDownloading = true;
					startService(new Intent(this, TopWholeService.class));
					setEdogDownBtnEnabled();
				}
				break;
			case R.id.scd_options_offline_map:
				showOfflineMapDialog();
				break;
			case R.id.scd_options_top_province:
				showTopProvinceDialog();
				break;
			default:
				break;
			}
		}
		isClicking = false;
	}

	/**
	 * 通知关闭所有界面，转入后台运行
	 */
	private void runOnBackground() {
		// Ordinary broadcast to every registered receiver. DownloadDoneReceiver in this activity
		// reacts by calling finish().
		Intent intent = new Intent("com.autonavi.smartcd.BROADCAST_CLOSE_ALL_ACTIVITY");
		sendBroadcast(intent);
	}

	/**
	 * Lists offline cities through CityListAdapter. The OfflineMapManager is created on first use
	 * and kept in a field, and this activity is its listener, so progress arrives at onDownload
	 * even after the dialog closes.
	 */
	private void showOfflineMapDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(OptionsActivity.this);
		builder.setTitle(R.string.option_download_offline_map);

		View view = View.inflate(OptionsActivity.this,
				R.layout.scd_options_layout_offlinemap_download, null);
		ListView listview = (ListView) view.findViewById(R.id.option_offline_citylist);
		if (mOfflineManager == null) {
			mOfflineManager = new OfflineMapManager(OptionsActivity.this, this);
		}
		CityListAdapter adapter = new CityListAdapter(this, mOfflineManager);
		listview.setAdapter(adapter);
		
		builder.setView(view);

		DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		};

		builder.setNegativeButton(R.string.cancel, cancelListener);

		builder.setCancelable(true);
		builder.create().show();

		
	}

	/**
	 * 省级拓扑数据列表，每下载完一个省（BROADCAST_FINISH_TOPPROVINCE）就刷新列表，可再下载其他省
	 */
	private void showTopProvinceDialog() {
		// The adapter is final so the receiver below can clear its isClicked flag and redraw the
		// list after each province finishes. The user can then pick another province.
		final ProvinceListAdapter adapter = new ProvinceListAdapter(this);
		ListView listview = new ListView(this);
		listview.setAdapter(adapter);
		// Each opening replaces the receiver, unregistering the previous one so no two are
		// registered at once. The new receiver stays registered after the dialog closes, until the
		// next opening or onDestroy.
		if (mTopProvinceReceiver != null) {
			unregisterReceiver(mTopProvinceReceiver);
		}
		mTopProvinceReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				adapter.isClicked = false;
				adapter.notifyDataSetChanged();
			}
		};
		registerReceiver(mTopProvinceReceiver, new IntentFilter("com.autonavi.smartcd.BROADCAST_FINISH_TOPPROVINCE"));

		AlertDialog.Builder builder = new AlertDialog.Builder(OptionsActivity.this);
		builder.setTitle(R.string.download_top_province);
		builder.setView(listview);
		builder.setNegativeButton(R.string.cancel, null);
		builder.setCancelable(true);
		builder.create().show();
	}

	/**
	 * Button state priority: edog download running, then version 4, then a top download running,
	 * then version 3 (update); any other version with nothing running shows the normal label.
	 */
	public int setEdogDownBtnEnabled() {
		int dbVer = -1;
		if (isEdogDownloading) {
			mDownloadEdogBTN.setTextColor(getResources().getColor(R.color.et_disable));
			mDownloadEdogBTN.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			mDownloadEdogBTN.setText(R.string.download_edog_progress);
		} else {
			dbVer = GpsEngineManager.getInstance(this).getEdogVersionInfo();
			if (dbVer == 4) { // already
				mDownloadEdogBTN.setTextColor(getResources().getColor(R.color.et_disable));
				mDownloadEdogBTN.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				mDownloadEdogBTN.setText(R.string.download_edog_whole_finished);
			} else if (isTopDownloading) {
				mDownloadEdogBTN.setTextColor(getResources().getColor(R.color.et_disable));
				mDownloadEdogBTN.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				mDownloadEdogBTN.setText(R.string.download_other_downloading);
			} else {
				mDownloadEdogBTN.setTextColor(getResources().getColor(R.color.light_black));
				mDownloadEdogBTN.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.list_arrow_dot, 0);
				mDownloadEdogBTN.setText(dbVer == 3 ? R.string.download_edog_whole_update : R.string.download_edog_whole);
			}
		}
		return dbVer;
	}
	
	/**
	 * Builds one of the option dialogs. The chosen case inflates the layout, attaches this
	 * activity as listener and preselects the stored value. The shared builder then adds cancel
	 * and confirm buttons, and confirm persists the pending field and applies it.
	 */
	private void showOptionsDialog(final int target) {
		int titleRes = 0;
		View dialogContent = null; // 获取popup_layout布局
		switch (target) {
		case TARGET_PLAY_MODE:
			titleRes = R.string.option_play_mode;
			dialogContent = View
					.inflate(OptionsActivity.this,
							R.layout.scd_options_popup_playmode, null);
			final RadioGroup playModeRadioGroup = (RadioGroup) dialogContent
					.findViewById(R.id.scd_options_pop_playmode_group);
			playModeRadioGroup.setOnCheckedChangeListener(this);
			// The stored int is used directly as a child index, so the RadioButtons must be
			// ordered to match the ids mapped in onCheckedChanged. Example: the default 2 checks
			// the third child, which maps back to currMode = 2 through group_b. Checking it fires
			// onCheckedChanged, which writes the same value again.
			currMode = mSharedPreference.getInt("PlayMode", 2);
			((RadioButton) playModeRadioGroup.getChildAt(currMode))
					.setChecked(true);

			CheckBox traceCB = (CheckBox) dialogContent
					.findViewById(R.id.scd_options_pop_playmode_cb_recordtrace);
			traceCB.setVisibility(View.VISIBLE);
			traceCB.setOnCheckedChangeListener(this);
			// The checkbox's change listener updates both its label and isRecordTrace, so the
			// value read here and the label stay in step.
			isRecordTrace = mSharedPreference.getBoolean("RecordTrace", true);
			traceCB.setChecked(isRecordTrace);
			break;

		case TARGET_TRACE_MOUNT:
			titleRes = R.string.option_trace_mount;
			dialogContent = View.inflate(OptionsActivity.this,
					R.layout.scd_options_popup_tracemount, null);
			final SeekBar traceMountSeekBar = (SeekBar) dialogContent
					.findViewById(R.id.scd_options_tracemount_seek);

			traceMountSeekBar.setOnSeekBarChangeListener(this);
			mTraceMountTV = (TextView) dialogContent
					.findViewById(R.id.scd_options_tracemount_text);

			// setProgress here moves the bar to the stored value (default 20) without changing
			// currMount, which was just read. The label is set directly because
			// onStopTrackingTouch runs only after a user drag.
			currMount = mSharedPreference.getInt("TraceMount", 20);
			traceMountSeekBar.setProgress(currMount);
			mTraceMountTV.setText(String.format(
					getString(R.string.option_trace_mount_current, currMount)));

			break;

		case TARGET_PLAY_ROLE:
			titleRes = R.string.option_play_role;
			dialogContent = View.inflate(OptionsActivity.this,
					R.layout.scd_options_popup_playrole, null);
			final RadioGroup playRoleRadioGroup = (RadioGroup) dialogContent
					.findViewById(R.id.scd_options_pop_playrole_group);
			playRoleRadioGroup.setOnCheckedChangeListener(this);
			currRole = mSharedPreference.getInt("PlayRole", 0);
			((RadioButton) playRoleRadioGroup.getChildAt(currRole))
					.setChecked(true);

			break;
		case TARGET_UPLOAD_NETSTATUS:
			titleRes = R.string.option_upload_netstatus;
			dialogContent = View.inflate(OptionsActivity.this,
					R.layout.scd_options_popup_upload_status, null);
			final RadioGroup uploadRadioGroup = (RadioGroup) dialogContent
					.findViewById(R.id.scd_options_upload_netstatus_group);
			uploadRadioGroup.setOnCheckedChangeListener(this);
			currNetwork = mSharedPreference.getInt("UploadNetStatus", 0);
			((RadioButton) uploadRadioGroup.getChildAt(currNetwork))
					.setChecked(true);
			break;

		case TARGET_DOWN_TOPGRID:
			titleRes = R.string.option_down_topgrid;
			dialogContent = View.inflate(OptionsActivity.this,
					R.layout.scd_options_popup_topgrid, null);
			final RadioGroup topGridRadioGroup = (RadioGroup) dialogContent
					.findViewById(R.id.scd_options_pop_top_grid_group);
			topGridRadioGroup.setOnCheckedChangeListener(this);
			// Same index rule as the play mode group: 0 and 1 must be the children for
			// top_grid_group_a and top_grid_group_b.
			currTopGrid = mSharedPreference.getInt("topGridDown", 0);
			((RadioButton) topGridRadioGroup.getChildAt(currTopGrid))
					.setChecked(true);
			break;

		case TARGET_PLAY_TRAFFIC:
			titleRes = R.string.option_play_traffic;
			dialogContent = View.inflate(OptionsActivity.this,
					R.layout.scd_options_layout_playtraffic, null);
			CheckBox playTrafficCB = (CheckBox) dialogContent
					.findViewById(R.id.scd_options_pop_playmode_cb_playtraffic);
			playTrafficCB.setOnCheckedChangeListener(this);
			isPlayTraffic = mSharedPreference.getBoolean("PlayTraffic", true);
			playTrafficCB.setChecked(isPlayTraffic);

			CheckBox playAroundCB = (CheckBox) dialogContent
					.findViewById(R.id.scd_options_pop_playmode_cb_playaround);
			playAroundCB.setOnCheckedChangeListener(this);
			// isPlayAround lives in GpsEngineManager and is written at once, both here from
			// preferences and in the checkbox listener. The confirm branch stores whatever value
			// the engine field holds then.
			GpsEngineManager.getInstance(OptionsActivity.this).isPlayAround = mSharedPreference.getBoolean(
					"PlayAround", false);
			playAroundCB.setChecked(GpsEngineManager.getInstance(OptionsActivity.this).isPlayAround);
			break;

		default:
			break;
		}
		// Reached for any target without a case above, such as TARGET_DOWN_EDOGGRID. No dialog is
		// shown.
		if (null == dialogContent) {
			LogUtils.e("AlertDialog 的 View 没准备好！");
			return;
		}
		// 初始化对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(OptionsActivity.this);
		builder.setTitle(titleRes);
		builder.setView(dialogContent);
		builder.setCancelable(true);

		DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		};

		// Reads the pending fields as they are when the button is pressed, not when the dialog
		// opened. All writes go into one editor that is committed before the dialog closes.
		DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				SharedPreferences.Editor edit = mSharedPreference.edit();
				switch (target) {
				case TARGET_PLAY_MODE:
					edit.putInt("PlayMode", currMode);
					edit.putBoolean("RecordTrace", isRecordTrace);
					GpsEngineManager.getInstance(OptionsActivity.this).setPlayMode(currMode);
					// The choice is saved even if starting or stopping collection throws. The
					// exception is only printed.
					try {
						if (isRecordTrace) {
							GpsEngineManager.getInstance(OptionsActivity.this).startCollection();
						} else {
							GpsEngineManager.getInstance(OptionsActivity.this).stopCollection();
						}
					} catch (SCException e) {
						e.printStackTrace();
					}
					break;
				case TARGET_TRACE_MOUNT:
					edit.putInt("TraceMount", currMount);
					break;
				case TARGET_PLAY_ROLE:
					edit.putInt("PlayRole", currRole);
					GpsEngineManager.getInstance(OptionsActivity.this).TTS_SetPlayRole(currRole);
					break;
				case TARGET_UPLOAD_NETSTATUS:
					edit.putInt("UploadNetStatus", currNetwork);
					break;
				case TARGET_PLAY_TRAFFIC:
					edit.putBoolean("PlayTraffic", isPlayTraffic);
					// Starting or stopping traffic playback takes effect at once. The PlayTraffic
					// flag is written to the same editor.
					if (isPlayTraffic) {
						TRManager.getInstance(OptionsActivity.this).startPlayTraffic();
					} else {
						TRManager.getInstance(OptionsActivity.this).stopPlayTraffic();
					}
					edit.putBoolean("PlayAround", GpsEngineManager.getInstance(OptionsActivity.this).isPlayAround);
					break;
				// No dialog reaches this case, since showOptionsDialog returns before building one
				// for this target.
				case TARGET_DOWN_EDOGGRID:
					edit.putInt("edogGridDown", currEdogGrid);
					GpsEngineManager.getInstance(OptionsActivity.this).setDownloadEdogGrid(currEdogGrid == 0);
					break;
				case TARGET_DOWN_TOPGRID:
					edit.putInt("topGridDown", currTopGrid);
					GpsEngineManager.getInstance(OptionsActivity.this).setDownloadTopGrid(currTopGrid == 0);
					break;
				default:
					break;
				}
				edit.commit();
				dialog.dismiss();
			}

		};

		builder.setNegativeButton(R.string.cancel, cancelListener);
		builder.setPositiveButton(R.string.confirm, confirmListener);
		builder.create().show();

	}

	/**
	 * 流量统计对话框
	 */
	private void showTrafficsDialog() {
		// When checkNetworkInfo returns "10", a total is written with STATE_WIFI_OFF before the
		// reads below.
		if ("10".equals(DeviceUtils.checkNetworkInfo(OptionsActivity.this))) {
			TrafficManager.writeTotalTraffic(OptionsActivity.this, TrafficManager.STATE_WIFI_OFF);
		}

		int titleRes = 0;
		titleRes = R.string.option_traffics;
		View dialogContent = View.inflate(OptionsActivity.this,
				R.layout.scd_options_layout_traffics, null);

		AlertDialog.Builder builder = new AlertDialog.Builder(OptionsActivity.this);
		builder.setTitle(titleRes);
		builder.setView(dialogContent);

		long trafficAllMonth = TrafficManager.readTotalTraffic(
				OptionsActivity.this, true);
		long trafficAllDay = TrafficManager.readTotalTraffic(
				OptionsActivity.this, false);
		long trafficNavMonth = TrafficManager.readItemTraffic(
				OptionsActivity.this, TrafficManager.ITEM_VOICE, true);
		long trafficNavDay = TrafficManager.readItemTraffic(
				OptionsActivity.this, TrafficManager.ITEM_VOICE,
				false);
		long trafficETMonth = TrafficManager
				.readItemTraffic(OptionsActivity.this,
						TrafficManager.ITEM_EDOG, true);
		long trafficETDay = TrafficManager.readItemTraffic(
				OptionsActivity.this, TrafficManager.ITEM_EDOG, false);
		long trafficDownMonth = TrafficManager
				.readItemTraffic(OptionsActivity.this,
						TrafficManager.ITEM_TOP, true);
		long trafficDownDay = TrafficManager.readItemTraffic(
				OptionsActivity.this, TrafficManager.ITEM_TOP, false);
		// Other is the total minus the three items. If the items add up to more than the total,
		// other is clamped to 0 and the total raised to their sum. Example: total 100, items 30 +
		// 40 + 50 = 120, so other becomes 0 and the total shown becomes 120.
		long trafficOtherMonth = trafficAllMonth
				- (trafficNavMonth + trafficETMonth + trafficDownMonth);
		long trafficOtherDay = trafficAllDay
				- (trafficNavDay + trafficETDay + trafficDownDay);
		if (trafficOtherMonth < 0) {
			trafficOtherMonth = 0;
			trafficAllMonth = trafficNavMonth + trafficETMonth
					+ trafficDownMonth;
		}
		if (trafficOtherDay < 0) {
			trafficOtherDay = 0;
			trafficAllDay = trafficNavDay + trafficETDay + trafficDownDay;
		}

		TextView tv = (TextView) dialogContent
				.findViewById(R.id.traffics_total_month);
		tv.setText(Formatter.formatFileSize(OptionsActivity.this,
				trafficAllMonth));
		tv = (TextView) dialogContent.findViewById(R.id.traffics_total_today);
		tv.setText(Formatter.formatFileSize(OptionsActivity.this, trafficAllDay));

		tv = (TextView) dialogContent.findViewById(R.id.traffics_edog_month);
		tv.setText(Formatter.formatFileSize(OptionsActivity.this, trafficETMonth));
		tv = (TextView) dialogContent.findViewById(R.id.traffics_edog_today);
		tv.setText(Formatter.formatFileSize(OptionsActivity.this, trafficETDay));

		tv = (TextView) dialogContent.findViewById(R.id.traffics_voice_month);
		tv.setText(Formatter.formatFileSize(OptionsActivity.this, trafficNavMonth));
		tv = (TextView) dialogContent.findViewById(R.id.traffics_voice_today);
		tv.setText(Formatter.formatFileSize(OptionsActivity.this, trafficNavDay));

		tv = (TextView) dialogContent.findViewById(R.id.traffics_topo_month);
		tv.setText(Formatter.formatFileSize(OptionsActivity.this,
				trafficDownMonth));
		tv = (TextView) dialogContent.findViewById(R.id.traffics_topo_today);
		tv.setText(Formatter.formatFileSize(OptionsActivity.this, trafficDownDay));

		tv = (TextView) dialogContent.findViewById(R.id.traffics_other_month);
		tv.setText(Formatter.formatFileSize(OptionsActivity.this,
				trafficOtherMonth));
		tv = (TextView) dialogContent.findViewById(R.id.traffics_other_today);
		tv.setText(Formatter.formatFileSize(OptionsActivity.this, trafficOtherDay));

		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		};
		builder.setNegativeButton(R.string.cancel, listener);
		builder.create().show();
	}

	/**
	 * 音量键响应
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			DeviceUtils.adjustMusicVolume(OptionsActivity.this, 1);
			result = true;
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			DeviceUtils.adjustMusicVolume(OptionsActivity.this, -1);
			result = true;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}

		return result;
	}

	/**
	 * One listener serves every RadioGroup, so it switches on the checked id alone and ignores the
	 * group. Each id sets only its own pending field, and ids not listed, including -1 when a
	 * group is cleared, change nothing.
	 */
	@Override
	public final void onCheckedChanged(final RadioGroup group,
			final int checkedId) {
		switch (checkedId) {
		case R.id.scd_options_upload_netstatus_a:
			currNetwork = 0;
			break;
		case R.id.scd_options_upload_netstatus_b:
			currNetwork = 1;
			break;
		case R.id.scd_options_pop_playrole_b:
			currRole = 1;
			break;
		case R.id.scd_options_pop_playrole_c:
			currRole = 2;
			break;
		case R.id.scd_options_pop_playrole_d:
			currRole = 3;
			break;
		case R.id.scd_options_pop_playrole_e:
			currRole = 4;
			break;
		case R.id.scd_options_pop_playrole_f:
			currRole = 5;
			break;
		case R.id.scd_options_pop_playrole_g:
			currRole = 6;
			break;
		case R.id.scd_options_pop_playrole_a:
			currRole = 0;
			break;
		case R.id.scd_options_pop_playmode_group_noedog:
			currMode = 0;
			break;
		case R.id.scd_options_pop_playmode_group_a:
			currMode = 1;
			break;
		case R.id.scd_options_pop_playmode_group_b:
			currMode = 2;
			break;
		case R.id.scd_options_pop_playmode_group_c:
			currMode = 3;
			break;
		case R.id.scd_options_pop_top_grid_group_a:
			currTopGrid = 0;
			break;
		case R.id.scd_options_pop_top_grid_group_b:
			currTopGrid = 1;
			break;
		case R.id.scd_options_pop_edog_grid_group_a:
			currEdogGrid = 0;
			break;
		case R.id.scd_options_pop_edog_grid_group_b:
			currEdogGrid = 1;
			break;
		default:
			break;
		}

	}

	/**
	 * Keeps the bar at 10 or more. setProgress(10) calls this method again with 10, which then
	 * only updates the label. The label follows the bar live, but currMount changes only when a
	 * drag ends.
	 */
	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

		if (progress < 10) {
			progress = 10;
			seekBar.setProgress(10);
		}
		if (null != mTraceMountTV) {
			mTraceMountTV.setText(String.format(getString(
					R.string.option_trace_mount_current, progress)));
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	/**
	 * Only a finished drag updates currMount. A dialog confirmed without dragging saves the value
	 * loaded from preferences.
	 */
	@Override
	public final void onStopTrackingTouch(final SeekBar seekBar) {
		currMount = seekBar.getProgress();
	}

	/**
	 * Receives status callbacks from the OfflineMapManager created in showOfflineMapDialog. Status
	 * 0 writes completeCode into the offline button's label, the other known codes from -1 to 5
	 * show a toast, and unknown codes are ignored.
	 */
	@Override
	public final void onDownload(int status, int completeCode, String name) {
		switch (status) {
		case -1:
			UIUtils.showToast(OptionsActivity.this, "下载失败");
			break;
		case 0:
			mOfflineBtn.setText(getString(R.string.option_download_offline_map_downloading, completeCode));
			break;
		case 1:
			UIUtils.showToast(OptionsActivity.this, "正在解压");
			break;
		case 2:
			UIUtils.showToast(OptionsActivity.this, "等待下载");
			break;
		case 3:
			UIUtils.showToast(OptionsActivity.this, "下载暂停");
			break;
		case 4:
			UIUtils.showToast(OptionsActivity.this, "下载成功");
			break;
		case 5:
			UIUtils.showToast(OptionsActivity.this, "下载停止");
			break;
		default:
			break;
		}
	}

	/**
	 * Keeps each checkbox's label in step with its state and records the state. The first two go
	 * to pending fields saved on confirm, and play-around goes straight into GpsEngineManager.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.scd_options_pop_playmode_cb_recordtrace:
			if (isChecked) {
				buttonView.setText(R.string.option_play_mode_recordtrace);
			} else {
				buttonView.setText(R.string.option_play_mode_notrace);
			}
			isRecordTrace = isChecked;
			break;
		case R.id.scd_options_pop_playmode_cb_playtraffic:
			if (isChecked) {
				buttonView.setText(R.string.option_play_mode_playtraffic);
			} else {
				buttonView.setText(R.string.option_play_mode_noplaytraffic);
			}
			isPlayTraffic = isChecked;
			break;
		case R.id.scd_options_pop_playmode_cb_playaround:
			if (isChecked) {
				buttonView.setText(R.string.option_play_mode_playaround);
			} else {
				buttonView.setText(R.string.option_play_mode_noplayaround);
			}
			GpsEngineManager.getInstance(OptionsActivity.this).isPlayAround = isChecked;
			break;
		default:
			break;
		}
	}
	/**
	 * Null until showTopProvinceDialog first runs, and cleared in onDestroy after it is
	 * unregistered.
	 */
	private BroadcastReceiver mTopProvinceReceiver;
}
