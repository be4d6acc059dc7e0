/*
 * Tests ALCoreService and how Ixnoria starts and stops it. startCoreService calls startServices,
 * polls for the intent the system was asked to start, and runs that intent through Robolectric's
 * service lifecycle. The tests cover service start and stop, accelerometer readings turning into a
 * motion change, alarms being cancelled after a restart, the battery receiver, and the GPS
 * controller's switch to walking. tearDown destroys the service only while its running flag is set
 * and always tears down the shared Ixnoria instance.
 */
package com.ixnoria.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.ixnoria.core.data.ALStateTracker;
import com.ixnoria.user.content.data.MotionState;

import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class ALCoreServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Each test assigns this, so tearDown can destroy whatever the test started.
	 */
	private ServiceController<ALCoreService> service;

	/** startServices(), then the start the system makes from the intent it was given. */
	static ServiceController<ALCoreService> startCoreService(Application app, Ixnoria ixnoria) throws InterruptedException {
		ixnoria.startServices();
		Intent started = null;
		// startServices starts the service asynchronously, so the loop polls every 50 ms for at
		// most 100 tries, about 5 seconds in all.
		for (int i = 0; i < 100 && started == null; i++) {
			Thread.sleep(50);
			started = shadowOf(app).getNextStartedService();
		}
		assertNotNull(started);
		assertEquals(ALCoreService.class.getName(), started.getComponent().getClassName());
		// The intent Robolectric recorded is used to build the service, which is then created and
		// given one start command with flags 0 and start id 1.
		return Robolectric.buildService(ALCoreService.class, started).create().startCommand(0, 1);
	}

	@After
	public void tearDown() {
		// Destroy is skipped when the service is no longer running, for example after
		// stopServicesStopsTheCoreService has destroyed it itself.
		if (service != null && ALFlags.CORE_SERVICE_RUNNING.get()) {
			service.destroy();
		}
		Ixnoria.getInstance().teardown();
	}

	@Test
	public void startServicesStartsTheCoreService() throws Exception {
		Ixnoria ixnoria = Ixnoria.init(app);
		assertFalse(ixnoria.isServiceRunning());
		service = startCoreService(app, ixnoria);
		assertTrue(ixnoria.isServiceRunning());
	}

	@Test
	public void accelerometerReadingsReachTheMotionListener() throws Exception {
		SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		ShadowSensorManager shadowSm = shadowOf(sm);
		shadowSm.addSensor(accelerometer);
		Ixnoria ixnoria = Ixnoria.init(app);
		final BlockingQueue<MotionState[]> changes = new ArrayBlockingQueue<MotionState[]>(10);
		ixnoria.getMotionManager().registerMotionListener((oldState, newState) -> changes.add(new MotionState[] { oldState, newState }));
		service = startCoreService(app, ixnoria);
		// Waits up to about 5 seconds for the service to register a sensor listener, so the
		// readings have a receiver.
		for (int i = 0; i < 100 && shadowSm.getListeners().isEmpty(); i++) {
			Thread.sleep(50);
		}

		// The phone swings: the magnitude alternates 7.8 and 11.8 around gravity for a few seconds.
		for (int i = 0; i < 20; i++) {
			// The timestamps run from 0 to 19.
			shadowSm.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer,
					new float[] { 0, 0, i % 2 == 0 ? 7.8f : 11.8f }).setTimestamp(i).build());
		}
		// After an 8-second wall-clock pause, one reading of gravity alone is sent at timestamp
		// 20.
		Thread.sleep(8000);
		shadowSm.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer,
				new float[] { 0, 0, 9.8f }).setTimestamp(20).build());

		// poll returns null if no motion change arrives within 10 seconds.
		MotionState[] change = changes.poll(10, TimeUnit.SECONDS);
		assertNotNull(change);
		assertEquals(MotionState.NODATA, change[0]);
		assertEquals(MotionState.WALKING, change[1]);
		assertEquals(MotionState.WALKING, ixnoria.getMotionManager().getCurrentMotionState());
	}

	@Test
	public void stopServicesStopsTheCoreService() throws Exception {
		Ixnoria ixnoria = Ixnoria.init(app);
		service = startCoreService(app, ixnoria);
		ixnoria.stopServices();
		Intent stopped = null;
		for (int i = 0; i < 100 && stopped == null; i++) {
			Thread.sleep(50);
			stopped = shadowOf(app).getNextStoppedService();
		}
		assertNotNull(stopped);
		assertEquals(ALCoreService.class.getName(), stopped.getComponent().getClassName());
		// Robolectric records the stop but does not run onDestroy itself, so destroy is called
		// here before the running state is checked.
		service.destroy();
		assertFalse(ixnoria.isServiceRunning());
	}

	@Test
	public void stopServicesCancelsAlarmsArmedBeforeARestart() throws Exception {
		Ixnoria ixnoria = Ixnoria.init(app);
		// The two alarms are armed for 300000 ms (5 minutes) and 1800000 ms (30 minutes).
		ixnoria.scheduleTimerAlarm(300000L);
		ixnoria.scheduleMonitoringService(app, 1800000L);
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		assertEquals(2, shadowOf(am).getScheduledAlarms().size());
		// The process restarts: the new instance has not armed the alarms the system still holds.
		ixnoria.teardown();
		ixnoria = Ixnoria.init(app);
		ixnoria.stopServices();
		// stopServices ends by clearing the observers.
		for (int i = 0; i < 100 && !ALObserverDelegate.getDefaultDelegate().observers.isEmpty(); i++) {
			Thread.sleep(50);
		}
		// The new instance never armed either alarm, yet both are gone.
		assertEquals(0, shadowOf(am).getScheduledAlarms().size());
	}

	@Test
	public void destroyedServiceNoLongerListensForTheBattery() {
		service = Robolectric.buildService(ALCoreService.class).create();
		// The battery receiver is checked only after the service's worker-thread looper is idled,
		// so the work queued on that looper has run.
		shadowOf(service.get().mServiceWorkerThread.getLooper()).idle();
		assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED)));
		service.destroy();
		assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED)));
	}

	@Test
	public void goingWalkingIsRecordedApartFromOn2() {
		service = Robolectric.buildService(ALCoreService.class).create();
		ALCoreService core = service.get();
		shadowOf(core.mServiceWorkerThread.getLooper()).idle();
		core.announceGPSState(30);
		ALGPSController controller = new ALGPSController(core);
		// This call discards any codes recorded earlier, so the list read below holds only this
		// test's codes.
		ALStateTracker.getReasonAndActionAndReset();
		// Seven checks in a row without stillness or driving, with a fresh fix, switch GPS on to walking.
		for (int i = 0; i < 7; i++) {
			core.setLastGPSDateTime(System.currentTimeMillis());
			controller.checkAndSwitch();
		}
		// After the seventh check, the GPS state reads 18.
		assertEquals(18, ALCoreService.getGPSState());
		ArrayList<Integer> codes = ALStateTracker.getReasonAndActionAndReset();
		// Only the latest code is examined: it must carry the walk action and must not carry
		// ACTION_TO_ON2.
		int code = codes.get(codes.size() - 1);
		assertTrue((code & ALStateTracker.ACTION_TO_WALK) != 0);
		assertEquals(0, code & ALStateTracker.ACTION_TO_ON2);
	}
}
