package com.ixnoria.common;

import android.os.Bundle;

import com.ixnoria.core.ALCredential;

import java.io.IOException;
import java.net.MalformedURLException;

public class ALNetwork {
	// base API
	public static String IXNORIA_BASE_URL = "https://ixnoria.amap.com/api";
	protected ALCredential credential;

	public ALNetwork(ALCredential credential) {
		this.credential = credential;
	}

	public ALNetwork() {
	}

	public String request(Bundle parameters) throws MalformedURLException,
			IOException, NullPointerException {
		return request(null, parameters, "GET");
	}

	public String request(String extraUrl, Bundle parameters,
			String httpMethod) throws MalformedURLException, IOException,
			NullPointerException {
		appendCommonParams(parameters);

		// With extraUrl the path is appended directly, e.g. "/x" gives IXNORIA_BASE_URL + "/x".
		// With null the bare base URL is used.
		String url = extraUrl != null ? new StringBuilder().append(
				baseUrl()).append(extraUrl).toString()
				: baseUrl();
		return ALNetworkUtil.openUrl(url, httpMethod, parameters);
	}

	/**
	 * The base URL; the setting "smartcd.server" (a system property such as
	 * "http://127.0.0.1:43210") replaces its scheme and host.
	 */
	public static String baseUrl() {
		String server = System.getProperty("smartcd.server");
		return server == null ? IXNORIA_BASE_URL : IXNORIA_BASE_URL.replaceFirst("^[a-z]+://[^/]+", server);
	}

	/**
	 * Adds userId and token to the caller's Bundle in place. Without a credential nothing is
	 * added. parameters must not be null.
	 */
	public void appendCommonParams(Bundle parameters) {
		if (credential != null) {
			parameters.putString("userId", String.valueOf(credential.userId));
			parameters.putString("token", credential.token);
		}
	}
}
