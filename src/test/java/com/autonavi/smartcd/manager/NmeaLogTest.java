/*
 * Turns on the NMEA log flag of the GpsManager singleton and starts EdogService. It then feeds one
 * NMEA sentence through the location manager and passes if any file in the nmea data folder
 * contains that sentence.
 */
package com.autonavi.smartcd.manager;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import com.autonavi.smartcd.Host;
import com.autonavi.smartcd.utils.Const;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class NmeaLogTest {

	@Test
	public void nmeaSentencesGoToTheLogWhenAsked() throws Exception {
		Host.enableGps();
		// Nothing in the app sets the flag; a debugging build would.
		GpsManager.getInstance().isSaveNMEA = true;
		try {
			Host.startEdogService("nouser");
			// The nanoTime suffix makes the sentence unique, so a log left by an earlier run
			// cannot match it.
			String line = "$GPGGA,092750.000,5321.6802,N,00630.3372,W,1,8,1.03,61.7,M,55.2,M,," + System.nanoTime();
			LocationManager lm = (LocationManager) Host.app().getSystemService(Context.LOCATION_SERVICE);
			shadowOf(lm).simulateNmeaMessage(line, System.currentTimeMillis());
			shadowOf(Looper.getMainLooper()).idle();

			boolean logged = false;
			// listFiles gives null when the folder is missing; the loop guard then skips the loop,
			// and the assert fails instead of throwing.
			File[] logs = new File(Const.APP_SDCARD_PATH + "/data/nmea").listFiles();
			for (int i = 0; logs != null && i < logs.length; i++) {
				logged |= new String(Files.readAllBytes(logs[i].toPath()), StandardCharsets.UTF_8).contains(line);
			}
			assertTrue(logged);
		} finally {
			// Put back even when the assert fails, since the flag lives on a singleton that other
			// code in the same sandbox reads.
			GpsManager.getInstance().isSaveNMEA = false;
		}
	}
}
