package com.ixnoria.core;

import android.preference.PreferenceManager;

/**
 * This class contains all the user credentials, include {@link #deviceId
 * device id}, {@link #token token}, {@link #userId user id} and
 * {@link #userName user name}
 */
public class ALCredential {

	/**
	 * The id of this device
	 */
	private long deviceId;

	/**
	 * Token used when the device communicates with the service
	 */
	public String token = "";

	/**
	 * user id
	 */
	public long userId;
	
	public String userName;

	/**
	 * Created eagerly, so one shared instance exists per process.
	 */
	private static ALCredential credential = new ALCredential();

	/**
	 * Non-positive ids are ignored. Use reset() to clear the id.
	 */
	public void setDeviceId(long deviceId) {
		if (deviceId > 0)
			this.deviceId = deviceId;
	}

	/**
	 * Falls back to preferences while the id is not positive. If no id is stored it stays -1, and
	 * preferences are read again on the next call.
	 */
	public long getDeviceId() {
		if (deviceId <= 0) {
			deviceId = PreferenceManager.getDefaultSharedPreferences(
					Ixnoria.getInstance().getAppContext()).getLong(
					ALConstant.PREF_KEY_DEVICEID, -1);
		}
		return deviceId;
	}

	public static ALCredential getCredential() {
		return credential;
	}

	/**
	 * Clears memory only. The getters and checks below reload from preferences, so reset alone
	 * does not drop an account that is still stored there.
	 */
	public void reset() {
		userId = -1;
		userName = null;
		deviceId = -1;
		token = "";
	}

	/**
	 * determine whether this credential is valid
	 * 
	 * @return: if user id is valid
	 */
	public boolean hasValidAccount() {
		boolean hasAccount;
		hasAccount = userId > 0;
		if(!hasAccount){
			// Read with getLong, the type ALProfileManager stores it with.
			userId = PreferenceManager.getDefaultSharedPreferences(
					Ixnoria.getInstance().getAppContext()).getLong(
					ALConstant.PREF_KEY_USERID, 0);
			hasAccount = userId > 0;
		}
		return hasAccount;
	}

	/**
	 * determine whether the user has been authenticated
	 */
	public boolean isAuthenticated() {
		// Returns false while Ixnoria.getInstance() is null. Empty fields are refilled from
		// preferences first.
		boolean isAuthenticated = false;
		Ixnoria mIxnoria = Ixnoria.getInstance();
		if(mIxnoria != null){
			if(userName == null || userName.length() <= 0){
				userName = PreferenceManager.getDefaultSharedPreferences(
						mIxnoria.getAppContext()).getString(
								ALConstant.PREF_KEY_USERNAME, null);
			}
			if(token == null || token.length() <= 0){
				token = PreferenceManager.getDefaultSharedPreferences(
						mIxnoria.getAppContext()).getString(
								ALConstant.PREF_KEY_TOKEN, "");
			}
			// Needs all three: a positive user id, a non-empty user name and a non-empty token.
			isAuthenticated = hasValidAccount() && userName != null && userName.length() > 0 && token.length() > 0;
		}
		return isAuthenticated;
	}

}
