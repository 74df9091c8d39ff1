/*
 * Exercises the adapters that wrap a NativeEncoder, reading results back from the encoder's fields
 * and from NativeEncoderLibrary's static maps, which keep the last value set per peer. setUp gives
 * each test a new encoder on peer 17 with a target packet size of 1400.
 */
package net.sourceforge.jffmpeg.ffmpegnative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class EncoderControlsTest {

	NativeEncoder encoder;

	@Before
	public void setUp() {
		encoder = new NativeEncoder();
		// 17 is the key the library maps are read with below.
		encoder.peer = 17;
		encoder.targetPacketSize = 1400;
	}

	@Test
	public void compatibilitySetsThePayloadSizeAndAsksForAReset() {
		CompatibilityAdapter adapter = new CompatibilityAdapter(encoder);
		assertTrue(adapter.setCompatibility(true));
		assertTrue(NativeEncoderLibrary.compatibility.get(17L));
		assertEquals(1400, (int) NativeEncoderLibrary.rtpPayloadSize.get(17L));
		assertTrue(encoder.resetRequired);

		// Cleared so that the last assertion shows the second call sets it again.
		encoder.resetRequired = false;
		assertFalse(adapter.setCompatibility(false));
		assertFalse(encoder.compatibility);
		assertFalse(NativeEncoderLibrary.compatibility.get(17L));
		// With compatibility off, the payload size no longer follows targetPacketSize.
		assertEquals(1272, (int) NativeEncoderLibrary.rtpPayloadSize.get(17L));
		assertTrue(encoder.resetRequired);
	}

	@Test
	public void frameProcessingClearsDropsOnReadAndTruncatesFramesBehind() {
		FrameProcessingAdapter adapter = new FrameProcessingAdapter(encoder);
		encoder.framesDropped = 5;
		assertEquals(5, adapter.getFramesDropped());
		// Reading the count clears it, so the second read gives 0.
		assertEquals(0, adapter.getFramesDropped());

		adapter.setFramesBehind(2.7f);
		// 2.7 is cut to 2, not rounded to 3.
		assertEquals(2, encoder.framesBehind);

		assertTrue(adapter.setMinimalProcessing(true));
		assertTrue(encoder.goSouth);
	}
}
