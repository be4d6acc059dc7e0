package com.autonavi.smartcd.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.autonavi.smartcd.Host;
import com.autonavi.smartcd.R;
import com.autonavi.smartcd.manager.GpsEngineManager;
import com.autonavi.smartcd.model.TimeFormat;
import com.autonavi.smartcd.model.TraceSummary;
import com.autonavi.smartcd.service.EdogService;
import com.autonavi.smartcd.utils.Const;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The trace jobs from the list: each test records a trace through EdogService and the engine, from
 * GPS fixes, and works on it. The engine keeps earlier tests' traces; the newest is the list's
 * first row.
 */
@RunWith(RobolectricTestRunner.class)
public class TraceJobsTest {
	private static final long T0 = 1425817845000L; // 2015-03-08 12:30:45 UTC
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private LocalServer server;
	private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();
	private final Locale locale = Locale.getDefault();

	@Before
	public void startEngine() throws Exception {
		server = Host.startServer(tmp.newFolder());
		Host.enableGps();
		Host.startEdogService("driver1");
	}

	@After
	public void closeScreens() {
		Locale.setDefault(locale);
		for (ActivityController<?> c : opened) {
			c.pause().stop().destroy();
		}
		server.stop();
	}

	/** Gives a fix per {lat, lon, speed m/s, seconds after T0}. */
	private static void drive(double[]... fixes) {
		for (double[] f : fixes) {
			Host.fix(f[0], f[1], (float) f[2], 90f, T0 + (long) (f[3] * 1000));
		}
	}

	/** Six fixes 17 m apart, a second apart: a speed-up (10 to 14 m/s) and a hard brake (14 to 8). */
	private static void driveShortTrip() {
		double[] speeds = { 10, 14, 14, 14, 8, 8 };
		for (int i = 0; i < speeds.length; i++) {
			drive(new double[] { 39.9, 116.4 + i * 0.0002, speeds[i], i });
		}
	}

	private <T extends Activity> T open(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		opened.add(c);
		return c.get();
	}

	private TraceListActivity openList() {
		final TraceListActivity list = open(TraceListActivity.class, null);
		assertTrue(Host.waitFor(() -> text(firstRow(list), R.id.scd_item_start).length() > 0, 10000));
		return list;
	}

