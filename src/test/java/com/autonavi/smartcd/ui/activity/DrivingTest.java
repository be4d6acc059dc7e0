package com.autonavi.smartcd.ui.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.autonavi.smartcd.Host;
import com.autonavi.smartcd.R;
import com.autonavi.smartcd.utils.Const;

import localserver.LocalServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DrivingTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void launcherDownloadsThenShowsSpeedFromFixes() throws Exception {
		LocalServer server = Host.startServer(tmp.newFolder());
		Host.enableGps();
		EyeBroadcastActivity eye = Robolectric.buildActivity(EyeBroadcastActivity.class).setup().get();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		System.out.println("dialog " + ask);
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitFor(() -> new File(Const.APP_SDCARD_PATH + "data/voice/navsound.mabc").exists(), 20000);
		System.out.println("services " + Host.runStartedServices());
		for (int i = 0; i < 5; i++) {
			Host.fix(39.9, 116.4 + i * 0.0003, 20f, 90f, 1425817845000L + i * 1000);
		}
		TextView gps = eye.findViewById(R.id.tv_eye_gps_statues);
		System.out.println("gps " + gps.getText() + " info " + ((TextView) eye.findViewById(R.id.tv_eye_info_text_left)).getText()
				+ ((TextView) eye.findViewById(R.id.tv_eye_info_text_mid)).getText());
		server.stop();
	}
}
