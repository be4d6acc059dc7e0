/*
 * Shows one recorded driving trace on an AMap map, together with a summary panel of its distance,
 * time, score and speed-camera counts. The summary arrives as a TraceSummary intent extra, and
 * worker threads use its traceId to load the trace points and speed-camera points from
 * GpsEngineManager. Those points are drawn as a polyline, start and end markers, and scaled camera
 * icons. When the intent flag isCurrent is set, a Timer appends new points every ten seconds.
 * Worker threads hand summary updates to the UI thread through TraceMapHandler, and the activity's
 * own lock guards edogMarkers.
 */
package com.autonavi.smartcd.ui.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.autonavi.smartcd.R;
import com.autonavi.smartcd.manager.GpsEngineManager;
import com.autonavi.smartcd.model.PointCoord;
import com.autonavi.smartcd.model.SCException;
import com.autonavi.smartcd.model.TimeFormat;
import com.autonavi.smartcd.model.TraceAndEdogInfo;
import com.autonavi.smartcd.model.TraceEdogInfo;
import com.autonavi.smartcd.model.TraceSummary;
import com.autonavi.smartcd.receiver.CloseAllReceiver;
import com.autonavi.smartcd.utils.DeviceUtils;
import com.autonavi.smartcd.utils.ImageUtils;
import com.autonavi.smartcd.utils.LogUtils;

import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Listens for the map-loaded, camera and marker-click callbacks on the AMap it hosts, so it can
 * start loading once the base map is ready and rescale icons after zooming.
 */
