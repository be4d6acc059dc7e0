/*
 * Keeps the user's account in default SharedPreferences and mirrors it into the shared
 * ALCredential. loadAccount restores every field, with defaults. parseAndSaveAccount takes "uid"
 * and the nested "user" object from a server reply and passes them to saveAccount, which updates
 * the in-memory values and writes all keys. resetAccount removes the identifying keys and resets
 * the credential. The token, username and uid setters each write a single key at once; the
 * register and last-login times reach storage only through saveAccount.
 */
package com.ixnoria.user.content;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ixnoria.core.ALCredential;

import org.json.JSONException;
import org.json.JSONObject;

public class ALProfileManager {
	
	private static final String TAG = ALProfileManager.class.getSimpleName();
	protected String uid;
	protected long registerTime;
	protected long lastLoginTime;
	protected Context mContext;
	protected ALCredential credential;
	
	public ALProfileManager(Context mContext, ALCredential credential) {
		super();
		this.mContext = mContext;
		this.credential = credential;
	}
	
	public String getUid() {
		return uid;
	}
	
	public long getLastLoginTime() {
		return lastLoginTime;
	}

	public void setLastLoginTime(long lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}

	/**
	 * The token goes to preferences and to the credential, so the current session and a later
	 * loadAccount see the same value.
	 */
	public void setToken(String token) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		prefs.edit().putString("token", token).commit();
		credential.token = token;
	}

	public long getRegisterTime() {
		return registerTime;
	}
	
	public void setRegisterTime(long registerTime) {
		this.registerTime = registerTime;
	}

	public void setUsername(String username) {
		credential.userName = username;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		prefs.edit().putString("username", username).commit();
	}
	
	/**
	 * Updates this object and storage only; the credential has no uid.
	 */
	public void setUID(String uid) {
		this.uid = uid;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		prefs.edit().putString("uid", uid).commit();
	}
	
	public void loadAccount() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		// Defaults when nothing is stored: empty strings, -1 for the ids, 0 for the times.
		credential.userName = prefs.getString("username", "");
		credential.userId = prefs.getLong("userid", -1);
		// "deviceId" is the same key that ALDeviceInfo writes when the server assigns an id.
		credential.setDeviceId(prefs.getLong("deviceId", -1));
		credential.token = prefs.getString("token", "");
		uid = prefs.getString("uid", "");
		registerTime = prefs.getLong("register_time", 0);
		lastLoginTime = prefs.getLong("last_login_time", 0);
	}
	
	public void parseAndSaveAccount(JSONObject jsonObj) throws JSONException {
		// "uid" is read from the top level of the reply, not from the "user" object.
		String uid = jsonObj.optString("uid", "");
		
		JSONObject userObj = jsonObj.optJSONObject("user");
		// Without a "user" object nothing is saved, not even the uid.
		if (userObj != null) {
			String username = userObj.optString("username", "");
			// userid and joindate are read as strings and parsed. A non-numeric value throws
			// NumberFormatException, which is not a JSONException, and it reaches the caller. For
			// example, "123" becomes 123.
			String userId = userObj.optString("userid", "-1");
			String token = userObj.optString("token", "");
			long regTime = Long.parseLong(userObj.optString("joindate", "0"));
			saveAccount(uid, username, token, Long.valueOf(userId), regTime);
		}
		
	}
	
	/**
	 * save account in shared preference.
	 * @param uid
	 * @param username
	 * @param token
	 * @param userid
	 * @param regTime
	 */
	public void saveAccount(String uid, String username, String token, long userid, long regTime) {
		// These guards only protect the in-memory values. The preference writes below use the
		// arguments as passed. For example, userid -1 leaves credential.userId unchanged but
		// stores -1 under "userid".
		if (username != null) {
			credential.userName = username;
		}
		if (userid > 0) {
			credential.userId = userid;
		}
		if (token != null) {
			credential.token = token;
		}
		
		if (uid != null) {
			this.uid = uid;
		}
		// Every save counts as a login at the current time.
		lastLoginTime = System.currentTimeMillis();

		// A regTime of 0 or less keeps the existing registerTime, and that existing value is what
		// gets written.
		if (regTime > 0) this.registerTime = regTime;
		
		// record current login time, username, uid token
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		prefs.edit()
			 .putString("username", username)
			 .putLong("userid", userid)
			 .putString("uid", uid)
			 .putLong("last_login_time", lastLoginTime)
			 .putLong("register_time", registerTime)
			 .putBoolean("PREF_AUTO_REBOOT_ON", true)
			 .putString("token", token)
			 .commit();
	}
	
	/**
	 * reset the account: removes uid, token, user id and device id, and resets the credential.
	 */
	public void resetAccount() {
		// Each key is committed separately. Username, login time and register time are left in
		// storage.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		// remove uid
		prefs.edit().remove("uid").commit();
		prefs.edit().remove("token").commit();
		prefs.edit().remove("userid").commit();
		prefs.edit().remove("deviceId").commit();
		prefs.edit().putBoolean("PREF_AUTO_REBOOT_ON", false).commit();
		// After a reset getUid returns null, while loadAccount would give "" for a missing uid.
		uid = null;
		
		credential.reset();
	}
	
	

	
}
