/*
 * Runs ALExternalRunnable once with the external location source preference set to "Skyhook", then
 * checks what ALSkyhook logged, that it kept no last location and that no message 1 is waiting on
 * the APS thread's handler. The core service is built and its worker looper drained before the
 * preference is written and the runnable made. tearDown destroys the service and then tears down
 * the Ixnoria singleton so the next test starts without them.
 */
package com.ixnoria.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;

import com.ixnoria.skyhook.ALSkyhook;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ALExternalRunnableSkyhookTest {
	private ServiceController<ALCoreService> service;

	@After
	public void tearDown() {
		service.destroy();
		Ixnoria.getInstance().teardown();
	}

	@Test
	public void skyhookSourceAsksWpsInsteadOfAps() {
		service = Robolectric.buildService(ALCoreService.class).create();
		ALCoreService core = service.get();
		// let the worker thread build the alarm tasks, which make the ALSkyhook instance
		shadowOf(core.mServiceWorkerThread.getLooper()).idle();
		// commit() writes the preference synchronously, so run() sees "Skyhook" when it reads the
		// setting.
		PreferenceManager.getDefaultSharedPreferences(core).edit().putString("externalLocationSource", "Skyhook").commit();
		ALExternalRunnable external = new ALExternalRunnable(core);
		// Drops the service start-up logs so that only lines written during run() are compared
		// below.
		ShadowLog.clear();

		external.run();

		// The WPS stand-in can determine no location: ALSkyhook logs the error and the end of the request.
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ALSkyhook")) {
			messages.add(item.msg);
		}
		List<String> expected = new ArrayList<String>();
		expected.add("skyhook error: WPS_ERROR_LOCATION_CANNOT_BE_DETERMINED");
		expected.add("skyhook done");
		// The comparison is of the whole list in order, so any extra ALSkyhook line, or the two in
		// the other order, fails the test.
		assertEquals(expected, messages);
		assertNull(ALSkyhook.getLastLocation());
		assertFalse(core.mServiceAPSThread.mHandler.hasMessages(1));
	}
}