public class TraceMapActivity extends FragmentActivity implements View.OnClickListener,
		AMap.OnMapLoadedListener, AMap.OnCameraChangeListener, AMap.OnMarkerClickListener {
	
	private final static float MAP_LINE_WIDTH = 10;
	private final static int MSG_SHOW_SUMMARY = 10;
	/**
	 * Both the first delay and the period of the refresh timer, in milliseconds.
	 */
	private final static long REFRESH_DELAY = 10 * 1000;
	
	private BroadcastReceiver mReceiver;
	
	/**
	 * All trace points drawn so far; refreshTrace appends new points here and pushes the whole
	 * list back into mPolyline.
	 */
	private List<LatLng> mLinePoints;
	private TraceSummary mSummary;
	/**
	 * Collects every point included so far, so each camera fit covers the whole trace and not just
	 * the latest batch.
	 */
	private LatLngBounds.Builder mBoundsBuilder;
	
	// 当前的地图对象
	private AMap aMap;
	// 两个marker图层
	private Marker mStartMarker, mEndMarker;
	private PolylineOptions mOptions;
	// polyline，gps轨迹线
	private Polyline mPolyline;
	
	// 上一个缩放级别
	/* 如果地图刷新并且缩放级别发生了变化，便把edog的maker全部更新大小 */
	private float lastMapZoom;
	/**
	 * Icon bitmaps loaded from assets, keyed by file name; a recycled bitmap is reloaded and
	 * replaces its entry.
	 */
	private Map<String,Bitmap> markerBitmapCache;
	private List<Marker> edogMarkers;
	
	/**
	 * Set while the camera moves; a refresh tick that finds it set does nothing, so points are not
	 * redrawn in the middle of a gesture.
	 */
	private boolean isCameraChanging = false;
	private boolean isEdogsChanging = false;
	
	
	@Override
	public final void onCameraChange(CameraPosition position) {
		if (!isCameraChanging) {
			isCameraChanging = true;
		}
	}
	
	@Override
	public final void onCameraChangeFinish(CameraPosition position) {
		isCameraChanging = false;
		// Skips resizing while showEdogs is adding markers; the resize thread also takes the
		// activity's lock, as showEdogs does, so the list is not walked while it grows.
		if(!isEdogsChanging){
			// Only a real change of zoom triggers resizing; panning alone finishes with the same
			// zoom and keeps the current icons.
			if(position.zoom!=lastMapZoom){
				lastMapZoom = position.zoom;
				if(edogMarkers!=null && !edogMarkers.isEmpty()){
					// Each marker's snippet holds its icon asset name, which lets the icon be
					// reloaded and rescaled to the new getScale() value off the UI thread.
					new Thread(new Runnable(){
						@Override
						public void run() {
							synchronized (TraceMapActivity.this) {
								for(Marker m : edogMarkers){
									String iconName = m.getSnippet();
									Bitmap iconBitmap = markerBitmapCache.get(iconName);
									// A missing or recycled cache entry is reloaded from assets,
									// and the result is cached even when the load gives null.
									if(iconBitmap == null || iconBitmap.isRecycled()){
										iconBitmap = ImageUtils.getImageFromAssetsFile(TraceMapActivity.this, iconName);
										markerBitmapCache.put(iconName, iconBitmap);
									}
									if(iconBitmap!=null){
										m.setIcon(BitmapDescriptorFactory.fromBitmap(ImageUtils.zoomBitmap(iconBitmap, getScale())));
									}
								}
							}
						}
					},"ChangeMarkerSizeThread").start();
				}
			}
		}
	}
	
	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
		case R.id.scd_title_backbtn:
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The volume keys are consumed here and passed to DeviceUtils as raise or lower requests;
		// every other key goes to the default handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			DeviceUtils.adjustMusicVolume(this, AudioManager.ADJUST_RAISE);
			return true;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			DeviceUtils.adjustMusicVolume(this, AudioManager.ADJUST_LOWER);
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	public final void onMapLoaded() {
		// 初始化需要在底图的View完全加载完成后才能进行
		getTraceInfo();
		// Listeners are attached only after the map has loaded, so no camera or marker callback
		// runs before the first trace load starts.
		aMap.setOnCameraChangeListener(this);
		aMap.setOnMarkerClickListener(this);
		getTracePoints();
		// 正在记录的轨迹需要定时刷新
		if (getIntent().getBooleanExtra("isCurrent", false)) {
			isRefreshing = true;
			startRefreshTask();
		}
	}

	@Override
	public final boolean onMarkerClick(Marker marker){
		// Returns true only for the start and end markers, which opens their info window and
		// consumes the click; any other marker returns false and is left to the map's default
		// handling.
		boolean isMarkerClicked = false;
		if(marker!=null && 
				(marker.equals(mEndMarker) || marker.equals(mStartMarker))){
			marker.showInfoWindow();
			isMarkerClicked = true;
		}
		return isMarkerClicked;
	}
	
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scd_tracemap_activity);

		initView();
		
		/* 注册广播接收 */
		mReceiver = new CloseAllReceiver(TraceMapActivity.this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.autonavi.smartcd.BROADCAST_CLOSE_ALL_ACTIVITY");
		// The receiver lets a broadcast with this action close the activity; onDestroy unregisters
		// it.
		registerReceiver(mReceiver, intentFilter);
	}
	
	@Override
	protected final void onDestroy() {
		// Cancelling the timer stops the periodic refreshTrace calls before the activity goes
		// away.
		if(mTimer!=null){
			mTimer.cancel();
			mTimer = null;
		}
		if(mReceiver!=null){
			unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}
	
	@SuppressLint("SimpleDateFormat")
	private void fillSummaryView(){
		holder.length.setText(getFormatLength(mSummary.traceMeter));
		holder.edogCount.setText(String.valueOf(mSummary.eDogCnt));
		holder.forbbiden.setText(String.valueOf(mSummary.overSpeedCnt));
		holder.maxspeed.setText(
				new StringBuilder().append((short) mSummary.maxSpeed).append("km/h").toString());
		LogUtils.w(mSummary.tracePointCnt+" 个点");
		// A negative traceScore is shown as "-"; otherwise the score shown is the average of
		// traceScore and oilScore.
		if(mSummary.traceScore<0){
			holder.score.setText("-");
		}else{
			/* 显示综合驾驶得分 */
			holder.score.setText(
					Html.fromHtml(getString(R.string.trace_score, (mSummary.traceScore+mSummary.oilScore)/2)));
		}
		
		TimeFormat startTime = mSummary.startTime;
		holder.monthDay.setText(new StringBuilder().append((short) startTime.month).append("月").append(
				(short) startTime.day).append("日").toString());
		TimeFormat endTime = mSummary.endTime;
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
		// Only the hour, minute and second feed the Date, and the HH:mm:ss pattern prints just
		// those, so the placeholder year, month and day never appear.
		String sTime = formatter.format(new Date(0, 0, 0, (short) startTime.hour, (short) startTime.minute,
				(short) startTime.second));
		String eTime = formatter.format(new Date(0, 0, 0, (short) endTime.hour, (short) endTime.minute,
				(short) endTime.second));
		String period = new StringBuilder().append(sTime).append(" ~ ").append(eTime).toString();
		holder.hour.setText(period);
		// 计算所花时间
		int spendTime = (int) ((endTime.getMillseconds() - startTime.getMillseconds()) / 1000);
		holder.time.setText(getFormatTime(spendTime));
	}
	
	/**
	 * Distances of 1000 m and up become kilometres with at most one decimal, for example 1500
	 * gives "1.5km" and 12345 gives "12.3km"; shorter ones stay whole metres, for example 999
	 * gives "999m".
	 */
	private String getFormatLength(int meters){
		String mileageText = null;
		NumberFormat formater = NumberFormat.getInstance();
		formater.setMaximumFractionDigits(1);
		if (meters >= 1000) {
			mileageText = new StringBuilder().append(formater.format(meters / 1000f)).append("km")
						.toString();
		} else {
			mileageText = new StringBuilder().append(meters).append("m").toString();
		}
		return mileageText;
	}
	
	private String getFormatTime(int seconds){
		String timeText = null;
		// Only durations strictly above an hour use the h/min form, for example 3725 s gives "1h
		// 2min"; exactly 3600 s falls to the minute branch and gives "60min", and 125 s gives
		// "2min".
		if (seconds > 3600) {// 有多个小时
			timeText = new StringBuilder().append((int) (seconds / 3600f)).append("h ").append(
					(int) (seconds % 3600f / 60)).append("min").toString();
		} else if (seconds >= 60) {// 只有分钟
			timeText = new StringBuilder().append((int) (seconds / 60f)).append("min").toString();
		} else {
			timeText = new StringBuilder().append(seconds).append("s").toString();
		}
		return timeText;
	}

	/**
	 * Maps the current zoom to an icon scale between 0 and 1: zoom below the minimum gives 0, zoom
	 * at or above the maximum gives 1.
	 */
	private float getScale() {
		float scale = 1.0f;
		if (aMap != null) {
			float mMinZoom = aMap.getMinZoomLevel(), 
					mMaxZoom = aMap.getMaxZoomLevel();

			float zoom = aMap.getCameraPosition().zoom;
			if (zoom < mMinZoom) {
				return 0.0f;
			} else if (zoom >= mMaxZoom) {
				return 1.0f;
			}

			// Worked example: with minimum 3, maximum 19 and zoom 11, the angle is pi·8/32 = pi/4,
			// so the scale is about 0.707; icons grow fast at low zoom and level off near the top.
			float range = mMaxZoom - mMinZoom;
			// 缩放级别从最小到最大时，比例沿正弦曲线从0升到1
			scale = (float) Math.sin(Math.PI * (zoom - mMinZoom) / (2.0 * range));
		}
		return scale;
	}
	
	// 获取行程总览信息
	private void getTraceInfo(){
		// Reads the summary off the UI thread and centres the camera on the start point at zoom 10
		// before the trace points are loaded.
		new Thread(new Runnable(){
			@Override
			public void run() {
				mSummary = getIntent().getParcelableExtra("TraceSummary");
				if(mSummary!=null){
					if(aMap!=null){
						// Stored coordinates are divided by 3.6 million to get degrees, for
						// example 36,000,000 becomes 10.0; Y is used as latitude and X as
						// longitude.
						LatLng startPoint = new LatLng(
								mSummary.startPointCoordY / 3.6E06F, 
								mSummary.startPointCoordX / 3.6E06F);
						aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(startPoint, 10.0f));
					}
				}
				// The summary views are filled through mHandler so that fillSummaryView runs on
				// the thread that created the handler, which is the UI thread in initView.
				mHandler.sendEmptyMessage(MSG_SHOW_SUMMARY);
			}
		},"GetTraceSummaryThread").start();
	}
	
	/**
	 * Returns at once; the worker thread waits for getTraceInfo to publish mSummary, polling every
	 * 100 ms, and then draws the trace for its traceId.
	 */
	private synchronized void getTracePoints(){
		new Thread(new Runnable(){
			@Override
			public void run() {
				// mSummary，准备完成之后才能进行获取点的操作
				while(mSummary == null){
					SystemClock.sleep(100);
				}
				short traceId = mSummary.traceId;
				LogUtils.w("traceId = "+traceId);
				showTraceLine(traceId);
			}
		},"GetTracePointsThread").start();
	}
	
	private void initView() {
		// The map comes from the layout's SupportMapFragment, and it must exist before setupMap
		// and the map-loaded listener are set.
		if (aMap == null) {
			SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(
					R.id.map);
			aMap = mapFragment.getMap();
		}
		// The handler is created here, inside onCreate, so it is bound to the UI thread and
		// fillSummaryView runs there.
		mHandler = new TraceMapHandler(this);
		aMap.setOnMapLoadedListener(this);
		
		setupMap();
		
		// 返回按钮
		ImageButton backBtn = (ImageButton) findViewById(R.id.scd_title_backbtn);
		backBtn.setOnClickListener(this);
		
		// 显示路线列表按钮
		mOptionBtn = (Button)findViewById(R.id.scd_title_optionbtn);
		mOptionBtn.setVisibility(View.GONE);
		mOptionBtn.setEnabled(false);
		
		// 标题
		TextView titleTV = (TextView)findViewById(R.id.scd_trace_titletext);
		titleTV.setText(getString(R.string.trace_map));
		
		// 汇总信息显示
		holder = new SummaryViewHolder();
		holder.score = (TextView) findViewById(R.id.scd_map_summary_date_day);
		holder.monthDay = (TextView) findViewById(R.id.scd_map_summary_date_month_year);
		holder.edogCount = (TextView) findViewById(R.id.scd_map_summary_edogcount);
		holder.forbbiden = (TextView) findViewById(R.id.scd_map_summary_forbbiden);
		holder.length = (TextView) findViewById(R.id.scd_map_summary_length);
		holder.time = (TextView) findViewById(R.id.scd_map_summary_time);
		holder.hour = (TextView) findViewById(R.id.scd_map_summary_hour);
		holder.maxspeed = (TextView) findViewById(R.id.scd_map_summary_maxspeed);
	}
	
	/**
	 * Converts speed-camera records to LatLng in the same order, so index i in the result matches
	 * edogs.get(i); null input gives an empty list.
	 */
	private List<LatLng> parseEdogsLatLngPoints(List<TraceEdogInfo> edogs) {
		List<LatLng> lntlngs = new ArrayList<LatLng>();
		if(edogs!=null){
			for(TraceEdogInfo point : edogs){
				LatLng lntlng = new LatLng(point.latit / 3.6E06F, point.lon / 3.6E06F);
				lntlngs.add(lntlng);
			}
		}
		return lntlngs;
	}
	
	/**
	 * Same conversion for trace points; a null list gives an empty list rather than null.
	 */
	private List<LatLng> parseLatLngPoints(List<PointCoord> points) {
		List<LatLng> lntlngs = new ArrayList<LatLng>();
		if(points!=null){
			for(PointCoord point : points){
				LatLng lntlng = new LatLng(point.latit / 3.6E06F, point.lon / 3.6E06F);
				lntlngs.add(lntlng);
			}
		}
		return lntlngs;
	}
	
	/**
	 * Called from the Timer thread. It either redraws everything, when any overlay or the point
	 * list is missing, or appends only the points the engine reports for this refresh.
	 */
	private void refreshTrace() {
		if (!isCameraChanging) {
			while (mSummary == null) {
				SystemClock.sleep(100);
			}
			// If the line, the point list or either end marker was never created, the map is
			// cleared and the full trace is loaded again by showTraceLine.
			short traceId = mSummary.traceId;

			// 刷新地图
			// 如果点为空或者是覆盖物为空
			if (mLinePoints == null || mPolyline == null
					|| mStartMarker == null || mEndMarker == null) {
				aMap.clear();
				showTraceLine(traceId);
			} else {
				try {
					// 刷新之前获取一遍最新的数据
					TraceAndEdogInfo traceAndEdogInfo = GpsEngineManager
							.getInstance(this).getTraceAndEdogPoints(traceId, false);
					// New speed cameras are added as extra markers; the markers already on the map
					// are kept.
					showEdogs(traceAndEdogInfo.getEdogs());
					List<LatLng> latLngList = parseLatLngPoints(traceAndEdogInfo.getPoints());
					if (latLngList != null && !latLngList.isEmpty()) {
						// The new points are appended, and the whole list is set again on the
						// polyline, which then runs from the first stored point to the newest one.
						mLinePoints.addAll(latLngList);
						mPolyline.setPoints(mLinePoints);
						// 终点标记
						LatLng endPoint = mLinePoints.get(mLinePoints.size() - 1);
						if(mEndMarker == null){
							mEndMarker = aMap.addMarker(new MarkerOptions()
									.anchor(0.5f, 0.5f)
									.icon(BitmapDescriptorFactory.fromAsset("red_point.png")));
						}
						mEndMarker.setPosition(endPoint);
						
						// 刷新行程汇总信息
						mSummary = GpsEngineManager.getInstance(this).getSpecifTraceSummary(traceId);
						// The summary is reloaded from the engine for the same traceId, and the
						// views are updated on the UI thread through the handler.
						mHandler.sendEmptyMessage(MSG_SHOW_SUMMARY);
						
						if (mBoundsBuilder == null) {
							mBoundsBuilder = LatLngBounds.builder();
						}
						for (int i = 0; i < latLngList.size(); i++) {
							mBoundsBuilder.include(latLngList.get(i));
						}
						// The builder still holds every earlier point, so the camera fits the full
						// trace with 20 pixels of padding.
						LatLngBounds bounds = mBoundsBuilder.build();
						aMap.animateCamera(CameraUpdateFactory
								.newLatLngBounds(bounds, 20));
					}else{
						LogUtils.e("没有新轨迹点~~");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/** 设置地图部分ui的显示隐藏状态， 以及其他部分的状态 */
	private void setupMap() {
		// Only the compass is switched on here; the other UI controls keep the map's defaults.
		UiSettings settings = aMap.getUiSettings();
		settings.setCompassEnabled(true);
	}
	
	/**
	 * Synchronized on the activity, the same lock the resize thread in onCameraChangeFinish takes,
	 * so markers are not added to edogMarkers while that loop walks it.
	 */
	private synchronized void showEdogs(List<TraceEdogInfo> edogs){
		List<LatLng> edogList = parseEdogsLatLngPoints(edogs);
		if(edogList!=null && !edogList.isEmpty()){
			// While this flag is set, onCameraChangeFinish starts no resize thread.
			isEdogsChanging = true;
			// 电子眼图标
			for(int i=0;i<edogs.size();i++){
				LatLng position = edogList.get(i);
				TraceEdogInfo edogInfo = edogs.get(i);
				int type = edogInfo.type;
				short limitSpeed = (short)edogInfo.limitSpeed;
				String iconName;
				// Picks the icon file by camera type. Types 1 and 2 always use
				// "edog1_<limit>.png", for example limit 60 gives "edog1_60.png". Types 4, 5, 28
				// and 29 use the same form only when the limit is above 0, else "edog4.png". Any
				// other type uses "edog<type>.png", for example type 3 gives "edog3.png".
				switch (type) {
				case 1:
				case 2:
					iconName = new StringBuilder().append("edog1_")
							.append(limitSpeed).append(".png").toString();
					break;
				case 4:
				case 5:
				case 28:
				case 29:
					if (limitSpeed > 0) {
						// 显示限速
						iconName = new StringBuilder().append("edog1_").append(limitSpeed).append(".png").toString();
					} else {
						iconName = "edog4.png";
					}
					break;
				default:
					iconName = new StringBuilder().append("edog").append(type).append(".png").toString();
					break;
				}
				if(markerBitmapCache == null){
					markerBitmapCache = new HashMap<String,Bitmap>();
				}
				Bitmap iconBitmap = markerBitmapCache.get(iconName);
				// When the chosen asset cannot be loaded, the name switches to "edog_default.png",
				// so both the cache key and the marker snippet carry the fallback name.
				if(iconBitmap == null || iconBitmap.isRecycled()){
					iconBitmap = ImageUtils.getImageFromAssetsFile(this, iconName);
					if(iconBitmap==null){
						iconName = "edog_default.png";
						iconBitmap = ImageUtils.getImageFromAssetsFile(this, iconName);
					}
					markerBitmapCache.put(iconName, iconBitmap);
				}
				
				if(iconBitmap!=null){
					float scale = getScale();
					Bitmap zoomedIconBitmap = ImageUtils.zoomBitmap(iconBitmap, scale);
					
					// The snippet stores the icon name so that later zoom changes can find and
					// rescale the right bitmap.
					MarkerOptions markerOptions = new MarkerOptions()
							.position(position)
							.snippet(iconName)
							.anchor(0.5f, 0.5f)
							.icon(BitmapDescriptorFactory.fromBitmap(zoomedIconBitmap));
					
					Marker edogMarker = aMap.addMarker(markerOptions);
					if(edogMarkers==null){
						edogMarkers = new ArrayList<Marker>();
					}
					edogMarkers.add(edogMarker);
				}
			}
			// Reset only after every marker is added; for an empty list the flag is never touched.
			isEdogsChanging = false;
		}
	}
	
	// 获取并显示轨迹线
	private void showTraceLine(int traceId){
		TraceAndEdogInfo traceAndEdogInfo;
		try {
			// The full point set is requested with true; if the engine throws SCException, nothing
			// is drawn and the overlay fields stay as they were.
			traceAndEdogInfo = GpsEngineManager.getInstance(this).getTraceAndEdogPoints(traceId, true);
		} catch (SCException e) {
			e.printStackTrace();
			return;
		}
		List<TraceEdogInfo> edogs = traceAndEdogInfo.getEdogs();
		showEdogs(edogs);
		List<PointCoord> points = traceAndEdogInfo.getPoints();
		
		// 加到list中
		mLinePoints = parseLatLngPoints(points);
		// Start and end markers share one icon and are told apart by snippet; their titles are the
		// summary addresses shown in the info window on click.
		if(mLinePoints!=null && !mLinePoints.isEmpty()){
			// 起点
			mStartMarker = aMap.addMarker(new MarkerOptions()
					.anchor(0.5f, 0.5f)
					.title(mSummary.startAddress)
					.snippet("起点")
					.position(mLinePoints.get(0))
					.icon(BitmapDescriptorFactory.fromAsset("red_point.png")));
			// 终点
			mEndMarker = aMap.addMarker(new MarkerOptions()
					.anchor(0.5f, 0.5f)
					.title(mSummary.endAddress)
					.snippet("终点")
					.position(mLinePoints.get(mLinePoints.size() - 1))
					.icon(BitmapDescriptorFactory.fromAsset("red_point.png")));
			// gps 轨迹线
			mOptions = new PolylineOptions().addAll(mLinePoints)
					.color(Color.parseColor("#0BD637")).width(MAP_LINE_WIDTH)
					.setDottedLine(true)
					.geodesic(true)
					.setCustomTexture(BitmapDescriptorFactory.fromAsset("arrowline_texture.png"));
			// The polyline is a dotted geodesic line with the arrow texture from assets.
			mPolyline = aMap.addPolyline(mOptions);
			// A fresh builder is started here, so a full redraw drops bounds left from earlier
			// refreshes.
			mBoundsBuilder = LatLngBounds.builder();
			for (int i = 0; i < mLinePoints.size(); i++) {
				mBoundsBuilder.include(mLinePoints.get(i));
			}
			LatLngBounds bounds = mBoundsBuilder.build();
			aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 20));
		}else{
			LogUtils.e("轨迹点为空!!!");
		}
	}
	
	private SummaryViewHolder holder;
	
	private Button mOptionBtn;
	private Timer mTimer;
	/**
	 * Set to true only in onMapLoaded for a trace that is still being recorded; RefreshMapTask
	 * checks it on every tick.
	 */
	private boolean isRefreshing = false;
	private TraceMapHandler mHandler;
	
	private class SummaryViewHolder {
		private TextView length, time, score, edogCount, maxspeed, forbbiden, monthDay, hour;
	}
	
	/**
	 * Static and holding only a weak reference, so a queued message does not keep a destroyed
	 * activity alive; messages that arrive after it is collected are dropped.
	 */
	private static class TraceMapHandler extends Handler{
		private WeakReference<TraceMapActivity> rActivity;
		
		public TraceMapHandler(TraceMapActivity activity){
			rActivity = new WeakReference<TraceMapActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			if(rActivity == null){
				return;
			}
			TraceMapActivity activity = rActivity.get();
			if(activity == null){
				return;
			}
			switch (msg.what) {
			case MSG_SHOW_SUMMARY:
				activity.fillSummaryView();
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Runs on the Timer thread, not the UI thread, so refreshTrace and the map calls it makes run
	 * off the UI thread.
	 */
	private class RefreshMapTask extends TimerTask{
		@Override
		public void run() {
			if(isRefreshing){
				refreshTrace();
			}
		}
	}
	
	private void startRefreshTask(){
		TimerTask task = new RefreshMapTask();
		mTimer = new Timer("RefreshMapTimer");
		// The first refresh comes ten seconds after the map loads, and then one every ten seconds
		// until onDestroy cancels the timer.
		mTimer.schedule(task, REFRESH_DELAY, REFRESH_DELAY);
	}
	
	
}
