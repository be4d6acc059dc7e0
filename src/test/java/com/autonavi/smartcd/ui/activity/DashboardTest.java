package com.autonavi.smartcd.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import com.autonavi.smartcd.Host;
import com.autonavi.smartcd.R;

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
		shadowOf((LocationManager) Host.app().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(
				LocationManager.GPS_PROVIDER, false);
		EyeBroadcastActivity off = Robolectric.buildActivity(EyeBroadcastActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(off).getNextStartedActivity().getAction());

		View dashboard = off.findViewById(R.id.rl_eye_image);
		assertEquals(View.GONE, off.findViewById(R.id.iv_ar_compass).getVisibility());
		long t = SystemClock.uptimeMillis();
		dashboard.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 100, 0));
		dashboard.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, 100, 0));
		dashboard.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 350, 100, 0));
		assertEquals(View.VISIBLE, off.findViewById(R.id.iv_ar_compass).getVisibility());
	}
}
