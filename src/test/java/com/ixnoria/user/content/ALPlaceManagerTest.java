/*
 * Tests ALPlaceManager's place events against a LocalServer in a temporary folder, which setUp
 * points Ixnoria at through the "smartcd.server" property. The listener puts each changed
 * UserStay, and each arrival as a {lat, lon} array, onto one blocking queue; departures are
 * dropped. The first test sets shared location state and flags, then calls update directly. The
 * second uploads a stay's rows, seeds the manager with that stay before any place exists, adds a
 * place, and lets postAndPullLater's main-looper work report the change.
 */
package com.ixnoria.user.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.ixnoria.core.ALFlags;
import com.ixnoria.core.ALSharedData;
import com.ixnoria.core.Ixnoria;
import com.ixnoria.core.data.ALData;
import com.ixnoria.core.data.ALDataType;
import com.ixnoria.core.data.ALRow;
import com.ixnoria.user.callback.ALPlaceEventListener;
import com.ixnoria.user.content.data.ALEvents;
import com.ixnoria.user.content.data.ALLocation;
import com.ixnoria.user.content.data.UserStay;

import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import localserver.IxnoriaServer;
import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class ALPlaceManagerTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private final Application app = RuntimeEnvironment.getApplication();
	private final BlockingQueue<Object> events = new LinkedBlockingQueue<Object>();
	/**
	 * Because onDeparture adds nothing, each test can cast whatever it polls to the one kind it
	 * expects.
	 */
	private final ALPlaceEventListener listener = new ALPlaceEventListener() {
		public void onUserStayChanged(UserStay userStay) {
			events.add(userStay);
		}

		public void onArrival(double lat, double lon) {
			events.add(new double[] { lat, lon });
		}

		public void onDeparture(double lat, double lon) {
		}
	};
	private LocalServer server;
	private IxnoriaServer ixServer;
	private Ixnoria ixnoria;

	@Before
	public void setUp() throws Exception {
		server = LocalServer.start(folder.getRoot());
		ixServer = IxnoriaServer.register(server.http());
		ixServer.addApp(12, "key-12");
		System.setProperty("smartcd.server", server.base());
		ixnoria = Ixnoria.init(app);
		ixnoria.getPlaceManager().registerPlaceEventListener(listener);
	}

	@After
	public void tearDown() {
		ixnoria.teardown();
		System.clearProperty("smartcd.server");
		server.stop();
	}

	@Test
	public void arrivalInTheSouthWestReportsTheArrivalLocation() throws Exception {
		// Arrival and current location differ and are both negative, so the assertions show that
		// the arrival point, with its sign, is what gets reported.
		ALSharedData.setArrivalLocation(new ALLocation(-33.45, -70.66));
		ALSharedData.setCurrentLocation(new ALLocation(-33.5, -70.7));
		ALFlags.GOOD_POINTS_CLUSTER.set(true);
		ALFlags.UPDATE_USERSTAY.set(false);
		// Called as an observer with no observable and a PLACE item whose payload is null.
		ixnoria.getPlaceManager().update(null, new ALData(ALDataType.PLACE, null));
		// Returns null after one second without an event, and the indexing below then fails the
		// test.
		double[] arrival = (double[]) events.poll(1, TimeUnit.SECONDS);
		assertEquals(-33.45, arrival[0], 1e-9);
		assertEquals(-70.66, arrival[1], 1e-9);
	}

	@Test
	public void aStayThatGainsAPlaceIsReported() throws Exception {
		BlockingQueue<Object> registered = new LinkedBlockingQueue<Object>();
		ixnoria.register(12, "key-12", (event, data) -> registered.add(event));
		assertEquals(ALEvents.REGISTRATION_CALLBACK, registered.poll(10, TimeUnit.SECONDS));
		// Six minutes within a few metres make one stay, posted to the server.
		int t0 = (int) (System.currentTimeMillis() / 1000) - 600;
		for (int i = 0; i < 4; i++) {
			ixnoria.getDBHelper().insertRow(new ALRow(39900000 + 10 * i, 116400000, t0 + 120 * i, t0 + 120 * i, 20000, 0,
					10, -99999, 50, 2, 0, 0, 0, "", "", -1, ""));
		}
		ixnoria.flush();
		// Bounded wait of at most 5 s for the uploaded rows to leave the database.
		for (int i = 0; i < 100 && ixnoria.getDBHelper().getNumOfRows() > 0; i++) {
			Thread.sleep(50);
		}
		assertEquals(0, ixnoria.getDBHelper().getNumOfRows());
		// The stay was seen before there was a place near it; now there is one.
		ALPlaceManager places = ixnoria.getPlaceManager();
		// centroidLatE6 39900015 is the mean of the four latitudes 39900000, 39900010, 39900020
		// and 39900030. The stay's id equals its start time, and it has no place yet.
		places.mLastKnowUserStay = UserStay.deserializeFromJson(new JSONObject().put("id", t0).put("startTime", t0)
				.put("endTime", t0 + 360).put("deviceId", 1).put("centroidLatE6", 39900015).put("centroidLngE6", 116400000));
		ixServer.addPlace("Office", "work", 39900000, 116400000);

		places.postAndPullLater();
		// Advances the main looper's clock by a minute, running whatever postAndPullLater
		// scheduled there in that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		UserStay changed = (UserStay) events.poll(10, TimeUnit.SECONDS);
		assertNotNull(changed);
		assertEquals(t0, changed.getStartTime());
		assertEquals("Office", changed.getSelectedPlace().getName());
	}
}
