/*
 * Holds an encoder's state fields and forwards two settings to static methods of
 * NativeEncoderLibrary, keyed by the peer value passed in.
 */
package net.sourceforge.jffmpeg.ffmpegnative;

public class NativeEncoder {
	long peer;
	boolean compatibility;
	int targetPacketSize;
	boolean resetRequired;
	int framesDropped;
	int framesBehind;
	boolean goSouth;

	void set_compatibility(long peer, boolean compatibility) {
		NativeEncoderLibrary.set_compatibility(peer, compatibility);
	}

	void set_rtpPayloadSize(long peer, int size) {
		NativeEncoderLibrary.set_rtpPayloadSize(peer, size);
	}
}
