/*
 * Checks the traffic statistics end to end. Packages are served in two halves so that each
 * download is seen in progress. An earlier install's sums are restored from the SD card, and
 * connectivity and power broadcasts add state rows. The options screen's traffic dialog must then
 * show the restored total and each item's month sum. A second test checks that an item's month sum
 * leaves out a row from the previous month.
 */
package com.autonavi.smartcd.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.text.format.Formatter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.autonavi.smartcd.Host;
import com.autonavi.smartcd.R;
import com.autonavi.smartcd.service.EdogService;
import com.autonavi.smartcd.service.WholePackageTest;
import com.autonavi.smartcd.ui.activity.EyeBroadcastActivity;
import com.autonavi.smartcd.ui.activity.OptionsActivity;
import com.autonavi.smartcd.utils.Const;

import localserver.LocalServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Properties;
import java.util.concurrent.Semaphore;

@RunWith(RobolectricTestRunner.class)
public class TrafficTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void statisticsShowWhatDownloadsAndConnectivityRecorded() throws Exception {
		File root = tmp.newFolder();
		LocalServer server = Host.startServer(root);
		// The version files the engine's start fetches: one a single fast chunk each.
		byte[] edogSeed = "edog seed".getBytes("UTF-8"), topSeed = "top seed".getBytes("UTF-8"),
				topVersions = "top versions".getBytes("UTF-8");
		// Written after startServer, so these replace the topology version files it wrote, and
		// their lengths are what the expected sums below add.
		new File(root, "smartcd/egrid").mkdirs();
		new File(root, "smartcd/tgrid").mkdirs();
		Files.write(new File(root, "smartcd/egrid/edogvermgrmakever.dat").toPath(), edogSeed);
		Files.write(new File(root, "smartcd/tgrid/topvermgrmakever.dat").toPath(), topSeed);
		Files.write(new File(root, "smartcd/tgrid/topvermgr.dat").toPath(), topVersions);
		// sizes, rests and paths line up by index: 0 is the edog package, 1 the voice package, 2
		// the province package for adcode 110000.
		long[] sizes = new long[3];
		Semaphore[] rests = new Semaphore[3];
		String[] paths = { "edog.zip", "voice.zip", "top/province/verdata/110000.zip" };
		for (int i = 0; i < 3; i++) {
			byte[] body = Files.readAllBytes(new File(root, "smartcd/" + paths[i]).toPath());
			sizes[i] = body.length;
			// Each semaphore holds back the second half of its package until sendRest releases it.
			rests[i] = WholePackageTest.serveInTwoParts(server, "/smartcd/" + paths[i], body);
		}
		// What an earlier install saved on the SD card; the first run reads it back.
		Properties saved = new Properties();
		// The month sums the restored file starts from; each expected value below adds to them the
		// bytes downloaded in this run.
		saved.setProperty("total_month", "5000000");
		saved.setProperty("item_edog_month", "1000");
		saved.setProperty("item_voice_month", "2000");
		saved.setProperty("item_topo_month", "3000");
		new File(Const.APP_SDCARD_PATH + "cache").mkdirs();
		try (OutputStream out = new FileOutputStream(Const.APP_SDCARD_PATH + "cache/ts.tmp")) {
			saved.store(out, null);
		}

		// The launcher's data download (edog, then voice), over mobile data.
		Host.enableGps();
		Robolectric.buildActivity(EyeBroadcastActivity.class).setup();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		((CheckBox) ask.findViewById(R.id.download_check_edog)).setChecked(true);
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Released in the order the app downloads them: edog first, then voice.
		sendRest(rests[0], Const.ZIP_EDOG_FILEPATH + ".tmp", sizes[0]);
		sendRest(rests[1], Const.VOICE_ZIP_FILEPATH + ".tmp", sizes[1]);
		assertTrue(Host.waitFor(() -> new File(Const.APP_SDCARD_PATH + "data/voice/navsound.mabc").exists(), 20000));
		// A province topology package, twice, asked for as the engine asks EdogService. EdogService
		// writes its row when its first download ends, and counts into it from then on.
		EdogService service = null;
		for (Service s : Host.runStartedServices()) {
			// Keeps the last EdogService among the started services and passes over any other
			// kind.
			service = s instanceof EdogService ? (EdogService) s : service;
		}
		File zip = new File(Const.APP_SDCARD_PATH + "data/110000.zip");
		for (int i = 0; i < 2; i++) {
			// 4 is the type that Host's topvermgr.dat gives the province package.
			service.onDownloadData("http://203.0.113.8:8080/smartcd/top/province/verdata/110000.zip", 4);
			sendRest(rests[2], zip + ".tmp", sizes[2]);
			// Waiting until neither the zip nor its .tmp is left keeps the two rounds from
			// overlapping.
			assertTrue(Host.waitFor(() -> !zip.exists() && !new File(zip + ".tmp").exists(), 5000));
		}
		// Each download counts in full: the packages, the edog seed (the package is the latest) and
		// both topology version files.
		long edog = 1000 + sizes[0] + edogSeed.length;
		long voice = 2000 + sizes[1];
		// Worked for the topology item: 3000 restored, plus the province package counted twice,
		// plus the 8-byte top seed and the 12-byte top versions file.
		long topo = 3000 + 2 * sizes[2] + topSeed.length + topVersions.length;
		// Not asserted: this only gives the counts up to 5 s to settle, and the dialog checks
		// below carry the assertions.
		Host.waitFor(() -> TrafficManager.readItemTraffic(Host.app(), TrafficManager.ITEM_TOP, true) == topo
				&& TrafficManager.readItemTraffic(Host.app(), TrafficManager.ITEM_EDOG, true) == edog, 5000);

