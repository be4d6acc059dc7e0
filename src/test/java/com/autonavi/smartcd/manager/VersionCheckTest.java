/*
 * Checks the version checks that EdogService runs at start. The edog and topology seeds and
 * version files must each be fetched, with the topology file's reply held back until the edog file
 * has landed. Deleted files must not be fetched again, and the phone-state receiver must be
 * registered just once.
 */
package com.autonavi.smartcd.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import com.autonavi.smartcd.Host;
import com.autonavi.smartcd.utils.Const;

import localserver.LocalServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void serviceStartFetchesEachVersionFileOnce() throws Exception {
		File root = tmp.newFolder();
		LocalServer server = Host.startServer(root);
		// Written under root, so the local server serves them at the matching path.
		serve(root, "smartcd/egrid/edogvermgrmakever.dat", "edog seed");
		serve(root, "smartcd/egrid/edogvermgr.dat", "edog versions");
		serve(root, "smartcd/tgrid/topvermgrmakever.dat", "top seed");
		// The top check reports last, so its report is the one that could start the engine again.
		CountDownLatch edogChecked = new CountDownLatch(1);
		// The reply goes out from a new thread, so waiting on the latch does not block the handler
		// call; after 10 s it replies anyway.
		server.http().createContext("/smartcd/tgrid/topvermgr.dat", ex -> new Thread(() -> {
			try {
				edogChecked.await(10, TimeUnit.SECONDS);
				byte[] b = "top versions".getBytes(StandardCharsets.UTF_8);
				ex.sendResponseHeaders(200, b.length);
				ex.getResponseBody().write(b);
			} catch (Exception e) {
			}
			// Closed even when sending fails, so the request never hangs.
			ex.close();
		}).start());
		File edog = new File(Const.EDOG_FILEPATH + "edogvermgr.dat");
		File top = new File(Const.TOP_FILEPATH + "topvermgr.dat");
		// Deleted first, so a file left by an earlier test cannot pass the waits below.
		edog.delete();
		top.delete();
		Host.enableGps();
		Host.startEdogService("nouser");

		// The engine stand-in reports no data version, so after each seed the version file comes.
		assertTrue(Host.waitFor(() -> read(edog).equals("edog versions"), 10000));
		// A short pause lets the edog check finish reporting before the topology reply is
		// released.
		Host.waitFor(() -> false, 300);
		edogChecked.countDown();
		assertTrue(Host.waitFor(() -> read(top).equals("top versions"), 10000));
		assertEquals("edog seed", read(new File(Const.EDOG_FILEPATH + "edogvermgrmakever.dat")));
		assertEquals("top seed", read(new File(Const.TOP_FILEPATH + "topvermgrmakever.dat")));
		Host.waitFor(() -> false, 500);
		// Once fetched, a version file is not fetched again.
		edog.delete();
		top.delete();
		// Allows up to 1.5 s for a second fetch to show up; the assert then demands that none
		// came.
		Host.waitFor(() -> edog.exists() || top.exists(), 1500);
		assertFalse(edog.exists() || top.exists());
		// Both checks reported; the engine, started already, is not started twice.
		int phoneReceivers = 0;
		// Matches receivers by class-name suffix, over every registered receiver.
		for (ShadowApplication.Wrapper w : shadowOf(Host.app()).getRegisteredReceivers()) {
			if (w.broadcastReceiver.getClass().getName().endsWith("PhoneStateReceiver")) {
				phoneReceivers++;
			}
		}
		assertEquals(1, phoneReceivers);
		server.stop();
	}

	private static void serve(File root, String path, String content) throws Exception {
		File f = new File(root, path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
	}

	private static String read(File f) {
		try {
			return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
		} catch (Exception e) {
			// A missing or unreadable file reads as empty, so the polling waits keep going instead
			// of throwing.
			return "";
		}
	}
}
