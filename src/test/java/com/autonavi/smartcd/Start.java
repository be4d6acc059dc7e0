package com.autonavi.smartcd;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.autonavi.smartcd.ui.activity.EyeBroadcastActivity;
import com.autonavi.smartcd.utils.Const;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/**
 * The start command. Android starts the app at its launcher activity; here Robolectric is the
 * host: it creates, starts and resumes EyeBroadcastActivity, answers the data-download question
 * with the edog package ticked and "confirm" (the packages come from the local server), starts the
 * services the app asks for, gives a few GPS fixes and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	public static void main(String[] args) {
		JUnitCore.main(Start.class.getName());
	}

	@Test
	public void run() throws Exception {
		File root = Files.createTempDirectory("smartcd-server").toFile();
		LocalServer server = Host.startServer(root);
		Host.enableGps();
		EyeBroadcastActivity eye = Robolectric.buildActivity(EyeBroadcastActivity.class).setup().get();
		System.out.println("== main screen at start");
		print(eye.getWindow().getDecorView(), "");
		Dialog ask = ShadowDialog.getLatestDialog();
		if (ask instanceof AlertDialog && ask.isShowing()) {
			System.out.println("== download dialog -> edog package ticked, confirm");
			((CheckBox) ask.findViewById(R.id.download_check_edog)).setChecked(true);
			((AlertDialog) ask).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			Host.waitFor(() -> new File(Const.APP_SDCARD_PATH + "data/voice/android/Resource.irf").exists(), 30000);
		}
		System.out.println("== services started: " + Host.runStartedServices().size());
		for (int i = 0; i < 5; i++) {
			Host.fix(39.9, 116.415 + i * 0.0003, 20f, 90f, System.currentTimeMillis() + i * 1000);
		}
		System.out.println("== main screen after 5 GPS fixes at 72 km/h heading east, towards a camera at E 116.42");
		print(eye.getWindow().getDecorView(), "");
		server.stop();
	}

	/** Prints the visible views with their texts. */
	private static void print(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		String id = v.getId() > 0 && v.getId() >>> 24 == 0x7f ? v.getResources().getResourceEntryName(v.getId()) : "";
		if (v instanceof TextView || !id.isEmpty()) {
			System.out.println(indent + v.getClass().getSimpleName() + " " + id
					+ (v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : ""));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i), indent + "  ");
			}
		}
	}
}
