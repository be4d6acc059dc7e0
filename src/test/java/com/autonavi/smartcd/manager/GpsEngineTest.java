package com.autonavi.smartcd.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import com.autonavi.smartcd.Host;
import com.autonavi.smartcd.model.GpsInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** What the engine plays, and the GPS status it passes on. */
@RunWith(RobolectricTestRunner.class)
public class GpsEngineTest {

	@Test
	public void aClipPlaysOnlyItsGivenLength() throws Exception {
		List<byte[]> clips = new CopyOnWriteArrayList<byte[]>();
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> clips.add(data));
		// The clip fills half of the buffer it comes in.
		NativeGpsEngine.getInstance(Host.app()).PlaySound(new byte[6400], 3200, 0);
		assertEquals(1, clips.size());
		assertEquals(3200, clips.get(0).length);
	}

	@Test
	public void turningGpsOffReachesTheStatusListener() {
		Host.enableGps();
		List<Integer> states = new CopyOnWriteArrayList<Integer>();
		GpsManager gps = GpsManager.getInstance();
		gps.initGps(Host.app(), new OnStatusChangeListener() {
			@Override
			public void onChanged(Integer gpsState, Float angle, Float speed) {
			}

			@Override
			public void onChanged(int gpsState, GpsInfo gpsInfo) {
				states.add(gpsState);
			}

			@Override
			public void onChanged(int status, float angle, float speed, double currentLon, double currentLat) {
			}
		});
		try {
			shadowOf((LocationManager) Host.app().getSystemService(Context.LOCATION_SERVICE))
					.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(Arrays.asList(0), states);
		} finally {
			gps.exitGps();
		}
	}
}
