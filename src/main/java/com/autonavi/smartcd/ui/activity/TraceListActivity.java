/*
 * Shows the recorded GPS traces as a list, fills in each trace's start and end address by reverse
 * geocoding with a file cache, and lets the user select and delete traces. initView starts
 * GetTraceListThread, which first posts MSG_SHOW_LIST so the main thread builds the adapter and
 * starts the refresh timer, then loads summaries and addresses on its own thread. The shared list
 * mTraces and the flags mCurrentId, isDelete and isShowing are read and written by that thread,
 * the timer thread, DeleteTraceThread and the main thread. Every view change is posted to
 * TraceListHandler so that it runs on the main thread.
 */
package com.autonavi.smartcd.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.StreetNumber;
import com.autonavi.smartcd.R;
import com.autonavi.smartcd.manager.GpsEngineManager;
import com.autonavi.smartcd.model.SCException;
import com.autonavi.smartcd.model.TraceSummary;
import com.autonavi.smartcd.receiver.CloseAllReceiver;
import com.autonavi.smartcd.ui.adapter.TraceListAdapter;
import com.autonavi.smartcd.utils.Const;
import com.autonavi.smartcd.utils.DeviceUtils;
import com.autonavi.smartcd.utils.LogUtils;
import com.autonavi.smartcd.utils.PropertiesConfig;
import com.autonavi.smartcd.utils.UIUtils;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TraceListActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * What codes handled by TraceListHandler; background threads post these instead of touching
	 * the views themselves.
	 */
	private static final int MSG_SHOW_LIST = 0;

	private static final int MSG_DELETE_PROGRESS = 1;

	private static final int MSG_DELETE_FINISHED = 2;

	private static final int MSG_REFRESH_ITEM = 3;

	private static final int MSG_REFRESH_CURRENT = 4;

	/**
	 * First delay and period of the RefreshTask timer in milliseconds, so the first refresh comes
	 * 10 s after the list is shown.
	 */
	private static final int REFRESH_DELAY = 10000;

	/**
	 * Properties file that keeps addresses across runs. Finished traces use the keys ID<n>,
	 * START<n> and END<n>; the trace being recorded uses CURRENT and CURRENTSTART.
	 */
	private static final String PATH_ADDRESS_CACHE = Const.APP_SDCARD_PATH + "cache/address.p";

	private TraceListAdapter adapter;

	private Timer mTimer;

	/**
	 * The list object shown by the adapter. It is replaced by getTraceSummaries and changed in
	 * place by the delete thread, the timer and the upload receiver.
	 */
	private List<TraceSummary> mTraces;

	private ListView traceListView;

	private ProgressDialog deleteProgressDialog;

	private Button optionBtn;

	/**
	 * Set by the progress dialog's dismiss listener; the delete loop checks it before each trace.
	 */
	private boolean isDeleteCancelled = false;

	/**
	 * True while DeleteTraceThread runs; the address loops and the timer refresh back off while it
	 * is set.
	 */
	private boolean isDelete = false;

	/**
	 * traceId of the trace being written, or -1 when none; it is compared with traceId to find the
	 * current entry.
	 */
	private int mCurrentId = -1;

	private TextView noListTV;

	/**
	 * Cleared in onPause; getTraceSummaries loads nothing while it is false.
	 */
	private boolean isShowing = true;

	/**
	 * Forces the address passes on the first load even when nothing is recording.
	 */
	private boolean isFirstShow = true;

	private BroadcastReceiver mReceiver;
	
	private GeocodeSearch mGeocodeSearch;

	/**
	 * These getters hand out the live fields; getTraces returns the same list object that the
	 * threads here modify.
	 */
	public final TextView getNoListTV() {
		return noListTV;
	}

	public final Button getOptionBtn() {
		return optionBtn;
	}

	public final List<TraceSummary> getTraces() {
		return mTraces;
	}

	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
			case R.id.scd_title_backbtn :
				finish();
				break;

			case R.id.scd_title_optionbtn :
				// Tag 0, as set in initView, selects every row. Tag 1 asks to delete the checked
				// traces. Any other tag does nothing.
				if ((Integer) v.getTag() == 0) {
					if (adapter != null) {
						adapter.selectAll();
					}
				} else if ((Integer) v.getTag() == 1) {
					deleteSelectedItems();
				}
				break;

			default :
				break;
		}

	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position is used directly as an index into mTraces.
		final TraceSummary info = mTraces.get(position);
		// A trace with fewer than two points gets only a toast and is not opened on the map.
		if (info.tracePointCnt < 2) {
			UIUtils.showToastLong(TraceListActivity.this, R.string.tracelist_nopoints);
		} else {
			final Intent showIntent = new Intent(TraceListActivity.this, TraceMapActivity.class);
			showIntent.putExtra("TraceSummary", info);
			// Tells the map screen whether this entry's traceId equals the trace now being
			// written.
			showIntent.putExtra("isCurrent", mCurrentId == info.traceId);
			startActivity(showIntent);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume keys are consumed here and change the music stream. Every other key goes to the
		// default handling.
		boolean handled = true;
		switch (keyCode) {
			case KeyEvent.KEYCODE_VOLUME_DOWN :
				DeviceUtils.adjustMusicVolume(TraceListActivity.this, AudioManager.ADJUST_LOWER);
				break;
			case KeyEvent.KEYCODE_VOLUME_UP :
				DeviceUtils.adjustMusicVolume(TraceListActivity.this, AudioManager.ADJUST_RAISE);
				break;
			default :
				handled = super.onKeyDown(keyCode, event);
				break;
		}
		return handled;
	}

	@Override
	protected final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scd_tracelist_activity);
		initView();
		
		// The close-all receiver lives for the whole activity and is removed in onDestroy, unlike
		// mReceiver, which is tied to onResume and onPause.
		mCloseReceiver = new CloseAllReceiver(this);
		final IntentFilter closeFilter = new IntentFilter("com.autonavi.smartcd.BROADCAST_CLOSE_ALL_ACTIVITY");
		registerReceiver(mCloseReceiver, closeFilter);
	}

	@Override
	protected final void onDestroy() {
		// Cancelling the timer stops RefreshTask from calling into a destroyed activity.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (mCloseReceiver != null) {
			unregisterReceiver(mCloseReceiver);
		}
		super.onDestroy();
	}

	@Override
	protected final void onPause() {
		isShowing = false;
		// Pairs with the registration in onResume; a new receiver is made on each resume.
		unregisterReceiver(mReceiver);
		super.onPause();
	}

	@Override
	protected final void onResume() {
		super.onResume();
		isShowing = true;
		mReceiver = new TraceListReceiver();
		final IntentFilter filter = new IntentFilter("com.autonavi.smartcd.UPLOAD_PROGRESS");
		registerReceiver(mReceiver, filter);
	}

	/**
	 * Asks for confirmation. Confirm opens a progress dialog and starts DeleteTraceThread; cancel
	 * drops the selection and refreshes the option button.
	 */
	private void deleteSelectedItems() {
		final DialogInterface.OnClickListener confirmOnClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				// MSG_DELETE_FINISHED sets this field to null, so each delete run normally builds
				// a new dialog whose size is the checked count at that moment.
				if (deleteProgressDialog == null) {
					deleteProgressDialog = UIUtils.createLoadingDialog(TraceListActivity.this, "删除轨迹", adapter
							.getCheckedPosition().size());
				}
				deleteProgressDialog.setProgress(0);
				final DialogInterface.OnDismissListener progressDismissListener = new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(final DialogInterface dialog) {
						// Any dismiss sets the cancel flag, including the one MSG_DELETE_FINISHED
						// performs; that handler resets the flag right after.
						isDeleteCancelled = true;
					}

				};
				deleteProgressDialog.setOnDismissListener(progressDismissListener);
				// Reset before show so that a dismiss from an earlier run does not stop this one.
				isDeleteCancelled = false;
				deleteProgressDialog.show();
				new DeleteTraceThread().start();
			}
		};
		final DialogInterface.OnClickListener cancelOnClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				adapter.getCheckedPosition().clear();
				adapter.notifyDataSetChanged();
				adapter.changeOptionBtn();
				dialog.dismiss();
			}
		};
		UIUtils.createAlertDialog(TraceListActivity.this,
				getString(R.string.delete_traces), getString(R.string.confirm_delete_traces),
				getString(R.string.confirm), confirmOnClickListener, getString(R.string.cancel), cancelOnClickListener)
				.show();
	}

	private class DeleteTraceThread extends Thread {

		public DeleteTraceThread() {
			super("DeleteTraceThread");
		}

		@Override
		public void run() {
			deleteSelectedTraces();
		}
	}

	/**
	 * Runs on DeleteTraceThread. The checked positions are turned into summaries before anything
	 * is removed, because each removal shifts later indexes in mTraces. isDelete stays true until
	 * MSG_DELETE_FINISHED and makes the address loops in getTraceSummaries stop early.
	 */
	private void deleteSelectedTraces() {
		isDelete = true;
		final List<Integer> checkedPosition = adapter.getCheckedPosition();
		final TraceSummary[] checkedTraces = new TraceSummary[checkedPosition.size()];
		for (int i = 0; i < checkedPosition.size(); i++) {

			checkedTraces[i] = mTraces.get(checkedPosition.get(i));
		}
		// Collects failed IDs as "5,9,"; the trailing comma is cut off before reporting.
		String errorIds = "";
		for (int i = 0; i < checkedTraces.length; i++) {
			try {
				// A one-second pause comes before each deletion, so 3 checked traces take about 3
				// s. A cancel during the pause is seen before the next trace is deleted.
				SystemClock.sleep(1000);
				if (isDeleteCancelled) {
					break;
				}
				GpsEngineManager.getInstance(TraceListActivity.this).deleteTrace(checkedTraces[i].traceId);
				// The entry is removed by object, not by position, so earlier removals do not
				// shift the target.
				mTraces.remove(checkedTraces[i]);

				Message msg = Message.obtain();
				msg.what = MSG_DELETE_PROGRESS;
				// The progress value is the count done so far, for example 2 after the second
				// trace.
				msg.obj = i + 1;
				mHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				errorIds += checkedTraces[i].traceId + ",";
			}
		}
		// The checked positions are cleared even after a cancel or a failed delete.
		checkedPosition.clear();
		Message msg = Message.obtain();
		if (!TextUtils.isEmpty(errorIds)) {
			// Turns "5,9," into "5,9" for the toast; obj stays null when nothing failed.
			msg.obj = errorIds.substring(0, errorIds.length() - 1);
		}
		msg.what = MSG_DELETE_FINISHED;
		mHandler.sendMessage(msg);
	}

	/**
	 * getFromLocation is a blocking network call; its callers here run on GetTraceListThread or
	 * the timer thread. The first non-empty value wins: POI title, street plus number,
	 * neighbourhood, township, district, city, then formatted address. If all are empty, or the
	 * search throws AMapException, the result is 未知位置.
	 */
	private String getAddress(LatLonPoint point) {
		String address = null;
		try {
			// Searches within 10 metres of the point, using the AMap coordinate type.
			RegeocodeQuery query = new RegeocodeQuery(point, 10, "autonavi");
			RegeocodeAddress regeocodeAddress = mGeocodeSearch.getFromLocation(query);
			if (TextUtils.isEmpty(address)) {
				List<PoiItem> pois = regeocodeAddress.getPois();
				if (pois != null && !pois.isEmpty()) {
					address = pois.get(0).getTitle();
				}
				LogUtils.i("getPois = " + address);
			}

			if (TextUtils.isEmpty(address)) {
				StreetNumber streetNumber = regeocodeAddress.getStreetNumber();
				if (streetNumber != null) {
					address = streetNumber.getStreet() + streetNumber.getNumber();
					// If both parts are empty strings, 号 is not appended and the next fallback is
					// tried.
					if (!TextUtils.isEmpty(address)) {
						address += "号";
					}
				}
				LogUtils.i("getStreetNumber = " + address);
			}
			if (TextUtils.isEmpty(address)) {
				address = regeocodeAddress.getNeighborhood();
				LogUtils.i("getNeighborhood = " + address);
			}
			if (TextUtils.isEmpty(address)) {
				address = regeocodeAddress.getTownship();
				LogUtils.i("getTownship = " + address);
			}
			if (TextUtils.isEmpty(address)) {
				address = regeocodeAddress.getDistrict();
				LogUtils.i("getDistrict = " + address);
			}
			if (TextUtils.isEmpty(address)) {
				address = regeocodeAddress.getCity();
				LogUtils.i("getCity = " + address);
			}
			if (TextUtils.isEmpty(address)) {
				address = regeocodeAddress.getFormatAddress();
				LogUtils.i("getFormatAddress = " + address);
			}

		} catch (AMapException e) {
			e.printStackTrace();
		}
		if (TextUtils.isEmpty(address)) {
			// Callers compare addresses with this exact label to decide whether to look the
			// address up again.
			address = "未知位置";
		}
		LogUtils.e("ADDRESS = " + address);
		return address;
	}

	private final class GetTraceListThread extends Thread {

		public GetTraceListThread() {
			super("GetTraceListThread");
		}

		@Override
		public void run() {
			final Message msg = new Message();
			msg.what = MSG_SHOW_LIST;
			mHandler.sendMessage(msg);
			getTraceSummaries();
		}
	}

	/**
	 * Runs on GetTraceListThread or the timer thread. It reloads the summaries and reads the
	 * recording trace ID. The first pass takes addresses from the cache when the stored stamp
	 * still matches. The second pass geocodes whatever is still missing and posts MSG_REFRESH_ITEM
	 * as rows fill in.
	 */
	private void getTraceSummaries() {
		if (isShowing) {
			try {
				// On SCException mTraces keeps its previous value.
				mTraces = GpsEngineManager.getInstance(TraceListActivity.this).getTraceSummaries(100, mTraces);
			} catch (SCException e) {
				LogUtils.w(e.getMessage());
			}
			if (mTraces != null) {
				// lastId lets a recording that has just stopped (lastId >= 0, now -1) still get
				// one pass, which gives that trace its real end address.
				final int lastId = mCurrentId;
				try {
					// -1 once nothing is recording
					mCurrentId = GpsEngineManager.getInstance(TraceListActivity.this).getWritableTraceId();
					if (adapter != null) {
						adapter.setCurrentId(mCurrentId);
					}
				} catch (SCException e) {
					LogUtils.w(e.getMessage());
				}

				// After the first load, later calls (from the timer while nothing is recording)
				// skip the address passes unless a current trace exists or one has just ended.
				if (mCurrentId >= 0 || isFirstShow || lastId >= 0) {
					mHandler.sendEmptyMessage(MSG_REFRESH_ITEM);
					isFirstShow = false;
					for (int i = 0; i < mTraces.size(); i++) {
						if (isDelete) {
							break;
						}
						final TraceSummary summary = mTraces.get(i);
						try {
							String addressTime = null;
							String currTime = null;
							// The recording trace's stamp is "traceId|startMillis", for example
							// "7|1000" for trace 7 started at 1000. Only its start address is
							// cached, because its end is still moving.
							if (summary.traceId == mCurrentId) {
								addressTime = PropertiesConfig.getInstance(PATH_ADDRESS_CACHE)
										.getProperty("CURRENT");
								currTime = String.valueOf(summary.traceId + "|" + summary.startTime.getMillseconds());
								if (!TextUtils.isEmpty(addressTime) && addressTime.equals(currTime)) {
									summary.startAddress = PropertiesConfig.getInstance(PATH_ADDRESS_CACHE).getProperty(
											"CURRENTSTART");
								}
							} else {
								addressTime = PropertiesConfig.getInstance(PATH_ADDRESS_CACHE).getProperty(
										"ID" + (int) summary.traceId);
								// A finished trace's stamp is "startMillis|endMillis". On a
								// mismatch the new stamp is written and the addresses are left for
								// the second pass.
								currTime = String.valueOf(summary.startTime.getMillseconds() + "|"
										+ summary.endTime.getMillseconds());
								if (!TextUtils.isEmpty(addressTime) && addressTime.equals(currTime)) {
									summary.startAddress = PropertiesConfig.getInstance(PATH_ADDRESS_CACHE).getProperty(
											"START" + (int) summary.traceId);
									summary.endAddress = PropertiesConfig.getInstance(PATH_ADDRESS_CACHE).getProperty(
											"END" + (int) summary.traceId);
								} else {
									PropertiesConfig.getInstance(PATH_ADDRESS_CACHE).setProperty(
											"ID" + (int) summary.traceId, currTime);
								}
							}
							// Returns mid-pass when a delete starts, without the closing refresh.
							if (isDelete) {
								return;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					mHandler.sendEmptyMessage(MSG_REFRESH_ITEM);
					for (int i = 0; i < mTraces.size(); i++) {
						if (isDelete) {
							break;
						}
						final TraceSummary summary = mTraces.get(i);
						try {
							String currTime = String.valueOf(summary.traceId + "|" + summary.startTime.getMillseconds());
							if (TextUtils.isEmpty(summary.startAddress) || summary.startAddress.equals("未知位置")) {
								// Coordinates are divided by 3.6E06 to give degrees, Y as latitude
								// and X as longitude. For example, 143640000 / 3.6E06 = 39.9.
								final LatLonPoint startPoint = new LatLonPoint(summary.startPointCoordY / 3.6E06,
										summary.startPointCoordX / 3.6E06);
								summary.startAddress = getAddress(startPoint);
								String startKey = null;
								if (summary.traceId == mCurrentId) {
									startKey = "CURRENTSTART";
									// The CURRENT stamp is written only for a real address, so a
									// fallback label is never matched from the cache for the
									// recording trace.
									if (!TextUtils.isEmpty(summary.startAddress)
											&& !summary.startAddress.equals("未知位置")) {
										PropertiesConfig.getInstance(PATH_ADDRESS_CACHE).setProperty("CURRENT", currTime);
									}
								} else {
									startKey = "START" + (int) summary.traceId;
								}
								PropertiesConfig.getInstance(PATH_ADDRESS_CACHE).setProperty(startKey,
										summary.startAddress);
							}
							if (summary.traceId == mCurrentId) {
								// The recording trace shows a fixed label with no lookup. After
								// recording stops, that label forces a real lookup on the next
								// pass.
								summary.endAddress = "当前位置";
							} else if (TextUtils.isEmpty(summary.endAddress) || summary.endAddress.equals("未知位置")
									|| summary.endAddress.equals("当前位置")) {
								final LatLonPoint endPoint = new LatLonPoint(summary.endPointCoordY / 3.6E06,
										summary.endPointCoordX / 3.6E06);
								summary.endAddress = getAddress(endPoint);
								PropertiesConfig.getInstance(PATH_ADDRESS_CACHE).setProperty("END" + (int) summary.traceId,
										summary.endAddress);
							}
							// One refresh per entry, so rows update one at a time.
							mHandler.sendEmptyMessage(MSG_REFRESH_ITEM);
							if (isDelete) {
								return;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					mHandler.sendEmptyMessage(MSG_REFRESH_ITEM);
				}
			}
		}
	}

	/**
	 * The handler must exist before GetTraceListThread starts, because that thread posts to it at
	 * once.
	 */
	private void initView() {
		final ImageButton backBtn = (ImageButton) findViewById(R.id.scd_title_backbtn);
		backBtn.setOnClickListener(this);
		optionBtn = (Button) findViewById(R.id.scd_title_optionbtn);
		// Tag 0 puts the option button in select-all mode, which onClick reads.
		optionBtn.setTag(0);
		optionBtn.setText(R.string.select_all);
		optionBtn.setOnClickListener(this);
		traceListView = (ListView) findViewById(R.id.scd_tracelist_listview);
		final TextView titleTV = (TextView) findViewById(R.id.scd_trace_titletext);
		titleTV.setText(getString(R.string.trace_list));
		noListTV = (TextView) findViewById(R.id.scd_tracelist_nolist);
		mGeocodeSearch = new GeocodeSearch(TraceListActivity.this);
		mHandler = new TraceListHandler(this);
		new GetTraceListThread().start();
	}

	/**
	 * Called on the timer thread every REFRESH_DELAY ms. With no recording, or once the recording
	 * has ended or changed, it reloads the whole list; otherwise it replaces only the current entry,
	 * keeps its start address and sets the fixed end label.
	 */
	private void refreshCurrentTrace() {
		if (!isDelete) {
			if (mCurrentId < 0) {
				getTraceSummaries();
			} else {
				// Skips the tick when the adapter reports no position for the current trace.
				if (adapter.getCurrentPosition() >= 0) {
					try {
						// Recording stopped or moved to another trace, so the whole list is
						// reloaded.
						if (mCurrentId != GpsEngineManager.getInstance(TraceListActivity.this).getWritableTraceId()) {
							getTraceSummaries();
							return;
						}
						final TraceSummary summary = GpsEngineManager.getInstance(TraceListActivity.this)
								.getSpecifTraceSummary(mCurrentId);
						TraceSummary old = mTraces.get(adapter.getCurrentPosition());
						// Keeps the start address already resolved, so no new geocode is needed
						// for it.
						summary.startAddress = old.startAddress;
						summary.endAddress = "当前位置";
						mTraces.set(adapter.getCurrentPosition(), summary);
						Message msg = Message.obtain();
						msg.what = MSG_REFRESH_CURRENT;
						msg.obj = summary;
						mHandler.sendMessage(msg);
					} catch (SCException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Started from MSG_SHOW_LIST. The task first runs after REFRESH_DELAY and then every
	 * REFRESH_DELAY, on the timer's own thread.
	 */
	private void startRefreshTask() {
		final TimerTask task = new RefreshTask();
		mTimer = new Timer("RefreshListTimer");
		mTimer.schedule(task, REFRESH_DELAY, REFRESH_DELAY);
	}

	private class RefreshTask extends TimerTask {

		@Override
		public void run() {
			refreshCurrentTrace();
		}
	}

	/**
	 * A static class with a weak reference, so queued messages do not keep a finished activity
	 * alive; messages arriving after it is collected are dropped.
	 */
	private static class TraceListHandler extends Handler {

		private WeakReference<TraceListActivity> rActivity;

		public TraceListHandler(final TraceListActivity activity) {
			rActivity = new WeakReference<TraceListActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (rActivity == null) {
				return;
			}
			final TraceListActivity activity = rActivity.get();
			if (activity == null) {
				return;
			}
			switch (msg.what) {
				case MSG_SHOW_LIST :
					// The adapter is built here on the main thread, so getTraceSummaries may still
					// see it as null on its first run.
					activity.adapter = new TraceListAdapter(activity, activity.mCurrentId);
					activity.traceListView.setAdapter(activity.adapter);
					activity.traceListView.setOnItemClickListener(activity);
					activity.startRefreshTask();
					break;

				case MSG_DELETE_PROGRESS :
					// msg.obj holds the number of traces deleted so far.
					activity.deleteProgressDialog.setProgress((Integer) msg.obj);
					activity.adapter.notifyDataSetChanged();
					break;

				case MSG_DELETE_FINISHED :
					if (msg.obj != null) {
						String errorId = (String) msg.obj;
						UIUtils.showToast(activity, "无法删除轨迹 ID=" + errorId);
					}
					// This dismiss fires the listener that sets isDeleteCancelled; the flag is
					// reset below.
					activity.deleteProgressDialog.dismiss();
					activity.deleteProgressDialog = null;
					activity.adapter.notifyDataSetChanged();
					activity.adapter.changeOptionBtn();
					activity.isDeleteCancelled = false;
					// Clearing isDelete lets the timer and the address loops run again.
					activity.isDelete = false;
					break;

				case MSG_REFRESH_ITEM :
					activity.adapter.notifyDataSetChanged();
					break;

				case MSG_REFRESH_CURRENT :
					TraceSummary summary = (TraceSummary) msg.obj;
					activity.adapter.refreshCurrView(summary);
					break;

				default :
					break;
			}
		}
	}

	private class TraceListReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.autonavi.smartcd.BROADCAST_CLOSE_ALL_ACTIVITY".equals(intent.getAction())) {
				// 所有activity都finish
				TraceListActivity.this.finish();
			} else if ("com.autonavi.smartcd.UPLOAD_PROGRESS".equals(intent.getAction())) {
				// Reads the "tracdId" extra; if it is absent, -1 comes back and
				// refreshTraceSummary ignores it.
				int traceId = intent.getIntExtra("tracdId", -1);
				refreshTraceSummary(traceId);
			}
		}
	}

	/**
	 * Reloads one summary by ID and carries both addresses over, so no geocoding is needed. It
	 * replaces the entry at the same index and stops at the first match. It does nothing for a
	 * negative ID, before the adapter exists, or when the list is null or empty.
	 */
	private final void refreshTraceSummary(int traceId) {
		if (traceId < 0 || adapter == null || mTraces == null || mTraces.isEmpty()) {
			return;
		}
		for (int i = 0; i < mTraces.size(); i++) {
			TraceSummary oldSummary = mTraces.get(i);
			if (traceId == oldSummary.traceId) {
				try {
					TraceSummary summaryNew = GpsEngineManager.getInstance(TraceListActivity.this)
							.getSpecifTraceSummary(traceId);
					summaryNew.startAddress = oldSummary.startAddress;
					summaryNew.endAddress = oldSummary.endAddress;
					mTraces.set(i, summaryNew);

					adapter.notifyDataSetChanged();
				} catch (SCException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}

	private CloseAllReceiver mCloseReceiver;

	private TraceListHandler mHandler;
}
