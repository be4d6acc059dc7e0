/*
 * Drives EdogService's topology downloads against a local HTTP server rooted in a temporary
 * folder. It checks the results through files in the app's data folder and through the topology
 * traffic counter. Four of the five tests begin with startEngine, which clears earlier topology
 * files, starts the server and the engine, and returns the counter reading taken before any
 * topology file is fetched. Each expected total is that reading plus the byte lengths of the
 * served files. GPS fixes or direct onDownloadData calls trigger the downloads, and Host.waitFor
 * polling stands in for any completion callback.
 */
package com.autonavi.smartcd.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.RadioGroup;

import com.autonavi.smartcd.Host;
import com.autonavi.smartcd.R;
import com.autonavi.smartcd.manager.TopProvinceDownManager;
import com.autonavi.smartcd.manager.TrafficManager;
import com.autonavi.smartcd.model.TopProvince;
import com.autonavi.smartcd.ui.activity.OptionsActivity;
import com.autonavi.smartcd.utils.Const;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Semaphore;

/**
 * The topology data the engine asks EdogService for, one file a fix, as the topology version file
 * from the local server lists it.
 */
@RunWith(RobolectricTestRunner.class)
public class TopologyDataTest {
	/**
	 * A fresh folder per test; startEngine and the province test each take a new server root from
	 * it.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Started by each test, directly or through startEngine, and stopped after it.
	 */
	private LocalServer server;
	/**
	 * Server root; the served files sit under its smartcd/ subfolder, which is where the tests
	 * read the byte lengths they expect to be counted.
	 */
	private File root;
	/**
	 * Set only by startEngine; tests call its onDownloadData directly to queue requests.
	 */
	private EdogService service;
	/**
	 * Downloads under test land here, and the assertions look them up by file name.
	 */
	private final File data = new File(Const.APP_SDCARD_PATH + "data");
	/** Where the engine's topology version file points. */
	private static final String BASE = "http://203.0.113.8:8080/smartcd/";

	@After
	public void stopServer() {
		server.stop();
	}

	/** Starts the engine with no topology package, once the version files are in; returns the topology bytes counted. */
	private long startEngine() throws Exception {
		root = tmp.newFolder();
		server = Host.startServer(root);
		// Removes the version files and every file a test waits for, so files left by an earlier
		// test cannot satisfy a later wait.
		for (String f : new String[] { "top/topidx.dat", "top/topvermgr.dat", "595667.dat", "595668.dat", "595669.dat", "topall.zip" }) {
			new File(data, f).delete();
		}
		Host.enableGps();
		service = Host.startEdogService("nouser");
		// The engine fetches the topology version file first, so its appearance shows the engine
		// is running and has its list.
		assertTrue(Host.waitFor(() -> new File(Const.TOP_FILEPATH + "topvermgr.dat").exists(), 10000));
		// A predicate that never holds makes waitFor a plain 500 ms pause, so the baseline is read
		// after the version download rather than during it.
		Host.waitFor(() -> false, 500);
		return topology();
	}

	/**
	 * Every assertion here compares against this reading: the topology item, with the third
	 * argument true.
	 */
	private static long topology() {
		return TrafficManager.readItemTraffic(Host.app(), TrafficManager.ITEM_TOP, true);
	}

	@Test
	public void eachListedFileIsDownloadedBlendedAndCounted() throws Exception {
		// before is the counter after the version files, and listed sums the served sizes of every
		// Host.TOPOLOGY file; for example, 1000 already counted plus files of 40, 300 and 200
		// bytes gives an expected 1540.
		long before = startEngine(), listed = 0;
		for (String f : Host.TOPOLOGY) {
			listed += new File(root, "smartcd/" + f).length();
		}
		final long expected = before + listed;
		final File mesh = new File(data, "595667.dat"), all = new File(data, "topall.zip"),
				province = new File(data, "110000.zip");
		// The engine asks for the next file at the first fix after the last one was blended.
		for (int i = 0; i < 6 && topology() != expected; i++) {
			// Each turn of the loop sends one fix, 0.0002 degrees further east and one second
			// later, then waits up to 2 s for the full total with the grid kept and both zips
			// gone. There are at most six turns, and the loop stops early once the total is
			// reached.
			Host.fix(39.9, 116.4 + i * 0.0002, 10f, 90f, 1700000000000L + i * 1000);
			Host.waitFor(() -> topology() == expected && mesh.exists() && !all.exists() && !province.exists(), 2000);
		}
		// Asserted again because running out of fixes does not fail the loop itself.
		assertEquals(expected, topology());
		// The grid file stays in data/; the zips and what they held are deleted once blended.
		assertTrue(mesh.exists());
		// The grid's partial .tmp file and the unzipped .dat files must be gone as well as the
		// zips.
		for (String f : new String[] { "595667.dat.tmp", "topall.zip", "topall.dat", "110000.zip", "110000.dat" }) {
			assertFalse(f, new File(data, f).exists());
		}
	}

