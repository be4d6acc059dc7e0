/*
 * Checks the main screen, EyeBroadcastActivity, with voice data installed: the GPS-off dialog, a
 * horizontal swipe on the dashboard, and a relaunch after the run-in-background choice. Each test
 * drives the activity through Robolectric and idles the main looper so posted dialogs and clicks
 * take effect. Results are read from the shadowed application, the location manager and
 * GpsEngineManager.
 */
package com.autonavi.smartcd.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.autonavi.smartcd.Host;
import com.autonavi.smartcd.R;
import com.autonavi.smartcd.manager.GpsEngineManager;
import com.autonavi.smartcd.model.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The main screen's own controls, with the data in place. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
	@Test
	public void gpsDialogOpensLocationSettingsAndFlingTurnsThePage() throws Exception {
		Host.installVoiceData();
		// With GPS off, the screen shows its dialog after a short delay, hence the 200 ms idle.
		shadowOf((LocationManager) Host.app().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(
				LocationManager.GPS_PROVIDER, false);
		EyeBroadcastActivity off = Robolectric.buildActivity(EyeBroadcastActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs what the click posted before the started activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(off).getNextStartedActivity().getAction());

		View dashboard = off.findViewById(R.id.rl_eye_image);
		// The compass is hidden before the swipe; its showing afterwards is the sign that the page
		// turned.
		assertEquals(View.GONE, off.findViewById(R.id.iv_ar_compass).getVisibility());
		long t = SystemClock.uptimeMillis();
		// Down, move and up within 40 ms from x 50 to x 350 at y 100: a quick 300-pixel drag to
		// the right.
		dashboard.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 100, 0));
		dashboard.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, 100, 0));
		dashboard.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 350, 100, 0));
		assertEquals(View.VISIBLE, off.findViewById(R.id.iv_ar_compass).getVisibility());
	}

	@Test
	public void relaunchAfterRunInBackgroundTakesTheNewScreenAndKeepsTheTrace() throws Exception {
		Host.enableGps();
		Host.installVoiceData();
		EyeBroadcastActivity first = Robolectric.buildActivity(EyeBroadcastActivity.class).setup().get();
		Host.runStartedServices();
		// Two fixes three seconds and 0.0003 degrees of longitude apart start the trace that must
		// survive the relaunch.
		Host.fix(39.9, 116.4, 10f, 90f, 1425817845000L);
		Host.fix(39.9, 116.4003, 10f, 90f, 1425817848000L);
		// Back opens the exit dialog; its neutral button is the run-in-background choice.
		first.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		assertTrue(Host.waitFor(() -> first.isFinishing(), 1000));
		GpsEngineManager gem = GpsEngineManager.getInstance(Host.app());
		// The number of traces before the relaunch, from up to 100 summaries.
		int traces = gem.getTraceSummaries(100, null).size();

		// Relaunched with GPS off: the new screen asks for GPS and hands on its own launch extras.
		shadowOf((LocationManager) Host.app().getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		// The new launch carries its own user name, which must reach the engine's start intent.
		Intent launch = new Intent(Host.app(), EyeBroadcastActivity.class).putExtra("username", "driver2");
		EyeBroadcastActivity again = Robolectric.buildActivity(EyeBroadcastActivity.class, launch).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		Dialog gps = ShadowDialog.getLatestDialog();
		assertTrue(gps.isShowing());
		// The dialog belongs to the new activity, not the finished one.
		assertSame(again, ((ContextWrapper) gps.getContext()).getBaseContext());
		// peek leaves the start in place for runStartedServices below.
		Intent service = shadowOf(Host.app()).peekNextStartedService();
		assertEquals("driver2", ((UserInfo) service.getParcelableExtra("UserInfo")).username);

		// The engine starts again mid-drive: the drive stays one trace.
		Host.enableGps();
		Host.runStartedServices();
		Host.fix(39.9, 116.4006, 10f, 90f, 1425817851000L);
		assertEquals(traces, gem.getTraceSummaries(100, null).size());
		// Three points: two from before the relaunch and one after it.
		assertEquals(3, gem.getSpecifTraceSummary(gem.getCurrentTraceId()).tracePointCnt);
	}
}
