/*
 * Drives EdogService and GpsEngineManager through their public calls. Three simulated GPS
 * positions must become the current trace, with the right count, length, duration, times and
 * points. The saved trace-count and voice options must hold after three engine starts. A position
 * given in degrees must report the camera ahead from the edog data file.
 */
package com.autonavi.smartcd.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.autonavi.smartcd.Host;
import com.autonavi.smartcd.manager.GpsEngineManager;
import com.autonavi.smartcd.model.EdogShowInfo;
import com.autonavi.smartcd.model.PointCoord;
import com.autonavi.smartcd.model.TraceSummary;
import com.autonavi.smartcd.utils.Const;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EdogServiceTraceTest {

	@Test
	public void gpsFixesBecomeTheCurrentTrace() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Only fine location and phone state are granted here; unlike Host.enableGps, this does
		// not turn on the GPS provider.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
		EdogService service = Host.startEdogService("nouser");

		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		long t0 = 1700000000000L;
		Location[] fixes = new Location[3];
		for (int i = 0; i < fixes.length; i++) {
			if (i > 0) {
				// GpsLocationListener hands on at most one fix a second of wall-clock time.
				Thread.sleep(1100);
			}
			fixes[i] = new Location(LocationManager.GPS_PROVIDER);
			fixes[i].setLatitude(39.9 + i * 0.001);
			fixes[i].setLongitude(116.4 + i * 0.0005);
			fixes[i].setSpeed(15);
			// The location times are 5 s apart, so the trace lasts 10 s even though the wall clock
			// moves only about 2.2 s.
			fixes[i].setTime(t0 + i * 5000);
			fixes[i].setElapsedRealtimeNanos(i * 5000000000L);
			shadowOf(lm).simulateLocation(fixes[i]);
			shadowOf(Looper.getMainLooper()).idle();
		}

		GpsEngineManager gem = GpsEngineManager.getInstance(service);
		int id = gem.getCurrentTraceId();
		TraceSummary summary = gem.getSpecifTraceSummary(id);
		assertEquals(3, summary.tracePointCnt);
		float[] d = new float[1];
		double meters = 0;
		for (int i = 1; i < fixes.length; i++) {
			Location.distanceBetween(fixes[i - 1].getLatitude(), fixes[i - 1].getLongitude(),
					fixes[i].getLatitude(), fixes[i].getLongitude(), d);
			meters += d[0];
		}
		// Must be within 1% of the summed distances that Location.distanceBetween gives between
		// consecutive positions.
		assertEquals(meters, summary.traceMeter, meters / 100);
		assertEquals(10, summary.timeSecond);
		assertEquals(t0, summary.startTime.getMillseconds());
		assertEquals(t0 + 10000, summary.endTime.getMillseconds());
		List<PointCoord> points = gem.getTraceAndEdogPoints(id, true).getPoints();
		assertEquals(fixes.length, points.size());
		for (int i = 0; i < fixes.length; i++) {
			// Points are stored as degrees times 3,600,000, truncated to int.
			assertEquals((int) (fixes[i].getLatitude() * 3600000), points.get(i).latit);
			assertEquals((int) (fixes[i].getLongitude() * 3600000), points.get(i).lon);
		}
		// The first summary returned must be the current trace's.
		assertEquals(id, gem.getTraceSummaries(100, null).get(0).traceId);
	}

	@Test
	public void theOptionsReachTheEngineWhenItStarts() throws Exception {
		// Saved in the options: keep 2 traces, the Sichuan voice (role 2).
		PreferenceManager.getDefaultSharedPreferences(Host.app()).edit().putInt("TraceMount", 2).putInt("PlayRole", 2)
				.commit();
		Host.enableGps();
		GpsEngineManager gem = null;
		// Each pass restarts the service, which first ends the last trace and destroys the engine.
		// Three traces are made, each with one location, 60 s apart in location time.
		for (int i = 0; i < 3; i++) {
			gem = GpsEngineManager.getInstance(Host.startEdogService("nouser"));
			Host.fix(39.9, 116.4 + i * 0.01, 10f, 90f, 1700000000000L + i * 60000);
		}
		// Three traces are made but only two are kept, which shows the saved TraceMount of 2 was
		// applied.
		assertEquals(2, gem.getTraceSummaries(100, null).size());
		assertEquals(2, gem.getPlayRole());
	}

	@Test
	public void aPositionInDegreesFindsTheCameraAhead() throws Exception {
		File cams = new File(Const.EDOG_FILEPATH, "edogdata.dat");
		cams.getParentFile().mkdirs();
		Files.write(cams.toPath(), Host.CAMERAS.getBytes("UTF-8"));
		EdogService service = Host.startEdogService("nouser");
		// Set before onChanged; the show info is then taken from the last broadcast sent.
		GpsEngineManager.getInstance(service).isActivityVisible = true;
		// Heading east at 36 km/h, about 850 m short of the camera at E 116.42 (limit 60).
		service.onChanged(3, 90f, 10f, 116.41, 39.9);
		List<Intent> sent = shadowOf(Host.app()).getBroadcastIntents();
		EdogShowInfo info = sent.get(sent.size() - 1).getParcelableExtra("EdogShowInfo");
		// The first line of CAMERAS, 116.4200,39.9000,1,60, is the camera expected: type 1, limit
		// 60. The camera at 116.44 lies farther east, and the one at 116.40 lies behind.
		assertEquals(1, info.eDogType);
		assertEquals(60, info.eDogLimitSpeed);
		// 0.01 degree of longitude at latitude 39.9 is about 111,320 m × 0.767 × 0.01 ≈ 854 m,
		// which falls inside the 800 to 900 m range.
		assertTrue(info.eDogDist > 800 && info.eDogDist < 900);
	}
}
