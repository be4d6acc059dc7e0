/*
 * Exercises three parts of the com.fenbetia library. The first test checks how HttpTransport
 * returns a response body while its static traceFlag is on, and what happens when a response has
 * no content type. The second checks that StateTracker.updateStates asks each device for its
 * state, in list order. The third checks that LogBridge.resolveInt returns the default it is
 * given. Each static switch a test turns on is reset in a finally block, so no state carries into
 * other tests.
 */
package com.fenbetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The positioning library's logged HTTP responses, state tracking and reflective bridge. */
public class FenbetiaTest {
	/** A transport that answers every request with the given body and content type, read once. */
	private static HttpTransport answering(final byte[] body, final String contentType) {
		// Only openConnection yields a result. The URL is never contacted, so any host and port
		// will do.
		return new HttpTransport() {
			@Override
			protected HttpResult openConnection(String url) {
				HttpResult r = new HttpResult();
				r.statusCode = 200;
				// The ByteArrayInputStream is consumed by reading, so each result's body can be
				// read only once.
				r.content = new PushbackInputStream(new ByteArrayInputStream(body));
				r.contentType = contentType;
				return r;
			}

			@Override
			protected HttpResult createRequest(String url, String body) {
				return null;
			}

			@Override
			protected HttpResult createRequestWithBody(String url, String param, String body) {
				return null;
			}

			@Override
			public void connect(String url, int type, String key, String body) {
			}

			// clone returns this same object, so any copy the transport makes still answers with
			// the same body.
			@Override
			protected HttpTransport clone() {
				return this;
			}
		};
	}

	/**
	 * Reads one byte at a time until the stream reports -1, so every byte of the body is counted,
	 * however the stream is buffered.
	 */
	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int b; (b = in.read()) != -1; ) {
			out.write(b);
		}
		return out.toByteArray();
	}

	@Test
	public void loggedResponseKeepsItsWholeBody() throws IOException {
		byte[] body = new byte[3000];
		Arrays.fill(body, (byte) 'a');
		// Logging is switched on for this fetch only. The finally block resets the static flag so
		// it cannot leak into the later fetch or into other tests.
		HttpTransport.traceFlag = 1;
		try {
			// With logging on, the full 3000-byte body must still come back from getContent.
			assertEquals(3000, readAll(answering(body, "text/plain").fetch("http://127.0.0.1:9/", "x").getContent()).length);
		} finally {
			HttpTransport.traceFlag = 0;
		}
		// a response without a content type is logged without its body
		assertEquals(3, readAll(answering("abc".getBytes(), null).fetch("http://127.0.0.1:9/", "x").getContent()).length);
	}

	@Test
	public void trackerLooksAtEveryDevice() {
		final List<Device> asked = new ArrayList<Device>();
		// Each Phone records itself when asked for its state, so the list shows which devices were
		// asked and in what order.
		class Phone extends Device {
			@Override
			public State getState() {
				asked.add(this);
				return null;
			}
		}
		List<Device> devices = Arrays.<Device>asList(new Phone(), new Phone(), new Phone());
		// The finally block resets Debug.enabled and Device.traceFlag, because both are static.
		Debug.enabled = true;
		try {
			// When every device answers with a null state, updateStates returns false.
			assertFalse(new StateTracker().updateStates(devices));
		} finally {
			Debug.enabled = false;
			Device.traceFlag = 0;
		}
		// List equality shows that all three devices were asked, once each, in list order.
		assertEquals(devices, asked);
	}

	/**
	 * The timeout fails the test if the class lookup hangs.
	 */
	@Test(timeout = 10000)
	public void bridgeWithoutItsClassAnswersTheDefault() {
		assertEquals(7, LogBridge.resolveInt("id", 7));
	}
}
