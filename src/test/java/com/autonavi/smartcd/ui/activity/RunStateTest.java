/*
 * Drives the main screen's run-state icon and its keep-screen-on flag from motion data. A shadow
 * accelerometer is registered before the screen starts, and Host enables GPS and installs the
 * voice data. The test then waits until the core service has been started and the sensor manager
 * holds more than one listener. Readings of gravity alone make the icon stationary and leave the
 * flag clear. A movement value of 3, pushed straight into the motion manager, sets the flag and
 * the driving icon.
 */
package com.autonavi.smartcd.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.ImageView;

import com.autonavi.smartcd.Host;
import com.autonavi.smartcd.R;
import com.ixnoria.core.ALCoreService;
import com.ixnoria.core.Ixnoria;
import com.ixnoria.core.data.ALData;
import com.ixnoria.core.data.ALDataType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;


/** The run state on the main screen follows the motion state that com.ixnoria reads off the accelerometer. */
@RunWith(RobolectricTestRunner.class)
public class RunStateTest {
	@Test
	public void stillPhoneLetsTheScreenDimAndDrivingKeepsItOn() throws Exception {
		// The sensor is added to the manager before any service starts, so a lookup of the
		// accelerometer finds this one.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		ShadowSensorManager sensors = shadowOf((SensorManager) Host.app().getSystemService(Context.SENSOR_SERVICE));
		sensors.addSensor(accelerometer);
		Host.enableGps();
		Host.installVoiceData();
		EyeBroadcastActivity eye = Robolectric.buildActivity(EyeBroadcastActivity.class).setup().get();
		// A one-element array lets the lambda below update a flag, because captured locals must be
		// effectively final.
		boolean[] core = new boolean[1];
		assertTrue(Host.waitFor(() -> {
			try {
				// The or-assignment latches the flag, so once the core service has been seen,
				// later polls that do not list it still count it.
				core[0] |= Host.runStartedServices().stream().anyMatch(s -> s instanceof ALCoreService);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			// The service counts only once more than one listener is registered, so the readings
			// below have receivers.
			return core[0] && sensors.getListeners().size() > 1;
		}, 10000));

		// There are twenty readings with a magnitude of exactly 9.8, at timestamps 0 to 19.
		for (int i = 0; i < 20; i++) {
			sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 0, 0, 9.8f })
					.setTimestamp(i).build());
		}
		// This is an 8-second wall-clock wait. One further reading at timestamp 20 is sent after
		// the wait has passed.
		Thread.sleep(8000);
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 0, 0, 9.8f })
				.setTimestamp(20).build());

		ImageView runState = eye.findViewById(R.id.iv_eye_runstate);
		assertTrue(Host.waitFor(() -> runState.getDrawable() != null
				&& shadowOf(runState.getDrawable()).getCreatedFromResId() == R.drawable.runstate_stationary, 10000));
		// Masking the window flags with FLAG_KEEP_SCREEN_ON gives 0 while the flag is clear.
		assertEquals(0, eye.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Then the car moves fast with the phone still, as com.ixnoria reports it: driving keeps the screen on.
		Ixnoria.getInstance().getMotionManager().update(null, new ALData(ALDataType.MOVEMENT, 3));
		// The looper is idled so that the UI update posted by the motion change runs before the
		// window flags are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				eye.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		assertEquals(R.drawable.runstate_driving, shadowOf(runState.getDrawable()).getCreatedFromResId());
	}
}
