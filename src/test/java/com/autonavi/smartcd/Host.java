package com.autonavi.smartcd;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.autonavi.smartcd.manager.GpsEngineManager;
import com.autonavi.smartcd.model.SCException;
import com.autonavi.smartcd.model.UserInfo;
import com.autonavi.smartcd.service.EdogService;
import com.autonavi.smartcd.utils.Const;

import localserver.IxnoriaServer;
import localserver.LocalServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The host's part in tests and in the start command: it starts the services the app asks for, as
 * Android would, runs the main looper while worker threads finish, serves the data packages from
 * the local server and gives GPS fixes through LocationManager.
 */
public final class Host {
	private Host() {
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until cond holds or timeoutMs pass; returns cond. */
	public static boolean waitFor(BooleanSupplier cond, long timeoutMs) {
		// Real time for the worker threads: Robolectric's clocks stand still in the sandbox.
		for (long waited = 0; ; waited += 20) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return true;
			}
			if (waited > timeoutMs) {
				return false;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	/** Creates and starts, as Android would, each service that was asked for with startService. */
	@SuppressWarnings("unchecked")
	public static List<Service> runStartedServices() throws ClassNotFoundException {
		List<Service> started = new ArrayList<Service>();
		Intent intent;
		while ((intent = shadowOf(app()).getNextStartedService()) != null) {
			Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent()
					.getClassName());
			started.add(Robolectric.buildService(cls, intent).create().startCommand(0, started.size() + 1).get());
			shadowOf(Looper.getMainLooper()).idle();
		}
		return started;
	}

	/**
	 * Starts EdogService as EyeBroadcastActivity.initGPS asks for it, in a fresh process: no engine
	 * manager kept from an earlier test's application, no trace left open in the engine.
	 */
	public static EdogService startEdogService(String username) throws SCException {
		GpsEngineManager.getInstance(app()).TC_Exit();
		GpsEngineManager.getInstance(app()).destroyGPSEngine();
		UserInfo user = new UserInfo();
		user.username = username;
		return Robolectric.buildService(EdogService.class, new Intent(app(), EdogService.class).putExtra("UserInfo", user))
				.create().startCommand(0, 1).get();
	}

	/** The cameras of the served edog package, in the engine stand-in's format: lon,lat,type,limit. */
	public static final String CAMERAS = "116.4200,39.9000,1,60\n116.4400,39.9000,4,0\n116.4000,39.9300,1,80\n";
	/** The provinces of the served city.json (GB2312), each with its topology zip. */
	public static final String[] PROVINCES = { "北京市", "天津市", "河北省", "山西省", "内蒙古自治区", "辽宁省", "吉林省",
			"黑龙江省", "上海市", "江苏省", "浙江省", "安徽省", "福建省", "江西省", "山东省", "河南省", "湖北省", "湖南省",
			"广东省", "广西壮族自治区", "海南省", "重庆市", "四川省", "贵州省", "云南省", "西藏自治区", "陕西省", "甘肃省", "青海省",
			"宁夏回族自治区", "新疆维吾尔自治区" };
	public static final int[] ADCODES = { 110000, 120000, 130000, 140000, 150000, 210000, 220000, 230000, 310000,
			320000, 330000, 340000, 350000, 360000, 370000, 410000, 420000, 430000, 440000, 450000, 460000, 500000,
			510000, 520000, 530000, 540000, 610000, 620000, 630000, 640000, 650000 };

	/** The topology files topvermgr.dat lists, under smartcd/: a mesh grid, the whole country, a province. */
	public static final String[] TOPOLOGY = { "top/mesh/verdata/2015/595667.dat", "top/all/topall.zip",
			"top/province/verdata/110000.zip" };
	private static final int[] TOPOLOGY_TYPES = { 1, 3, 4 };

	/**
	 * Starts the local server over root, with the voice, edog and topology packages, the province
	 * list and zips, the topology version files and what they list, and the context SDK's server,
	 * and points the app's addresses at it.
	 */
	public static LocalServer startServer(File root) throws IOException {
		File dir = new File(root, "smartcd");
		zip(new File(dir, Const.VOICE_ZIP_FILENAME), "voice/TTS.ini", "[TTS]", "voice/navsound.mabc", "snd",
				"voice/android/Resource.irf", "res");
		zip(new File(dir, Const.ZIP_EDOG_FILENAME), "edog/edogidx.dat", "idx", "edog/edogdata.dat", CAMERAS);
		zip(new File(dir, Const.ZIP_TOP_FILENAME), "top/topidx.dat", "idx");
		// Laid out so that a name (湖南省) straddles the 1024th byte.
		StringBuilder json = new StringBuilder("{\"count\":" + PROVINCES.length + ",\"city\":[");
		for (int i = 0; i < PROVINCES.length; i++) {
			File z = new File(dir, "top/province/verdata/" + ADCODES[i] + ".zip");
			zip(z, ADCODES[i] + ".dat", "topo " + ADCODES[i]);
			json.append(i > 0 ? "," : "").append("{\"name\":\"").append(PROVINCES[i]).append("\",\"id\":")
					.append(ADCODES[i]).append(",\"size\":").append(z.length()).append(",\"version\":\"2015\"}");
		}
		Files.write(new File(dir, "top/province/city.json").toPath(), json.append("]}").toString().getBytes("GB2312"));
		// The version files, topvermgr.dat in the engine stand-in's format: type,url a line.
		new File(dir, "tgrid").mkdirs();
		Files.write(new File(dir, "tgrid/topvermgrmakever.dat").toPath(), "2015".getBytes("UTF-8"));
		StringBuilder wanted = new StringBuilder();
		for (int i = 0; i < TOPOLOGY.length; i++) {
			wanted.append(TOPOLOGY_TYPES[i]).append(",http://203.0.113.8:8080/smartcd/").append(TOPOLOGY[i]).append('\n');
		}
		Files.write(new File(dir, "tgrid/topvermgr.dat").toPath(), wanted.toString().getBytes("UTF-8"));
		new File(dir, TOPOLOGY[0]).getParentFile().mkdirs();
		Files.write(new File(dir, TOPOLOGY[0]).toPath(), "mesh 595667".getBytes("UTF-8"));
		zip(new File(dir, TOPOLOGY[1]), "topall.dat", "topology");
		LocalServer server = LocalServer.start(root);
		IxnoriaServer.register(server.http());
		System.setProperty("smartcd.server", server.base());
		return server;
	}

	/** Puts the voice package's files in the data folder, as an earlier download would have. */
	public static void installVoiceData() throws IOException {
		for (String f : new String[] { "TTS.ini", "navsound.mabc", "android/Resource.irf" }) {
			File file = new File(Const.APP_SDCARD_PATH + "data/voice/" + f);
			file.getParentFile().mkdirs();
			file.createNewFile();
		}
	}

	/** Writes a zip of (name, content) pairs. */
	public static void zip(File zip, String... entries) throws IOException {
		zip.getParentFile().mkdirs();
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		try {
			for (int i = 0; i < entries.length; i += 2) {
				out.putNextEntry(new ZipEntry(entries[i]));
				out.write(entries[i + 1].getBytes("UTF-8"));
				out.closeEntry();
			}
		} finally {
			out.close();
		}
	}

	/** Lets the app use GPS, as a user who granted it would. */
	public static void enableGps() {
		shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	/** Gives one GPS fix (speed in m/s) a second after the last one and lets the app handle it. */
	public static void fix(double lat, double lon, float speed, float bearing, long time) {
		// The app passes on at most one fix per second of its wall clock, which runs in real time.
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setSpeed(speed);
		l.setBearing(bearing);
		l.setAccuracy(6);
		l.setAltitude(50);
		l.setTime(time);
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(locationManager()).simulateLocation(l);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static LocationManager locationManager() {
		return (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
	}
}