	@Test
	public void provincesDownloadedOneAfterAnotherAreBlended() throws Exception {
		// No engine here: downloads go straight through TopProvinceDownManager, so no baseline or
		// version file is needed.
		server = Host.startServer(tmp.newFolder());
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(Host.app());
		// Uses Host.ADCODES[1] and then [2]; the second starts only after the first has finished.
		for (int i = 1; i < 3; i++) {
			TopProvince province = new TopProvince();
			province.adcode = Host.ADCODES[i];
			File zip = new File(data, province.adcode + ".zip");
			TopProvinceDownManager.getInstance().startDownload(Host.app(), province);
			// Done once its zip is unzipped, blended and deleted.
			assertTrue(Host.waitFor(() -> sp.getInt(province.adcode + "_status", 0) == 2 && !zip.exists(), 10000));
			// The object passed to startDownload carries the same done value, 2, that the
			// preference holds.
			assertEquals(2, province.status);
			// The unzipped .dat is removed too, not only the zip.
			assertFalse(new File(data, province.adcode + ".dat").exists());
		}
	}

	@Test
	public void withTheGridOptionOffNothingIsDownloaded() throws Exception {
		// Sets the grid option as a user would: open its dialog, check the second radio button,
		// confirm.
		OptionsActivity opt = Robolectric.buildActivity(OptionsActivity.class).setup().get();
		opt.findViewById(R.id.scd_options_down_topgrid).performClick();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		((RadioGroup) d.findViewById(R.id.scd_options_pop_top_grid_group)).check(R.id.scd_options_pop_top_grid_group_b);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		long before = startEngine();
		// Two fixes one second and 0.0002 degrees apart, then a one-second pause in which any
		// download would have been counted.
		for (int i = 0; i < 2; i++) {
			Host.fix(39.9, 116.4 + i * 0.0002, 10f, 90f, 1700000000000L + i * 1000);
		}
		Host.waitFor(() -> false, 1000);
		// Nothing beyond the version files was counted, and no grid file arrived.
		assertEquals(before, topology());
		assertFalse(new File(data, "595667.dat").exists());
	}

	@Test
	public void requestsThatComeDuringADownloadWaitTheirTurn() throws Exception {
		long before = startEngine();
		// grid2 is served in two halves held back by a semaphore, and grid3 is written into the
		// server root now, so both contents add to the expected total.
		String grid2 = "top/mesh/verdata/2015/595668.dat", grid3 = "top/mesh/verdata/2015/595669.dat";
		Files.write(new File(root, "smartcd/" + grid3).toPath(), "mesh 595669".getBytes("UTF-8"));
		Semaphore rest = WholePackageTest.serveInTwoParts(server, "/smartcd/" + grid2, "mesh 595668".getBytes("UTF-8"));
		// The text is ASCII, so its String length equals its UTF-8 byte count.
		long listed = new File(root, "smartcd/" + grid3).length() + "mesh 595668".length();
		for (String f : Host.TOPOLOGY) {
			listed += new File(root, "smartcd/" + f).length();
		}
		final long expected = before + listed;
		// Two grids, the whole country and a province, asked for at once.
		service.onDownloadData(BASE + Host.TOPOLOGY[0], 1);
		// Together with the request above, four requests are queued back to back with type
		// arguments 1, 1, 3 and 4. Host.TOPOLOGY[0] is the grid that arrives as 595667.dat, [1]
		// the whole-country zip and [2] the province zip.
		service.onDownloadData(BASE + grid2, 1);
		service.onDownloadData(BASE + Host.TOPOLOGY[1], 3);
		service.onDownloadData(BASE + Host.TOPOLOGY[2], 4);
		// The first grid completes while grid2 can send only its first half.
		assertTrue(Host.waitFor(() -> new File(data, "595667.dat").exists(), 10000));
		// A third grid, while the second is still coming.
		service.onDownloadData(BASE + grid3, 1);
		// Releasing lets grid2 finish; everything still queued, including the third grid, must
		// then complete within 20 s.
		rest.release();
		assertTrue(Host.waitFor(() -> topology() == expected && new File(data, "595669.dat").exists()
				&& !new File(data, "110000.zip").exists(), 20000));
		assertTrue(new File(data, "595668.dat").exists());
		for (String f : new String[] { "595668.dat.tmp", "topall.zip", "topall.dat", "110000.dat" }) {
			assertFalse(f, new File(data, f).exists());
		}
	}

	@Test
	public void aFailedUnzipOrDownloadLetsTheNextOneRun() throws Exception {
		// Only brings the engine up; the baseline it returns is not needed here.
		startEngine();
		File mesh = new File(data, "595667.dat");
		// The whole-country zip comes cut short.
		File all = new File(root, "smartcd/" + Host.TOPOLOGY[1]);
		byte[] zip = Files.readAllBytes(all.toPath());
		// Truncated to half its length so the zip cannot be unzipped; the queue must still move
		// on.
		Files.write(all.toPath(), Arrays.copyOf(zip, zip.length / 2));
		service.onDownloadData(BASE + Host.TOPOLOGY[1], 3);
		// A pause for the failed attempt to end before the next request is queued.
		Host.waitFor(() -> false, 1000);
		service.onDownloadData(BASE + Host.TOPOLOGY[0], 1);
		assertTrue(Host.waitFor(mesh::exists, 10000));
		// A grid the server does not have.
		mesh.delete();
		// 595660 is not in the server root, so this download itself fails.
		service.onDownloadData(BASE + "top/mesh/verdata/2015/595660.dat", 1);
		Host.waitFor(() -> false, 1000);
		service.onDownloadData(BASE + Host.TOPOLOGY[0], 1);
		assertTrue(Host.waitFor(mesh::exists, 10000));
	}
}
