/*
 * Tests the whole-package downloads against a local server: the edog and top packages through
 * EdogWholeService and TopWholeService, and province zips through the options screen's province
 * list. Tests start either from OptionsActivity or by building the services directly. They then
 * poll files under the Const paths, the services' stopped-by-self state, notifications and
 * recorded broadcasts. serveInTwoParts stalls a response halfway so a cancel can land
 * mid-download, and TopologyDataTest uses it too. The edog package's notification has id 0 and the
 * top package's id 1, and the options buttons' labels show which broadcast the screen received.
 */
package com.autonavi.smartcd.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.autonavi.smartcd.Host;
import com.autonavi.smartcd.R;
import com.autonavi.smartcd.manager.TrafficManager;
import com.autonavi.smartcd.ui.activity.CancelDownloadDialogActivity;
import com.autonavi.smartcd.ui.activity.OptionsActivity;
import com.autonavi.smartcd.ui.adapter.ProvinceListAdapter;
import com.autonavi.smartcd.utils.Const;
import com.autonavi.smartcd.utils.SDCardUtils;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WholePackageTest {
	/**
	 * A fresh server root per test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Every test assigns it; stopped after each test.
	 */
	private LocalServer server;

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void edogPackageDownloadsIntoDataEdog() throws Exception {
		File root = tmp.newFolder();
		server = Host.startServer(root);
		// A stale file in the edog folder; a completed package replaces the folder's contents, so
		// it must be gone afterwards.
		File old = new File(Const.EDOG_FILEPATH, "old.dat");
		old.getParentFile().mkdirs();
		old.createNewFile();
		OptionsActivity opt = Robolectric.buildActivity(OptionsActivity.class).setup().get();
		Button btn = (Button) opt.findViewById(R.id.scd_options_download_edog);
		btn.performClick();
		// The label changes as soon as the click starts the download.
		assertEquals(opt.getString(R.string.download_edog_progress), btn.getText().toString());
		// The click started one service, the edog package service, and running it begins the
		// download.
		EdogWholeService service = (EdogWholeService) Host.runStartedServices().get(0);

		// The service stops itself once the package is in place.
		assertTrue(Host.waitFor(() -> shadowOf(service).isStoppedBySelf(), 20000));
		assertEquals(Host.CAMERAS, read(new File(Const.EDOG_FILEPATH, "edogdata.dat")));
		// The stale file, the downloaded zip and the unzip folder are all removed.
		assertFalse(old.exists());
		assertFalse(new File(Const.ZIP_EDOG_FILEPATH).exists());
		assertFalse(new File(Const.APP_SDCARD_PATH + "data/edogunzip").exists());
		assertEquals("下载完毕。", notification(0).extras.getString(Notification.EXTRA_TEXT));
		// Over mobile data (Robolectric's network) the whole download counts, though it came in one go.
		long size = new File(root, "smartcd/edog.zip").length();
		// Polled, then compared with the full zip size as served.
		assertTrue(Host.waitFor(() -> TrafficManager.readItemTraffic(opt, TrafficManager.ITEM_EDOG, true) == size, 5000));
		// The options screen took the DONE broadcast: the engine reads the package as the latest, and
		// the button starts a download again.
		assertEquals(opt.getString(R.string.download_edog_whole_finished), btn.getText().toString());
		// A second click starting a new service proves the button is active again, which the label
		// alone would not.
		btn.performClick();
		assertNotNull(shadowOf(Host.app()).getNextStartedService());
	}

	@Test
	public void cancelFromTheNotificationStopsTheDownload() throws Exception {
		File root = tmp.newFolder();
		server = Host.startServer(root);
		// Registers a handler at the zip's path that sends the file's own bytes in two halves.
		Semaphore rest = serveInTwoParts(server, "/smartcd/edog.zip",
				Files.readAllBytes(new File(root, "smartcd/edog.zip").toPath()));
		// An older package, without the index of the latest.
		File old = new File(Const.EDOG_FILEPATH, "old.dat");
		old.getParentFile().mkdirs();
		old.createNewFile();
		new File(Const.EDOG_FILEPATH, "edogidx.dat").delete();
		OptionsActivity opt = Robolectric.buildActivity(OptionsActivity.class).setup().get();
		Button btn = (Button) opt.findViewById(R.id.scd_options_download_edog);
		btn.performClick();
		EdogWholeService service = (EdogWholeService) Host.runStartedServices().get(0);
		// Some progress shows that the first half arrived before the cancel.
		assertTrue(Host.waitFor(() -> notification(0).extras.getInt(Notification.EXTRA_PROGRESS) > 0, 20000));
		cancelFromNotification(0);
		// Checked at once because cancelFromNotification has already idled the main looper.
		assertTrue(shadowOf(service).isStoppedBySelf());
		// The download notification is removed on cancel.
		assertNull(notification(0));
		// The stalled half is released after the cancel. After a half-second pause, the zip is
		// still not kept and the old data are not replaced.
		rest.release();
		Host.waitFor(() -> false, 500);
		assertFalse(new File(Const.ZIP_EDOG_FILEPATH).exists());
		assertTrue(old.exists());
		// The options screen took the CANCEL broadcast: the button is back as it was and starts a
		// download again.
		assertEquals(opt.getString(R.string.download_edog_whole), btn.getText().toString());
		// The text colour is restored as well as the label.
		assertEquals(opt.getResources().getColor(R.color.light_black), btn.getCurrentTextColor());
		btn.performClick();
		assertNotNull(shadowOf(Host.app()).getNextStartedService());
	}

	@Test
	public void topPackageFromItsOptionsRowIsCancelledThenDownloadsIntoDataTop() throws Exception {
		File root = tmp.newFolder();
		server = Host.startServer(root);
		Semaphore rest = serveInTwoParts(server, "/smartcd/top.zip",
				Files.readAllBytes(new File(root, "smartcd/top.zip").toPath()));
		File old = new File(Const.TOP_FILEPATH, "old.dat");
		old.getParentFile().mkdirs();
		old.createNewFile();
		OptionsActivity opt = Robolectric.buildActivity(OptionsActivity.class).setup().get();
		View row = opt.findViewById(R.id.scd_options_download_top);
		Button edogBtn = (Button) opt.findViewById(R.id.scd_options_download_edog);
		row.performClick();
		// While the top package downloads, the edog button shows that another download is running.
		assertEquals(opt.getString(R.string.download_other_downloading), edogBtn.getText().toString());
		TopWholeService first = (TopWholeService) Host.runStartedServices().get(0);
		// The top package's notification uses id 1.
		assertTrue(Host.waitFor(() -> notification(1).extras.getInt(Notification.EXTRA_PROGRESS) > 0, 20000));
		cancelFromNotification(1);
		assertTrue(shadowOf(first).isStoppedBySelf());
		rest.release();
		// Once cancelled, the edog button returns to its idle label.
		assertEquals(opt.getString(R.string.download_edog_whole), edogBtn.getText().toString());

		// The options screen took the CANCEL broadcast: the row starts the download again.
		server.http().removeContext("/smartcd/top.zip");
		// With the stalling handler removed, this attempt is served the whole file from the server
		// root.
		row.performClick();
		TopWholeService second = (TopWholeService) Host.runStartedServices().get(0);
		assertTrue(Host.waitFor(() -> shadowOf(second).isStoppedBySelf(), 20000));
		// idx is the content of the package's index file as served.
		assertEquals("idx", read(new File(Const.TOP_FILEPATH, "topidx.dat")));
		assertFalse(old.exists());
		assertFalse(new File(Const.ZIP_TOP_FILEPATH).exists());
		assertFalse(new File(Const.APP_SDCARD_PATH + "data/topunzip").exists());
		// And the DONE broadcast.
		row.performClick();
		assertNotNull(shadowOf(Host.app()).getNextStartedService());
	}

	@Test
	public void provinceListFromItsOptionsRowDownloadsOneProvinceThenAnother() throws Exception {
		server = Host.startServer(tmp.newFolder());
		// The data folder, as the main screen's start leaves it.
		File data = new File(Const.APP_SDCARD_PATH + "data");
		// Created here because the province download writes into it.
		data.mkdirs();
		OptionsActivity opt = Robolectric.buildActivity(OptionsActivity.class).setup().get();
		opt.findViewById(R.id.scd_options_top_province).performClick();
		// The province list sits in a dialog whose custom frame holds the ListView as its first
		// child.
		ListView list = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.custom)).getChildAt(0);
		ProvinceListAdapter adapter = (ProvinceListAdapter) list.getAdapter();
		// The list fills from the server, so its count is polled until it matches every province.
		assertTrue(Host.waitFor(() -> adapter.getCount() == Host.PROVINCES.length, 20000));
		for (int i = 0; i < Host.PROVINCES.length; i++) {
			assertEquals(Host.PROVINCES[i], text(adapter.getView(i, null, list), R.id.scd_options_provincelist_item_text));
		}

		// The first two provinces, one after the other.
		for (int i = 0; i < 2; i++) {
			String adcode = String.valueOf(Host.ADCODES[i]);
			Button btn = (Button) adapter.getView(i, null, list).findViewById(R.id.scd_options_provincelist_item_downbtn);
			assertTrue(btn.isEnabled());
			btn.performClick();
			// Downloaded, unzipped, handed to the engine and then removed; the row shows it done.
			assertTrue(Host.waitFor(() -> PreferenceManager.getDefaultSharedPreferences(opt).getInt(adcode + "_status", 0) == 2
					&& !new File(data, adcode + ".zip").exists() && !new File(data, adcode + ".dat").exists(), 20000));
			// The partial .tmp download must not remain either.
			assertFalse(new File(data, adcode + ".zip.tmp").exists());
			// A fresh row view reflects the stored status: labelled finished and disabled.
			Button done = (Button) adapter.getView(i, null, list).findViewById(R.id.scd_options_provincelist_item_downbtn);
			assertEquals(opt.getString(R.string.finished), done.getText().toString());
			assertFalse(done.isEnabled());
		}
	}

	/** Runs the edog and then the top package service to their end; returns the last broadcast of each. */
	private static String[] runBothPackages() throws Exception {
		// Leftover zips from earlier tests are cleared, so the later checks on these paths see
		// only what these runs left.
		String[] last = new String[2];
		new File(Const.ZIP_EDOG_FILEPATH).delete();
		new File(Const.ZIP_TOP_FILEPATH).delete();
		List<Class<? extends Service>> services = Arrays.asList(EdogWholeService.class, TopWholeService.class);
		for (int i = 0; i < 2; i++) {
			// Built and started directly, without the options screen; startCommand passes flags 0
			// and start id 1.
			Service s = Robolectric.buildService(services.get(i)).create().startCommand(0, 1).get();
			assertTrue(Host.waitFor(() -> shadowOf(s).isStoppedBySelf(), 20000));
			// Read after each service stops, so last[i] is the final broadcast up to then, from
			// service i.
			List<Intent> sent = shadowOf(Host.app()).getBroadcastIntents();
			last[i] = sent.get(sent.size() - 1).getAction();
		}
		return last;
	}

	@Test
	public void firstPackagesMakeTheirDataFolders() throws Exception {
		server = Host.startServer(tmp.newFolder());
		// Both data folders are removed to check that the services create them.
		SDCardUtils.deleteAll(new File(Const.EDOG_FILEPATH));
		SDCardUtils.deleteAll(new File(Const.TOP_FILEPATH));
		runBothPackages();
		assertEquals(Host.CAMERAS, read(new File(Const.EDOG_FILEPATH, "edogdata.dat")));
		assertEquals("idx", read(new File(Const.TOP_FILEPATH, "topidx.dat")));
	}

	@Test
	public void aPackageCutShortIsAnErrorAndIsNotKept() throws Exception {
		File root = tmp.newFolder();
		server = Host.startServer(root);
		for (String zip : new String[] { Const.ZIP_EDOG_FILENAME, Const.ZIP_TOP_FILENAME }) {
			File f = new File(root, "smartcd/" + zip);
			byte[] body = Files.readAllBytes(f.toPath());
			// Each zip cut to half its bytes cannot be unzipped.
			Files.write(f.toPath(), Arrays.copyOf(body, body.length / 2));
		}
		String[] last = runBothPackages();
		// The error action is each service's final broadcast.
		assertEquals("com.autonavi.smartcd.BROADCAST_DOWNLOAD_EDOG_WHOLE_ERROR", last[0]);
		assertEquals("com.autonavi.smartcd.BROADCAST_DOWNLOAD_TOP_WHOLE_ERROR", last[1]);
		assertFalse(new File(Const.ZIP_EDOG_FILEPATH).exists());
		assertFalse(new File(Const.ZIP_TOP_FILEPATH).exists());
	}

	/** Opens the download notification's cancel dialog, as a tap would, and answers "stop". */
	private static void cancelFromNotification(int id) {
		// The intent saved in the notification's PendingIntent is what a tap would start.
		Intent fromNotification = shadowOf(notification(id).contentIntent).getSavedIntent();
		Robolectric.buildActivity(CancelDownloadDialogActivity.class, fromNotification).setup();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs what the click posted, so callers can assert on the result at once.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Serves body at path: the first half at once, the rest once the returned semaphore is released. */
	public static Semaphore serveInTwoParts(LocalServer server, String path, final byte[] body) {
		// Starts with no permits. tryAcquire waits up to 30 s, and because its result is ignored,
		// the second half is also sent when the wait times out.
		final Semaphore rest = new Semaphore(0);
		server.http().createContext(path, ex -> {
			// Declares the full length, so the client expects every byte but gets only the first
			// half at once.
			ex.sendResponseHeaders(200, body.length);
			final OutputStream out = ex.getResponseBody();
			out.write(body, 0, body.length / 2);
			out.flush();
			// The rest is written on its own thread, so the handler returns without waiting on the
			// semaphore.
			new Thread(() -> {
				// Closing the body after the second half ends the response.
				try (OutputStream o = out) {
					rest.tryAcquire(30, TimeUnit.SECONDS);
					o.write(body, body.length / 2, body.length - body.length / 2);
				} catch (IOException | InterruptedException e) {
					// the app stopped reading
				}
			}).start();
		});
		return rest;
	}

	private static Notification notification(int id) {
		// Null when no notification has that id, which the cancel test asserts.
		return shadowOf((NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Decodes the whole file as UTF-8.
	 */
	private static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}
}