	/** The list's first row, as laid out on the screen. */
	private static View firstRow(TraceListActivity list) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		ListView lv = list.findViewById(R.id.scd_tracelist_listview);
		return lv.getChildAt(0);
	}

	private static String text(View row, int id) {
		return row == null ? "" : ((TextView) row.findViewById(id)).getText().toString();
	}

	/** A private field: what the map stand-in and the views hold. */
	@SuppressWarnings("unchecked")
	private static <T> T field(Object o, String name) {
		try {
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	public void listShowsTheRecordedTraceAndFollowsTheCurrentOne() {
		driveShortTrip();
		final TraceListActivity list = openList();
		View row = firstRow(list);
		// Engine scores: a brake costs the trace score 5 (95), each harsh step the oil score 5 (90).
		assertEquals("92分", text(row, R.id.scd_item_score));
		assertEquals("3月8日", text(row, R.id.scd_item_date_month_year));
		assertEquals("85米", text(row, R.id.scd_item_length));
		assertEquals("5秒", text(row, R.id.scd_item_time));
		assertEquals("0", text(row, R.id.scd_item_edogcount));
		assertEquals("0", text(row, R.id.scd_item_forbbiden));
		assertEquals(0, ((ProgressBar) row.findViewById(R.id.scd_item_progress)).getProgress());
		assertEquals("N 39.9000, E 116.4000", text(row, R.id.scd_item_start));
		assertEquals("当前位置", text(row, R.id.scd_item_end));

		// Still recording: the row takes two more fixes at its next refresh, 10 s on.
		drive(new double[] { 39.9, 116.4012, 8, 6 }, new double[] { 39.9, 116.4014, 8, 7 });
		assertTrue(Host.waitFor(() -> "119米".equals(text(firstRow(list), R.id.scd_item_length)), 15000));
		assertEquals("7秒", text(firstRow(list), R.id.scd_item_time));
	}

	@Test
	public void listShowsWhereTheTripEndedOnceTheRecordingStops() throws Exception {
		driveShortTrip();
		final TraceListActivity list = openList();
		assertEquals("当前位置", text(firstRow(list), R.id.scd_item_end));
		// The recording ends, as EdogService's exit ends it; the list stays open.
		GpsEngineManager.getInstance(Host.app()).TC_Exit();
		assertTrue(Host.waitFor(() -> "N 39.9000, E 116.4010".equals(text(firstRow(list), R.id.scd_item_end)), 15000));
	}

	@Test
	public void aTripWithNoBytesOrDurationShowsInTheListAndOnItsScoreCard() {
		TraceListActivity list = open(TraceListActivity.class, null);
		assertTrue(Host.waitFor(() -> list.getTraces() != null, 10000));
		// As a summary may come from the engine: no bytes recorded, start and end in the same second.
		TraceSummary s = new TraceSummary();
		s.startTime = new TimeFormat(T0);
		s.endTime = new TimeFormat(T0);
		s.traceScore = 90;
		s.oilScore = 90;
		list.getTraces().add(0, s);
		ListView lv = list.findViewById(R.id.scd_tracelist_listview);
		((BaseAdapter) lv.getAdapter()).notifyDataSetChanged();
		assertEquals(0, ((ProgressBar) firstRow(list).findViewById(R.id.scd_item_progress)).getProgress());
		assertEquals("0秒", text(firstRow(list), R.id.scd_item_time));
		firstRow(list).findViewById(R.id.scd_item_score).performClick();
		DriveScoreActivity card = open(DriveScoreActivity.class, shadowOf(list).getNextStartedActivity());
		assertEquals("平均速度 0 km/h", text(card.getWindow().getDecorView(), R.id.tv_score_average_speed));
	}

	@Test
	public void listOpenedBeforeTheDriveShowsTheTripAtItsRefresh() {
		final TraceListActivity list = open(TraceListActivity.class, null);
		driveShortTrip();
		// While nothing is recording, its timer reloads the whole list, 10 s on.
		assertTrue(Host.waitFor(() -> "当前位置".equals(text(firstRow(list), R.id.scd_item_end)), 15000));
		assertEquals("85米", text(firstRow(list), R.id.scd_item_length));
	}

	@Test
	public void mapDrawsTheTraceAndFollowsTheCurrentOne() {
		driveShortTrip();
		TraceListActivity list = openList();
		ListView lv = list.findViewById(R.id.scd_tracelist_listview);
		lv.performItemClick(firstRow(list), 0, 0);
		final TraceMapActivity map = open(TraceMapActivity.class, shadowOf(list).getNextStartedActivity());
		AMap aMap = field(map, "aMap");
		final List<?> lines = field(aMap, "polylines");
		assertTrue(Host.waitFor(() -> lines.size() == 1, 10000));
		List<?> markers = field(aMap, "markers");
		assertEquals(2, markers.size());
		assertPosition(39.9, 116.4, markers.get(0), "起点");
		assertPosition(39.9, 116.401, markers.get(1), "终点");
		assertEquals(6, ((List<?>) field(lines.get(0), "points")).size());
		final TextView length = map.findViewById(R.id.scd_map_summary_length);
		assertEquals("92分", ((TextView) map.findViewById(R.id.scd_map_summary_date_day)).getText().toString());
		assertEquals("85m", length.getText().toString());

		// Still recording: two more fixes reach the map at its next refresh, 10 s on.
		drive(new double[] { 39.9, 116.4012, 8, 6 }, new double[] { 39.9, 116.4014, 8, 7 });
		assertTrue(Host.waitFor(() -> "119m".equals(length.getText().toString()), 15000));
		assertEquals(8, ((List<?>) field(lines.get(0), "points")).size());
		assertPosition(39.9, 116.4014, markers.get(1), "终点");
		assertEquals(116.4007, aMap.getCameraPosition().target.longitude, 1e-5);
	}

	@Test
	public void aCameraPassedOverTheLimitCountsInTheListAndShowsOnTheMap() throws Exception {
		// The edog package's cameras, as its download leaves them.
		File cameras = new File(Const.EDOG_FILEPATH + "edogdata.dat");
		cameras.getParentFile().mkdirs();
		Files.write(cameras.toPath(), Host.CAMERAS.getBytes("UTF-8"));
		// Past the camera at E 116.42 (limit 60) at 72 km/h.
		drive(new double[] { 39.9, 116.415, 20, 0 }, new double[] { 39.9, 116.419, 20, 20 },
				new double[] { 39.9, 116.421, 20, 25 });
		TraceListActivity list = openList();
		assertEquals("1", text(firstRow(list), R.id.scd_item_edogcount));
		assertEquals("1", text(firstRow(list), R.id.scd_item_forbbiden));
		ListView lv = list.findViewById(R.id.scd_tracelist_listview);
		lv.performItemClick(firstRow(list), 0, 0);
		TraceMapActivity map = open(TraceMapActivity.class, shadowOf(list).getNextStartedActivity());
		List<?> markers = field(field(map, "aMap"), "markers");
		assertTrue(Host.waitFor(() -> markers.size() == 3, 10000));
		Object camera = markers.stream().filter(m -> "edog1_60.png".equals(field(field(m, "options"), "snippet")))
				.findFirst().get();
		assertPosition(39.9, 116.42, camera, "edog1_60.png");
	}

	private static void assertPosition(double lat, double lon, Object marker, String snippet) {
		Object options = field(marker, "options");
		LatLng at = field(options, "position");
		assertEquals(lat, at.latitude, 1e-5);
		assertEquals(lon, at.longitude, 1e-5);
		assertEquals(snippet, field(options, "snippet"));
	}

	@Test
	public void scoreCardShowsTheTripFromTheRowsScore() {
		// A speed-up and a brake, then a long haul with a fix an hour: 700 km in 7 h.
		drive(new double[] { 39.9, 116.4, 10, 0 }, new double[] { 39.8998, 116.4, 16, 1 },
				new double[] { 39.8996, 116.4, 10, 2 });
		for (int i = 1; i <= 7; i++) {
			drive(new double[] { 39.8996 - i * 0.9, 116.4, 28, 2 + i * 3600 });
		}
		TraceListActivity list = openList();
		firstRow(list).findViewById(R.id.scd_item_score).performClick();
		DriveScoreActivity card = open(DriveScoreActivity.class, shadowOf(list).getNextStartedActivity());
		View screen = card.getWindow().getDecorView();
		assertEquals("里程 700.6公里", text(screen, R.id.tv_score_miles));
		assertEquals("用时 7小时0分钟", text(screen, R.id.tv_score_durationtime));
		assertEquals("平均速度 100 km/h", text(screen, R.id.tv_score_average_speed));
		assertEquals("最高速度 101 km/h", text(screen, R.id.tv_score_maxspeed));
		assertEquals("急刹车 1 次", text(screen, R.id.tv_score_brake));
		final Object oil = card.findViewById(R.id.rp_score_oil), safe = card.findViewById(R.id.rp_score_safe);
		assertTrue(Host.waitFor(() -> (Integer) field(oil, "mProgress") == 90 && (Integer) field(safe, "mProgress") == 95,
				10000));
	}

	@Test
	public void uploadSendsThePointsOverWifiAndTheListShowsIt() throws Exception {
		// A phone set to a comma-decimal language: the numbers still go up with a point.
		Locale.setDefault(Locale.GERMANY);
		driveShortTrip();
		final TraceListActivity list = openList();
		ConnectivityManager cm = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		Host.runStartedServices();
		assertTrue(Host.waitFor(
				() -> ((ProgressBar) firstRow(list).findViewById(R.id.scd_item_progress)).getProgress() == 100, 20000));
		assertEquals(View.VISIBLE, firstRow(list).findViewById(R.id.scd_item_delete_checkbox).getVisibility());
		// The engine hands out the oldest trace first, so this one's points come last.
		List<Map<String, String>> sent = server.uploads();
		Map<String, String> first = sent.get(sent.size() - 6), last = sent.get(sent.size() - 1);
		assertEquals(String.valueOf(T0), first.get("gps_time"));
		assertEquals("116.4", first.get("x"));
		assertEquals("39.9", first.get("y"));
		assertEquals("36", first.get("speed"));
		assertEquals("driver1", first.get("reserve1"));
		assertTrue(first.get("reserve2"), first.get("reserve2").matches("starnum:\\d+\\^accuary:6\\.0\\^runstate:\\d+\\^netstate:\\d+\\^"));
		assertEquals(String.valueOf(T0 + 5000), last.get("gps_time"));
		assertEquals("28.8", last.get("speed"));
	}

	@Test
	public void withoutMobileDataAndWifiDownUploadWaitsForWifi() throws Exception {
		driveShortTrip();
		final TraceListActivity list = openList();
		// A device with no mobile radio, its Wi-Fi down when the upload service starts.
		ConnectivityManager cm = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		Host.runStartedServices();
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// The service looks again an hour later.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
		assertTrue(Host.waitFor(
				() -> ((ProgressBar) firstRow(list).findViewById(R.id.scd_item_progress)).getProgress() == 100, 20000));
	}

	@Test
	public void deleteRemovesTheSelectedUploadedTraces() throws Exception {
		driveShortTrip();
		final TraceListActivity list = openList();
		// Robolectric's network is mobile data only, where the option lets traces go up.
		PreferenceManager.getDefaultSharedPreferences(Host.app()).edit().putInt("UploadNetStatus", 1).commit();
		Host.runStartedServices();
		assertTrue(Host.waitFor(
				() -> firstRow(list).findViewById(R.id.scd_item_delete_checkbox).getVisibility() == View.VISIBLE, 20000));
		list.getOptionBtn().performClick();
		assertEquals("删除", list.getOptionBtn().getText().toString());
		list.getOptionBtn().performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Host.waitFor(() -> firstRow(list) == null && list.getNoListTV().getVisibility() == View.VISIBLE, 20000));
		// The engine keeps none of them: a new list is empty too.
		final TraceListActivity again = open(TraceListActivity.class, null);
		assertTrue(Host.waitFor(() -> again.getTraces() != null && again.getTraces().isEmpty(), 10000));
	}
}
