/*
 * Exposes a compatibility switch for a native encoder: setting it stores the flag on the encoder,
 * passes it and a matching RTP payload size to the native peer, and marks the encoder as needing a
 * reset.
 */
package net.sourceforge.jffmpeg.ffmpegnative;

import java.awt.Component;

import javax.media.Owned;

public class CompatibilityAdapter implements CompatibilityControl, Owned {
	NativeEncoder owner;
	
	public CompatibilityAdapter (NativeEncoder encoder) {
		this.owner = encoder;
	}
	
	// CompatibilityControl
	public Component getControlComponent() {
		// No visual component is offered.
		return null;
	}

	public boolean setCompatibility(boolean onOff) {
		// Stored first because both native calls below read the field back.
		owner.compatibility = onOff;
		owner.set_compatibility (owner.peer, owner.compatibility);
		// Off, the payload size is targetPacketSize minus 128 (1400 gives 1272); on, it is
		// targetPacketSize unchanged.
		owner.set_rtpPayloadSize (owner.peer, owner.compatibility ? owner.targetPacketSize : owner.targetPacketSize - 128);
		owner.resetRequired = true;
		return owner.compatibility;
	}

	// Owned
	public Object getOwner() {
		return owner;
	}
}
