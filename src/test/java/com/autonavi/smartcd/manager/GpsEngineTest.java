/*
 * Checks that NativeGpsEngine.PlaySound writes only the given length of its buffer to the audio
 * track, using the shadow's listener to record each write.
 */
package com.autonavi.smartcd.manager;

import static org.junit.Assert.assertEquals;

import com.autonavi.smartcd.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** What the engine plays. */
@RunWith(RobolectricTestRunner.class)
public class GpsEngineTest {

	@Test
	public void aClipPlaysOnlyItsGivenLength() throws Exception {
		List<byte[]> clips = new CopyOnWriteArrayList<byte[]>();
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> clips.add(data));
		// The clip fills half of the buffer it comes in.
		NativeGpsEngine.getInstance(Host.app()).PlaySound(new byte[6400], 3200, 0);
		// These asserts run straight after PlaySound with no waiting, so the single 3200-byte
		// write must happen before the call returns.
		assertEquals(1, clips.size());
		assertEquals(3200, clips.get(0).length);
	}
}
