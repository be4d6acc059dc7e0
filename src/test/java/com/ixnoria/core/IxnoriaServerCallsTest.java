/*
 * Exercises registration, authentication, row upload and user-stay calls end to end against a
 * LocalServer running in a temporary folder. IxnoriaServer is registered on that server with app
 * 12 and key "key-12", and the "smartcd.server" system property is set to the server's base
 * address before Ixnoria.init. The listener pushes each (event, data) pair onto a blocking queue,
 * and event() takes them off in arrival order. recordAndPost is the shared path: register, start
 * the core service, inject fixes, wait for the database, flush, then wait for the server.
 */
package com.ixnoria.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ixnoria.user.callback.ALEventListener;
import com.ixnoria.user.content.data.ALEvents;
import com.ixnoria.user.content.data.UserStay;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import localserver.IxnoriaServer;
import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class IxnoriaServerCallsTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private final Application app = RuntimeEnvironment.getApplication();
	private final BlockingQueue<Object[]> events = new LinkedBlockingQueue<Object[]>();
	/**
	 * Callbacks may arrive on another thread, so they are handed to the test thread through the
	 * blocking queue rather than asserted inside the lambda.
	 */
	private final ALEventListener listener = (event, data) -> events.add(new Object[] { event, data });
	private LocalServer server;
	private IxnoriaServer ixServer;
	private Ixnoria ixnoria;
	private ServiceController<ALCoreService> service;

	@Before
	public void setUp() throws Exception {
		server = LocalServer.start(folder.getRoot());
		ixServer = IxnoriaServer.register(server.http());
		ixServer.addApp(12, "key-12");
		System.setProperty("smartcd.server", server.base());
		ixnoria = Ixnoria.init(app);
	}

	@After
	public void tearDown() {
		// service stays null in tests that never call recordAndPost, such as
		// registerAndAuthenticateGiveAnAccount.
		if (service != null) {
			service.destroy();
		}
		ixnoria.teardown();
		System.clearProperty("smartcd.server");
		server.stop();
	}

	private Object event(ALEvents expected) throws InterruptedException {
		// Waits at most 10 seconds. A missing event then fails at assertNotNull instead of
		// hanging, and the data is used as the failure message when the event type differs.
		Object[] e = events.poll(10, TimeUnit.SECONDS);
		assertNotNull(e);
		assertEquals(String.valueOf(e[1]), expected, e[0]);
		return e[1];
	}

	/** Registers, starts the service and records the given network fixes (lat, lng, time ms). */
	private void recordAndPost(double[]... fixes) throws InterruptedException {
		ixnoria.register(12, "key-12", listener);
		event(ALEvents.REGISTRATION_CALLBACK);
		service = ALCoreServiceTest.startCoreService(app, ixnoria);
		for (double[] f : fixes) {
			// Each fix is (lat, lng, time in ms); the ms time is cast from the double array to
			// long.
			ixnoria.injectExternalNetworkLocation(f[0], f[1], 0, 20, (long) f[2]);
		}
		// Bounded wait of at most 100 × 50 ms = 5 s until every fix is a database row. It does not
		// assert; a shortfall shows up in the later checks.
		for (int i = 0; i < 100 && ixnoria.getDBHelper().getNumOfRows() < fixes.length; i++) {
			Thread.sleep(50);
		}
		ixnoria.flush();
		// Same bounded wait, this time until the server holds as many rows for this user as fixes
		// were given.
		for (int i = 0; i < 100 && ixServer.rows(ixnoria.getCredential().userId).size() < fixes.length; i++) {
			Thread.sleep(50);
		}
	}

	@Test
	public void registerAndAuthenticateGiveAnAccount() throws Exception {
		ixnoria.register(12, "key-12", listener);
		String uid = (String) event(ALEvents.REGISTRATION_CALLBACK);
		long userId = ixnoria.getCredential().userId;
		assertTrue(userId > 0);
		assertTrue(ixnoria.getCredential().isAuthenticated());

		ixnoria.authenticate(uid, 12, "key-12", listener);
		assertEquals(uid, event(ALEvents.AUTHENTICATE_CALLBACK));
		assertEquals(userId, ixnoria.getCredential().userId);
	}

	@Test
	public void recordedRowsArePosted() throws Exception {
		long now = System.currentTimeMillis();
		recordAndPost(new double[] { 39.9, 116.4, now });
		List<com.alibaba.fastjson.JSONObject> rows = ixServer.rows(ixnoria.getCredential().userId);
		assertEquals(1, rows.size());
		// latE6 is latitude times 1e6 as an int, so 39900000 / 1e6 gives back 39.9.
		assertEquals(39.9, rows.get(0).getIntValue("latE6") / 1e6, 1e-5);
		// sampleTime is in whole seconds: the injected millisecond time divided by 1000.
		assertEquals(now / 1000, rows.get(0).getLongValue("sampleTime"));
		// The posted row leaves the database once the server has taken it.
		for (int i = 0; i < 100 && ixnoria.getDBHelper().getNumOfRows() > 0; i++) {
			Thread.sleep(50);
		}
		assertEquals(0, ixnoria.getDBHelper().getNumOfRows());
	}

	@Test
	public void userStaySearchAndCorrectionAnswerFromTheServer() throws Exception {
		ixServer.addPlace("Office", "work", 39900000, 116400000);
		// The Cafe is 2000 micro-degrees (about 222 m) north of the Office, inside the 500 m
		// search radius, so both places are candidates.
		long cafe = ixServer.addPlace("Cafe", "food", 39902000, 116400000);
		long t0 = System.currentTimeMillis() - 600000;
		// Six minutes within a few metres make one stay.
		recordAndPost(new double[] { 39.9, 116.4, t0 }, new double[] { 39.90001, 116.4, t0 + 120000 },
				new double[] { 39.90002, 116.4, t0 + 240000 }, new double[] { 39.90003, 116.4, t0 + 360000 });

		// The time window runs from a minute before the first fix to now, both in seconds.
		ixnoria.getPlaceManager().searchUserStays(39.9, 116.4, 500, t0 / 1000 - 60, System.currentTimeMillis() / 1000,
				true, 10, listener);
		@SuppressWarnings("unchecked")
		List<UserStay> stays = (List<UserStay>) event(ALEvents.USERSTAYS_QUERY_CALLBACK);
		assertEquals(1, stays.size());
		// The stay starts at the first fix, t0, in seconds.
		assertEquals(t0 / 1000, stays.get(0).getStartTime());
		assertEquals("Office", stays.get(0).getSelectedPlace().getName());
		assertEquals(2, stays.get(0).getCandidates().size());

		ixnoria.getPlaceManager().correctUserStayWithPOI(stays.get(0).getId(), (int) cafe, listener);
		UserStay corrected = (UserStay) event(ALEvents.CORRECT_USERSTAY_WITH_POI_CALLBACK);
		assertEquals(stays.get(0).getId(), corrected.getId());
		assertEquals("Cafe", corrected.getSelectedPlace().getName());
	}
}
