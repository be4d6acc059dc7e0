/*
 * Checks ALWifi's process-wide flags across two checkWifi calls: after a scan that finds one
 * access point, neither CURRENT_WIFI_EMPTY nor WIFI_EXIT is set. After a following scan that finds
 * none, both are set.
 */
package com.ixnoria.core.sensor;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.ixnoria.core.ALFlags;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;

@RunWith(RobolectricTestRunner.class)
public class ALWifiTest {
	@Test
	public void anEmptyScanAfterAFullOneIsAnExit() {
		ALWifi wifi = ALWifi.getInstance(RuntimeEnvironment.getApplication());
		WifiManager wm = (WifiManager) wifi.mContext.getSystemService(Context.WIFI_SERVICE);
		// checkWifi reads its scan from this shadow WifiManager, so the list set here is what the
		// next call sees.
		shadowOf(wm).setScanResults(new ArrayList<ScanResult>(Collections.singletonList(
				ShadowScanResult.newInstance("Home", "00:11:22:33:44:55", "", -50, 2412))));
		wifi.checkWifi(10);
		assertFalse(ALFlags.CURRENT_WIFI_EMPTY.get());
		assertFalse(ALFlags.WIFI_EXIT.get());

		// The user leaves home: the next scan finds no access point.
		shadowOf(wm).setScanResults(new ArrayList<ScanResult>());
		// Same argument as the first call, so only the change from one access point to none
		// differs between the two checks.
		wifi.checkWifi(10);
		assertTrue(ALFlags.CURRENT_WIFI_EMPTY.get());
		assertTrue(ALFlags.WIFI_EXIT.get());
	}
}
