/*
 * Checks the options screen of a fresh install. It opens each option row's dialog, changes its
 * controls, and confirms. The values saved in the default shared preferences are then read back,
 * and the engine manager is checked where an option also reaches the engine. Each dialog has to be
 * confirmed before the next row is clicked, because the open helper takes whichever dialog was
 * shown last. The title's option button then returns every value to the one asserted for it. A tap
 * on the background finishes the activity.
 */
package com.autonavi.smartcd.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.autonavi.smartcd.R;
import com.autonavi.smartcd.manager.GpsEngineManager;
import com.autonavi.smartcd.ui.adapter.CityListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OptionsTest {

	@Test
	public void eachDialogSavesItsOptionAndTellsTheEngine() {
		// setup() takes the activity through create, start and resume, so its views are laid out
		// and can be clicked.
		OptionsActivity opt = Robolectric.buildActivity(OptionsActivity.class).setup().get();
		// The dialogs write their options here, so every assertion on a saved value reads this
		// object.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(opt);
		GpsEngineManager gem = GpsEngineManager.getInstance(opt);
		// A fresh install shows the user name and version text given here.
		assertEquals("nouser", ((TextView) opt.findViewById(R.id.scd_options_username)).getText().toString());
		assertEquals("1.0", ((TextView) opt.findViewById(R.id.scd_options_version)).getText().toString());

		AlertDialog d = open(opt, R.id.scd_options_play_mode);
		((RadioGroup) d.findViewById(R.id.scd_options_pop_playmode_group)).check(R.id.scd_options_pop_playmode_group_c);
		((CheckBox) d.findViewById(R.id.scd_options_pop_playmode_cb_recordtrace)).setChecked(false);
		// confirm idles the main looper, so work posted by the positive button runs before the
		// preferences are read.
		confirm(d);
		// In this dialog, radio button c is stored as PlayMode 3.
		assertEquals(3, sp.getInt("PlayMode", -1));
		assertFalse(sp.getBoolean("RecordTrace", true));

		d = open(opt, R.id.scd_options_play_role);
		((RadioGroup) d.findViewById(R.id.scd_options_pop_playrole_group)).check(R.id.scd_options_pop_playrole_d);
		// Role d is stored as 3 both in the preferences and in the engine.
		confirm(d);
		assertEquals(3, sp.getInt("PlayRole", -1));
		assertEquals(3, gem.getPlayRole());
		// A role set from code goes through the same mapping.
		gem.setPlayRole(2);
		// The engine hands back the role that setPlayRole was given, here 2.
		assertEquals(2, gem.getPlayRole());

		d = open(opt, R.id.scd_options_play_traffic);
		((CheckBox) d.findViewById(R.id.scd_options_pop_playmode_cb_playtraffic)).setChecked(false);
		((CheckBox) d.findViewById(R.id.scd_options_pop_playmode_cb_playaround)).setChecked(true);
		// Play-around goes to the engine at once, the rest on confirm.
		assertTrue(gem.isPlayAround);
		// The two traffic check boxes are stored only now.
		confirm(d);
		assertFalse(sp.getBoolean("PlayTraffic", true));
		assertTrue(sp.getBoolean("PlayAround", false));

		d = open(opt, R.id.scd_options_upload_netstatus);
		((RadioGroup) d.findViewById(R.id.scd_options_upload_netstatus_group)).check(R.id.scd_options_upload_netstatus_b);
		confirm(d);
		// Network option b is stored as 1.
		assertEquals(1, sp.getInt("UploadNetStatus", -1));

		d = open(opt, R.id.scd_options_trace_mount);
		SeekBar seek = (SeekBar) d.findViewById(R.id.scd_options_tracemount_seek);
		// setProgress does not simulate a finger lifting from the bar. The listener's
		// stop-tracking call is therefore made by hand, the way the end of a drag would make it.
		seek.setProgress(4);
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		// At progress 4, the label reads 10 traces, and 10 is the value saved on confirm.
		assertEquals("保存最近 10 条轨迹", ((TextView) d.findViewById(R.id.scd_options_tracemount_text)).getText().toString());
		confirm(d);
		assertEquals(10, sp.getInt("TraceMount", -1));

		// The map stand-in knows no provinces, so the offline-map list is empty.
		d = open(opt, R.id.scd_options_offline_map);
		// The offline-map dialog's city list has no rows.
		assertEquals(0, ((CityListAdapter) ((ListView) d.findViewById(R.id.option_offline_citylist)).getAdapter()).getCount());
		// Dismissing the dialog without confirming saves nothing.
		d.dismiss();

		// After this click every option reads its asserted value, for example PlayMode 2 and
		// TraceMount 20. The engine's role goes to 0 and its play-around flag to false.
		opt.findViewById(R.id.scd_title_optionbtn).performClick();
		assertEquals(2, sp.getInt("PlayMode", -1));
		assertTrue(sp.getBoolean("RecordTrace", false));
		assertEquals(0, sp.getInt("PlayRole", -1));
		assertEquals(0, gem.getPlayRole());
		assertTrue(sp.getBoolean("PlayTraffic", false));
		assertFalse(gem.isPlayAround);
		assertEquals(0, sp.getInt("UploadNetStatus", -1));
		assertEquals(20, sp.getInt("TraceMount", -1));

		opt.findViewById(R.id.scd_options_background).performClick();
		// The looper is idled so that the work posted by the background click runs before
		// isFinishing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(opt.isFinishing());
	}

	/**
	 * Clicks an option row and returns the AlertDialog it shows, which is the latest dialog
	 * Robolectric has recorded.
	 */
	private static AlertDialog open(OptionsActivity opt, int row) {
		opt.findViewById(row).performClick();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/**
	 * Presses the dialog's positive button, then drains the main looper so any work that button
	 * posted runs before the caller asserts.
	 */
	private static void confirm(AlertDialog d) {
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