		// Mobile, then Wi-Fi, boot and shutdown, as the platform would announce them.
		Context app = Host.app();
		// The first broadcast goes out with the shadow's default network state; the second goes
		// out after mobile is set disconnected and Wi-Fi connected.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, false));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		app.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
		shadowOf(Looper.getMainLooper()).idle();
		// The restored total, then one row a change (Robolectric counts no bytes for the app's uid).
		assertEquals("2030123", column(app, "SELECT state FROM current ORDER BY id"));

		OptionsActivity opt = Robolectric.buildActivity(OptionsActivity.class).setup().get();
		// Clicking the traffic entry opens the dialog that the latest-dialog lookup below picks
		// up.
		opt.findViewById(R.id.scd_options_traffics).performClick();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(size(5000000), text(d, R.id.traffics_total_month));
		// ts.tmp holds no separate value for today, yet today's total must equal the restored
		// month total.
		assertEquals(size(5000000), text(d, R.id.traffics_total_today));
		assertEquals(size(edog), text(d, R.id.traffics_edog_month));
		assertEquals(size(voice), text(d, R.id.traffics_voice_month));
		assertEquals(size(topo), text(d, R.id.traffics_topo_month));
		// Other is the month total less the three items, e.g. 5000000 - edog - voice - topo, where
		// edog = 1000 + the edog package + the 9-byte edog seed.
		assertEquals(size(5000000 - edog - voice - topo), text(d, R.id.traffics_other_month));
		server.stop();
	}

	@Test
	public void monthBeginsOnTheFirst() {
		// Day 1 of this month minus one day is the last day of the previous month, and setting the
		// hour to noon keeps the row away from either midnight.
		Calendar lastMonth = Calendar.getInstance();
		lastMonth.set(Calendar.DATE, 1);
		lastMonth.add(Calendar.DATE, -1);
		lastMonth.set(Calendar.HOUR_OF_DAY, 12);
		ContentValues row = new ContentValues();
		row.put("timestamp", lastMonth.getTimeInMillis());
		row.put("item", TrafficManager.ITEM_VOICE);
		row.put("ts", 700);
		SQLiteDatabase db = new TrafficDBHelper(Host.app()).getWritableDatabase();
		db.insert(TrafficDBHelper.TABLE_NAME_ITEM, null, row);
		db.close();
		// A read with true must give 300, not 1000, because the 700 bytes dated last month fall
		// outside the current month.
		TrafficManager.writeItemTraffic(Host.app(), TrafficManager.ITEM_VOICE, 300);
		assertEquals(300, TrafficManager.readItemTraffic(Host.app(), TrafficManager.ITEM_VOICE, true));
	}

	/** Lets the app take in the first half of a download and its first progress report, then sends the rest. */
	private static void sendRest(Semaphore rest, String tmpFile, long size) {
		// The first part is expected to be size / 2 bytes rounded down, e.g. 500 bytes of a
		// 1001-byte package.
		assertTrue(Host.waitFor(() -> new File(tmpFile).length() == size / 2, 20000));
		// A condition that never holds just runs the main looper for about 300 ms, which gives the
		// app time for its first progress report.
		Host.waitFor(() -> false, 300);
		rest.release();
	}

	/**
	 * Joins column 0 of every row in query order with no separator; no rows give an empty string.
	 */
	private static String column(Context c, String sql) {
		SQLiteDatabase db = new TrafficDBHelper(c).getReadableDatabase();
		StringBuilder sb = new StringBuilder();
		try (Cursor cur = db.rawQuery(sql, null)) {
			while (cur.moveToNext()) {
				sb.append(cur.getString(0));
			}
		}
		db.close();
		return sb.toString();
	}

	private static String size(long bytes) {
		// Gives the expected text in Android's file-size format for the app's context.
		return Formatter.formatFileSize(Host.app(), bytes);
	}

	private static String text(AlertDialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}
}
