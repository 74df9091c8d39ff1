// Stands in for the native encoder library behind NativeEncoder: keeps the last values set per peer.
package net.sourceforge.jffmpeg.ffmpegnative;

import java.util.HashMap;
import java.util.Map;

public class NativeEncoderLibrary {
	public static final Map<Long, Boolean> compatibility = new HashMap<Long, Boolean>();
	public static final Map<Long, Integer> rtpPayloadSize = new HashMap<Long, Integer>();

	static synchronized void set_compatibility(long peer, boolean compatibility) {
		NativeEncoderLibrary.compatibility.put(peer, compatibility);
	}

	static synchronized void set_rtpPayloadSize(long peer, int size) {
		rtpPayloadSize.put(peer, size);
	}
}
