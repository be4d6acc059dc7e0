/*
 * Wraps a WPS location client in one lazily created instance and forwards each WPS fix to the
 * Ixnoria core. The constructor creates the client, and init() sets up tile storage, builds the
 * authentication and one shared location callback, and starts user registration.
 * requestLocationUpdate asks for a single location without street address lookup, and the answer
 * arrives on MyLocationCallback. A WPS fix becomes an Android Location with provider "network" and
 * a "source" extra, is kept in the static lastLoc, and is injected into the core. IP fixes,
 * errors, and registration or tiling progress are only logged.
 */
package com.ixnoria.skyhook;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.ixnoria.core.Ixnoria;
import com.fenbetia.wps.IPLocation;
import com.fenbetia.wps.IPLocationCallback;
import com.fenbetia.wps.RegistrationCallback;
import com.fenbetia.wps.TilingListener;
import com.fenbetia.wps.WPS;
import com.fenbetia.wps.WPSAuthentication;
import com.fenbetia.wps.WPSContinuation;
import com.fenbetia.wps.WPSLocation;
import com.fenbetia.wps.WPSLocationCallback;
import com.fenbetia.wps.WPSReturnCode;
import com.fenbetia.wps.WPSStreetAddressLookup;

import java.io.File;

/**
 * Singleton around Skyhook WPS. Construction loads tiles and registers the user, and each WPS fix
 * is passed to the Ixnoria core.
 */
public class ALSkyhook {

	/**
	 * Created on the first getInstance call, so the Context passed to any later call is ignored.
	 */
	private static ALSkyhook instance = null;
	private final String tilingPath = "/sdcard/ixnoria";
	private WPS wps;

	private WPSAuthentication auth;
	private MyLocationCallback locCallback;

	private final String TAG = "ALSkyhook";
	/**
	 * Static and null until the first WPS fix arrives, because only handleWPSLocation assigns it.
	 */
	private static Location lastLoc = null;

	private void debug(String s) {
		Log.d(TAG, s);
	}

	/**
	 * The WPS client has to exist before init() runs, since both loadTiles and registerUser call
	 * into it.
	 */
	private ALSkyhook(Context ctx) {

		wps = new WPS(ctx);
		init();
	}

	/**
	 * Returns null before any WPS fix; IP-based fixes never update this value.
	 */
	public static Location getLastLocation() {
		return lastLoc;
	}

	private void init() {
		String username = "YOUR_SKYHOOK_USERNAME";
		String realm = "YOUR_SKYHOOK_REALM";

		// Tiling is configured before registration starts, and both happen inside the constructor.
		loadTiles();

		auth = new WPSAuthentication(username, realm);
		// One callback object is reused by every requestLocationUpdate call.
		locCallback = new MyLocationCallback();
		wps.registerUser(auth, null, new MyRegistrationCallback());

		debug("initializing skyhook...");
	}

	private void loadTiles() {
		File tilingFolder = new File(tilingPath);

		// File.mkdir also returns false when the folder already exists, so the "failed" message
		// does not stop setTiling from running.
		if (tilingFolder.mkdir())
			debug("skyhook dir success");
		else
			debug("skyhook dir failed");

		long MB = 1048576;
		long tileSize = 64 * MB;
		// MB is a long, so the products cannot overflow int: a tile is 64 × 1,048,576 = 67,108,864
		// bytes, and the total is 512 tiles = 34,359,738,368 bytes.
		long total = 512 * tileSize;
		wps.setTiling(tilingPath, tileSize, total, new MyTilingCallback());
	}

	public static ALSkyhook getInstance(Context cxt) {
		if (instance == null) {
			instance = new ALSkyhook(cxt);
		}
		return instance;
	}

	/**
	 * Asynchronous; the result comes back through locCallback's handleWPSLocation or
	 * handleIPLocation, or through handleError.
	 */
	public void requestLocationUpdate() {
		wps.getLocation(auth, WPSStreetAddressLookup.WPS_NO_STREET_ADDRESS_LOOKUP, locCallback);
	}

	private class MyRegistrationCallback implements RegistrationCallback {
		public void handleSuccess() {
			debug("skyhook register success");
		}

		/**
		 * Registration errors are logged and registration is told to continue.
		 */
		public WPSContinuation handleError(final WPSReturnCode error) {
			debug("skyhook register error: " + error.toString());
			return WPSContinuation.WPS_CONTINUE;
		}

		public void done() {
			debug("skyhook register done");
		}

	}

	private class MyTilingCallback implements TilingListener {

		/**
		 * Logs the tile progress and always lets tiling continue.
		 */
		public WPSContinuation tilingCallback(int tileNumber, int tileTotal) {
			debug("skyhook tiling, #: " + tileNumber + ", total: " + tileTotal);
			return WPSContinuation.WPS_CONTINUE;
		}
	}

	private class MyLocationCallback implements IPLocationCallback, WPSLocationCallback {

		public WPSContinuation handleError(WPSReturnCode error) {
			debug("skyhook error: " + error.toString());
			return null;
		}

		public void handleWPSLocation(WPSLocation loc) {
			double lat = loc.getLatitude();
			double lon = loc.getLongitude();
			// Android Location speed is in metres per second, so dividing by 3.6 converts from
			// km/h; for example 36 becomes 10.
			float speed = (float) (loc.getSpeed() / 3.6);
			// The horizontal positioning error is used as the Location accuracy.
			float acc = loc.getHPE();
			float bearing = (float) loc.getBearing();
			long time = loc.getTime();

			Bundle extraBundle = new Bundle();
			extraBundle.putString("source", "skyhook");

			// The fix is labelled with provider "network", and the "source" extra marks where it
			// came from.
			Location locFromNet = new Location("network");
			locFromNet.setAccuracy(acc);
			locFromNet.setSpeed(speed);
			locFromNet.setBearing(bearing);
			locFromNet.setLatitude(lat);
			locFromNet.setLongitude(lon);
			locFromNet.setTime(time);
			locFromNet.setExtras(extraBundle);

			// Stored before injection, so getLastLocation already returns this fix while the core
			// handles it.
			ALSkyhook.lastLoc = locFromNet;
			
			// hand the Skyhook fix to the core as an external network location
			Ixnoria.getInstance().injectExternalNetworkLocation(locFromNet);
			debug("skyhook location WPS (" + lat + "," + lon + ")");
		}

		public void handleIPLocation(IPLocation loc) {
			debug("skyhook location IP (" + loc.getLatitude() + "," + loc.getLongitude() + ")");
		}

		public void done() {
			debug("skyhook done");
		}

	}

}
