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
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.autonavi.smartcd.Host;
import com.autonavi.smartcd.R;
import com.autonavi.smartcd.ui.activity.CancelDownloadDialogActivity;
import com.autonavi.smartcd.ui.activity.OptionsActivity;
import com.autonavi.smartcd.ui.adapter.ProvinceListAdapter;
import com.autonavi.smartcd.utils.Const;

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
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WholePackageTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private LocalServer server;

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void edogPackageDownloadsIntoDataEdog() throws Exception {
		server = Host.startServer(tmp.newFolder());
		File old = new File(Const.EDOG_FILEPATH, "old.dat");
		old.getParentFile().mkdirs();
		old.createNewFile();
		OptionsActivity opt = Robolectric.buildActivity(OptionsActivity.class).setup().get();
		Button btn = (Button) opt.findViewById(R.id.scd_options_download_edog);
		btn.performClick();
		assertEquals(opt.getString(R.string.download_edog_progress), btn.getText().toString());
		EdogWholeService service = (EdogWholeService) Host.runStartedServices().get(0);

		assertTrue(Host.waitFor(() -> shadowOf(service).isStoppedBySelf(), 20000));
		assertEquals("data", read(new File(Const.EDOG_FILEPATH, "edogdata.dat")));
		assertFalse(old.exists());
		assertFalse(new File(Const.ZIP_EDOG_FILEPATH).exists());
		assertFalse(new File(Const.APP_SDCARD_PATH + "data/edogunzip").exists());
		assertEquals("下载完毕。", notification(0).extras.getString(Notification.EXTRA_TEXT));
		// The options screen took the DONE broadcast: the button starts a download again.
		btn.performClick();
		assertNotNull(shadowOf(Host.app()).getNextStartedService());
	}

	@Test
	public void cancelFromTheNotificationStopsTheDownload() throws Exception {
		File root = tmp.newFolder();
		server = Host.startServer(root);
		Semaphore rest = serveInTwoParts(server, "/smartcd/edog.zip",
				Files.readAllBytes(new File(root, "smartcd/edog.zip").toPath()));
		File old = new File(Const.EDOG_FILEPATH, "old.dat");
		old.getParentFile().mkdirs();
		old.createNewFile();
		OptionsActivity opt = Robolectric.buildActivity(OptionsActivity.class).setup().get();
		opt.findViewById(R.id.scd_options_download_edog).performClick();
		EdogWholeService service = (EdogWholeService) Host.runStartedServices().get(0);
		assertTrue(Host.waitFor(() -> notification(0).extras.getInt(Notification.EXTRA_PROGRESS) > 0, 20000));

		Intent fromNotification = shadowOf(notification(0).contentIntent).getSavedIntent();
		Robolectric.buildActivity(CancelDownloadDialogActivity.class, fromNotification).setup();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(service).isStoppedBySelf());
		assertNull(notification(0));
		rest.release();
		Host.waitFor(() -> false, 500);
		assertFalse(new File(Const.ZIP_EDOG_FILEPATH).exists());
		assertTrue(old.exists());
		// The options screen took the CANCEL broadcast: the button starts a download again.
		opt.findViewById(R.id.scd_options_download_edog).performClick();
		assertNotNull(shadowOf(Host.app()).getNextStartedService());
	}

	@Test
	public void provinceZipDownloadsAndIsBlended() throws Exception {
		File root = tmp.newFolder();
		server = Host.startServer(root);
		File zip = new File(root, "smartcd/top/province/verdata/110000.zip");
		Host.zip(zip, "110000.dat", "topo");
		Files.write(new File(root, "smartcd/top/province/city.json").toPath(), ("{\"city\":[{\"name\":\"北京\",\"id\":110000,\"size\":"
				+ zip.length() + ",\"version\":\"1\"}]}").getBytes("GB2312"));
		OptionsActivity opt = Robolectric.buildActivity(OptionsActivity.class).setup().get();
		ProvinceListAdapter adapter = new ProvinceListAdapter(opt);
		assertTrue(Host.waitFor(() -> adapter.getCount() == 1, 20000));
		View row = adapter.getView(0, null, new ListView(opt));
		assertEquals("北京", ((TextView) row.findViewById(R.id.scd_options_provincelist_item_text)).getText().toString());

		row.findViewById(R.id.scd_options_provincelist_item_downbtn).performClick();
		File data = new File(Const.APP_SDCARD_PATH + "data");
		// Downloaded, unzipped, handed to the engine and then removed.
		assertTrue(Host.waitFor(() -> PreferenceManager.getDefaultSharedPreferences(opt).getInt("110000_status", 0) == 2
				&& !new File(data, "110000.zip").exists() && !new File(data, "110000.dat").exists(), 20000));
		assertFalse(new File(data, "110000.zip.tmp").exists());
		assertTrue(shadowOf(Host.app()).getBroadcastIntents().stream()
				.anyMatch(i -> "com.autonavi.smartcd.BROADCAST_FINISH_TOPPROVINCE".equals(i.getAction())));
	}

	/** Serves body at path: the first half at once, the rest once the returned semaphore is released. */
	public static Semaphore serveInTwoParts(LocalServer server, String path, final byte[] body) {
		final Semaphore rest = new Semaphore(0);
		server.http().createContext(path, ex -> {
			ex.sendResponseHeaders(200, body.length);
			final OutputStream out = ex.getResponseBody();
			out.write(body, 0, body.length / 2);
			out.flush();
			new Thread(() -> {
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
		return shadowOf((NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	private static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}
}
