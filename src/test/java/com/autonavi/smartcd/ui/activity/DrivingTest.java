/*
 * Runs EyeBroadcastActivity as the launcher would, against a local server serving the voice and
 * edog packages. It checks what the screen shows and plays as GPS fixes arrive. The @Before method
 * starts the server, enables GPS and builds the activity, so every test starts with the screen
 * already created. Fixes reach the engine through Host.fix, and spoken prompts are caught through
 * ShadowAudioTrack's data listener.
 */
package com.autonavi.smartcd.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.Location;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.autonavi.smartcd.Host;
import com.autonavi.smartcd.R;
import com.autonavi.smartcd.service.EdogService;
import com.autonavi.smartcd.utils.Const;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The driving jobs, from the launcher as Android starts it. */
@RunWith(RobolectricTestRunner.class)
public class DrivingTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private LocalServer server;
	/**
	 * Server root; one test copies its zips into the download paths as if an earlier run had
	 * fetched them.
	 */
	private File root;
	/**
	 * Built by launch before every test.
	 */
	private EyeBroadcastActivity eye;

	@Before
	public void launch() throws Exception {
		root = tmp.newFolder();
		server = Host.startServer(root);
		Host.enableGps();
		eye = Robolectric.buildActivity(EyeBroadcastActivity.class).setup().get();
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void downloadsDataThenShowsSpeedStatusAndCamerasFromFixes() throws Exception {
		assertEquals(eye.getString(R.string.app_name), text(R.id.scd_trace_titletext));
		// Before any fix, the middle field holds the no-fix text.
		assertEquals(eye.getString(R.string.gps_unfix), text(R.id.tv_eye_info_text_mid));
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		((CheckBox) ask.findViewById(R.id.download_check_edog)).setChecked(true);
		// With the edog box ticked before confirming, both the voice and edog packages download.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The voice resource appearing marks the download done; the edog index is checked next.
		assertTrue(Host.waitFor(() -> new File(Const.APP_SDCARD_PATH + "data/voice/android/Resource.irf").exists(),
				30000));
		assertTrue(new File(Const.APP_SDCARD_PATH + "data/edog/edogidx.dat").exists());
		// A CopyOnWriteArrayList lets the listener add clips while the test reads the list.
		List<byte[]> clips = new CopyOnWriteArrayList<byte[]>();
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> clips.add(data));
		// The engine and GPS start once, after the data are in.
		assertEquals(1, Host.runStartedServices().stream().filter(s -> s instanceof EdogService).count());
		// Heading east at 72 km/h towards the package's camera at E 116.42 (limit 60): the first fix shows it.
		Host.fix(39.9, 116.415, 20f, 90f, 1425817845000L);
		float[] metres = new float[1];
		// distanceBetween gives the expected metres, about 427 for 0.005 degrees of longitude at
		// latitude 39.9; the screen may differ by up to 2.
		Location.distanceBetween(39.9, 116.415, 39.9, 116.42, metres);
		assertEquals("前方", text(R.id.tv_eye_info_text_left));
		assertEquals(metres[0], Integer.parseInt(text(R.id.tv_eye_info_text_mid)), 2);
		assertEquals("米", text(R.id.tv_eye_info_text_right));
		TextView left = eye.findViewById(R.id.tv_eye_info_text_left);
		// The left label's icon is the drawable for a limit of 60.
		assertEquals(R.drawable.edog1_60, shadowOf(left.getCompoundDrawables()[0]).getCreatedFromResId());
		// Its prompt, spoken once, comes back from the engine as PCM.
		Host.fix(39.9, 116.4153, 20f, 90f, 1425817846000L);
		assertTrue(Host.waitFor(() -> !clips.isEmpty(), 5000));
		assertEquals(1, clips.size());

		// Three fixes one second apart with a 45-degree heading.
		for (int i = 0; i < 3; i++) {
			Host.fix(39.9 + i * 0.0002, 116.4 + i * 0.0003, 20f, 45f, 1425817847000L + i * 1000);
		}
		assertEquals("当前速度", text(R.id.tv_eye_info_text_left));
		// The speed argument is metres per second: 20 × 3.6 = 72 km/h.
		assertEquals("72", text(R.id.tv_eye_info_text_mid));
		// A heading in the first sector.
		assertEquals("东北", text(R.id.tv_eye_gps_statues));
	}

	@Test
	public void packagesLeftZippedAreUnzippedOnceAndTheEngineStartsOnce() throws Exception {
		// An earlier run downloaded both packages and was stopped before unzipping them.
		File voice = new File(Const.APP_SDCARD_PATH + "data/voice/android/Resource.irf");
		// The data are removed and both zips copied into their download paths, as a run stopped
		// before unzipping would leave them.
		voice.delete();
		new File(Const.APP_SDCARD_PATH + "data/edog/edogidx.dat").delete();
		Files.copy(new File(root, "smartcd/" + Const.VOICE_ZIP_FILENAME).toPath(),
				new File(Const.VOICE_ZIP_FILEPATH).toPath(), StandardCopyOption.REPLACE_EXISTING);
		Files.copy(new File(root, "smartcd/" + Const.ZIP_EDOG_FILENAME).toPath(),
				new File(Const.ZIP_EDOG_FILEPATH).toPath(), StandardCopyOption.REPLACE_EXISTING);
		// What the first screen asked for, with the data an earlier test left, does not count.
		while (shadowOf(Host.app()).getNextStartedService() != null) {
		}
		// Service starts queued earlier have been drained, so the count below covers only this
		// launch.
		Robolectric.buildActivity(EyeBroadcastActivity.class).setup();
		// The voice zip is deleted once unzipped.
		assertTrue(Host.waitFor(() -> voice.exists() && !new File(Const.VOICE_ZIP_FILEPATH).exists(), 10000));
		Host.waitFor(() -> false, 500);
		// After a pause, the edog index shows that zip was unzipped too.
		assertTrue(new File(Const.APP_SDCARD_PATH + "data/edog/edogidx.dat").exists());
		// Exactly one engine start, though two packages were unzipped.
		assertEquals(1, Host.runStartedServices().stream().filter(s -> s instanceof EdogService).count());
	}

	@Test
	public void exitDialogStopsTheEngineAndRunInBackgroundClosesEveryScreen() {
		eye.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
		// Neutral is run-in-background: the screen finishes and the engine keeps running.
		exit.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		Host.waitFor(() -> eye.isFinishing(), 1000);
		assertTrue(eye.isFinishing());
		// No stopped service has been recorded.
		assertEquals(null, shadowOf(Host.app()).getNextStoppedService());

		EyeBroadcastActivity again = Robolectric.buildActivity(EyeBroadcastActivity.class).setup().get();
		again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitFor(() -> again.isFinishing(), 1000);
		// The positive button exits and stops EdogService.
		assertEquals(EdogService.class.getName(), shadowOf(Host.app()).getNextStoppedService().getComponent().getClassName());
		assertTrue(again.isFinishing());
	}

	private String text(int id) {
		return ((TextView) eye.findViewById(id)).getText().toString();
	}
}
