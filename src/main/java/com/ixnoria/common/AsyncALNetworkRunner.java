package com.ixnoria.common;

import android.os.Bundle;

import java.io.IOException;
import java.net.MalformedURLException;

public class AsyncALNetworkRunner {
	private static final String TAG = AsyncALNetworkRunner.class.getSimpleName();
	protected ALNetwork network;

	public AsyncALNetworkRunner(ALNetwork network) {
		this.network = network;
	}

	/**
	 * Make a GET request to Ixnoria server without any graph path.
	 * 
	 * @param parameters
	 *            Key-value string parameters.
	 * @param completeListener
	 *            Callback interface for notifying the calling thread when the
	 *            request has completed.
	 */
	public void request(Bundle parameters, ALNetworkListener completeListener) {
		request(null, parameters, "GET", completeListener);
	}

	/**
	 * Make a request to the server with the HTTP method and parameters on a
	 * new thread.
	 * 
	 * @param graphPath
	 *            Path appended to the base URL, or null
	 * @param parameters
	 *            Key-value string parameters.
	 * @param httpMethod
	 *            "GET" or another method, which is sent as POST.
	 * @param listener
	 *            Callback interface for notifying the calling thread when the
	 *            request has completed.
	 */
	public void request(final String graphPath, final Bundle parameters,final String httpMethod, final ALNetworkListener listener) {
		// Each call starts its own thread with no pool or cancellation. The listener runs on that
		// worker thread, not on the caller's.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String resp = network.request(graphPath, parameters, httpMethod);
					listener.onComplete(resp);
				} catch (MalformedURLException e) {
					listener.onMalformedURLException(e);
				} catch (IOException e) {
					listener.onIOException(e);
				} catch (NullPointerException e) {
					e.printStackTrace();
					ALLog.debug(TAG, "NPE");
				}
			}
		}).start();
	}
}
