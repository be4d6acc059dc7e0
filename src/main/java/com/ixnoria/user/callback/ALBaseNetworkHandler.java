/*
 * Base listener that turns raw network replies into ALEvents for an optional ALEventListener.
 * onComplete parses the reply as JSON and passes it to the subclass's onJsonResponse only when
 * "status" equals "ok", ignoring case. Any other status is reported as SERVER_ERROR_CALLBACK with
 * the server message. URL errors, IO errors, parse errors and exceptions from onJsonResponse are
 * all reported as GENERAL_ERROR_CALLBACK with the exception message.
 */
package com.ixnoria.user.callback;

import com.ixnoria.common.ALNetworkListener;
import com.ixnoria.user.content.data.ALEvents;

import java.io.IOException;

import org.json.JSONObject;

public abstract class ALBaseNetworkHandler implements ALNetworkListener {

	protected ALEventListener callback = null;

	public ALBaseNetworkHandler(ALEventListener callback) {
		super();
		this.callback = callback;
	}

	public void onMalformedURLException(Exception e) {
		notifyCallback(ALEvents.GENERAL_ERROR_CALLBACK, e.getMessage());
	}

	public void onIOException(IOException e) {
		notifyCallback(ALEvents.GENERAL_ERROR_CALLBACK, e.getMessage());
	}

	/**
	 * With no callback set, events are silently dropped.
	 */
	public void notifyCallback(ALEvents event, Object data) {
		if (callback != null) {
			callback.handleEvent(event, data);
		}
	}

	@Override
	public void onComplete(String response) {
		try {
			JSONObject jsonObj = new JSONObject(response);
			// A reply without "status" defaults to "error", so {"message":"x"} goes to the error
			// branch with "x".
			if (jsonObj != null && jsonObj.optString("status", "error")
					.equalsIgnoreCase("ok")) {
				onJsonResponse(jsonObj);
			} else {
				// Falls back to a generic text when the reply has no "message".
				String serverMessage = jsonObj.optString("message", "General Server Error!");
				notifyCallback(ALEvents.SERVER_ERROR_CALLBACK, serverMessage);
			}
		} catch (Exception e) {
			e.printStackTrace();
			notifyCallback(ALEvents.GENERAL_ERROR_CALLBACK, e.getMessage());
		}
	}

	public abstract void onJsonResponse(JSONObject jsonObj) throws Exception;
}
