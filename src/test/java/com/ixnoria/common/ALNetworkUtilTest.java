/*
 * Tests ALNetworkUtil. parseUrl must return an empty bundle for an empty query. It must store a
 * bare name with an empty value and also read the parameters after a '#'. openUrl must throw
 * IOException when nothing listens on the configured server's port.
 */
package com.ixnoria.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.ixnoria.core.Ixnoria;

import java.io.IOException;
import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ALNetworkUtilTest {
	@Test
	public void parseUrlTakesEmptyQueriesAndBareNames() {
		assertTrue(ALNetworkUtil.parseUrl("http://127.0.0.1/callback?").isEmpty());
		// The token's value keeps its trailing '=' characters, so a pair is split only at its
		// first '='.
		Bundle b = ALNetworkUtil.parseUrl("http://127.0.0.1/callback?uid=7&debug#token=YWJj==");
		assertEquals("7", b.getString("uid"));
		assertEquals("", b.getString("debug"));
		assertEquals("YWJj==", b.getString("token"));
	}

	@Test
	public void openUrlThrowsWhenNoServerAnswers() throws Exception {
		int port;
		// Binding to port 0 yields a free port. Closing the socket at the end of the try block
		// leaves nothing listening there.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		// The server property is set before init, and the finally block clears it so later tests
		// see no override.
		System.setProperty("smartcd.server", "http://127.0.0.1:" + port);
		Ixnoria ixnoria = Ixnoria.init(RuntimeEnvironment.getApplication());
		try {
			assertThrows(IOException.class, () -> ALNetworkUtil.openUrl(ALNetwork.baseUrl() + "/heartbeat/", "GET", new Bundle()));
		} finally {
			ixnoria.teardown();
			System.clearProperty("smartcd.server");
		}
	}
}
