/*
 * Receives a finished request's response text or its URL or I/O exception.
 */
package com.ixnoria.common;

import java.io.IOException;

public interface ALNetworkListener {
	public void onComplete(String response);

	public void onMalformedURLException(Exception e);

	public void onIOException(IOException e);

}
