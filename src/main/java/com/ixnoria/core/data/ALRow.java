/*
 * Extends the buffer row with current, battery, wifi, motion, event and reason fields, and
 * converts rows to and from JSON. Stored rows come from a cursor: column 0 holds the row id and
 * column 1 holds the encrypted JSON text. The parse path decrypts with ALEncrypter and then reads
 * each field, and serializeToJson builds the matching JSON. The id lives only in column 0 and is
 * not part of the JSON.
 */
package com.ixnoria.core.data;

import android.database.Cursor;

import com.ixnoria.util.ALEncrypter;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.ShortBufferException;

import org.json.JSONException;
import org.json.JSONObject;

public class ALRow extends ALBufferRow {

	/**
	 * These are starting values that hold until a constructor or the parser sets real ones; the
	 * no-argument constructor assigns them again.
	 */
	public int current = -99999; 
	public int thread;
	public int reason;
	public int reason2;
	
	public int batteryLevel = -1;
	public String wifi = "";
	public String motion = "";
	public int clientState = -1;
	
	public String event = "";
	
	public ALRow() {
		current = -99999; 
		batteryLevel = -1;
		wifi = "";
		motion = "";
		clientState = -1;
		event = "";
	}
	
	/**
	 * Takes accuracy before speed, the reverse of ALBufferRow's constructor, and the _source
	 * argument is stored in the thread field.
	 */
	public ALRow(int _latE6, int _lngE6,
			int _logTime, int _samplingTime,
			int _accuracyE3, int _speedE3,
			int _gpsState, int _current, int _batteryLevel,
			int _type, int _source,
			int _reason, int _reason2,
			String _wifi, String _motion, int _clientState,
			String _event) {
		super();
		latE6 = _latE6;
		lngE6 = _lngE6;
		logTime = _logTime;
		sampleTime = _samplingTime;
		accuracyE3 = _accuracyE3;
		speedE3 = _speedE3;
		gpsState = _gpsState;
		current = _current;
		batteryLevel = _batteryLevel;
		type = _type;
		
		thread = _source;
		reason = _reason;
		reason2 = _reason2;
		
		wifi = _wifi;
		motion = _motion;
		clientState = _clientState;
		event = _event;
	}
	
	// get decrypted JSON string
	public static String getRowJSONFromCursor(Cursor c, ALEncrypter enc) {
		String s = null;
		try {
			String raw = c.getString(1);
			s = enc.decrypt(raw);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}

	// get row id
	public static int getRowIdFromCursor(Cursor c) throws InvalidKeyException, ShortBufferException,
		IllegalBlockSizeException, BadPaddingException, 
		UnsupportedEncodingException, InvalidAlgorithmParameterException {
		return c.getInt(0);
	}

	// get un-encrypted ALRow
	public static ALRow parseALRowFromCursor(Cursor c, ALEncrypter enc) throws Exception {
		ALRow row = new ALRow();
		String raw = c.getString(1);
		String jsonStr = enc.decrypt(raw);
		row.id = c.getInt(0);
		
		JSONObject json = new JSONObject(jsonStr);
		row.latE6 = json.getInt("latE6");
		row.lngE6 = json.getInt("lngE6");
		row.logTime = json.getInt("logTime");
		row.sampleTime = json.getInt("sampleTime");
		row.accuracyE3 = json.getInt("accuracyE3");
		row.speedE3 = json.getInt("speedE3");
		row.gpsState = json.getInt("gpsState");
		row.current = json.getInt("electricCurrent");
		row.batteryLevel = json.getInt("batteryLevel");
		row.type = json.getInt("locType");
		row.thread = json.getInt("thread");
		row.reason = json.getInt("reasonCode");
		row.reason2 = json.getInt("reason2");
		row.wifi = json.getString("wifi");
		row.motion = json.getString("motion");
		row.clientState = json.getInt("clientState");
		row.event = json.getString("event");
		
		return row;
	}

	/**
	 * Writes the same keys that parseALRowFromCursor reads, so every field except id survives a
	 * round trip.
	 */
	public JSONObject serializeToJson() throws JSONException {
		JSONObject json = new JSONObject();
		
		json.put("logTime", logTime);
		json.put("sampleTime", sampleTime);
		json.put("latE6", latE6);
		json.put("lngE6", lngE6);
		json.put("accuracyE3", accuracyE3);
		json.put("speedE3", speedE3);
		json.put("locType", type);
		json.put("gpsState", gpsState);
		json.put("reasonCode", reason);
		json.put("reason2", reason2);
		json.put("thread", thread);
		json.put("electricCurrent", current);
		json.put("batteryLevel", batteryLevel);
		json.put("wifi", wifi);
		json.put("motion", motion);
		json.put("clientState", clientState);
		json.put("event", event);
		
		return json;
	}
}
