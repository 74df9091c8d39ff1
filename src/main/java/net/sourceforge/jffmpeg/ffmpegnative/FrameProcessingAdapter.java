/*
 * Exposes a NativeEncoder's dropped-frame count and its lag and minimal-processing settings
 * through the JMF FrameProcessingControl interface by reading and writing the encoder's fields
 * directly.
 */
package net.sourceforge.jffmpeg.ffmpegnative;

import java.awt.Component;

import javax.media.Owned;
import javax.media.control.FrameProcessingControl;

class FrameProcessingAdapter implements FrameProcessingControl, Owned {
	NativeEncoder owner;

	public FrameProcessingAdapter (NativeEncoder encoder) {
		this.owner = encoder;
	}
	
	public Component getControlComponent() {
		return null;
	}

	/**
	 * Reading also resets the encoder's counter, so each call returns only the drops since the
	 * previous call; for example, 5 drops followed by two calls return 5, then 0.
	 */
	public int getFramesDropped() {
		int dropped = owner.framesDropped;
		owner.framesDropped = 0;
		return dropped;
	}

	public Object getOwner() {
		return owner;
	}

	/**
	 * The cast truncates the fraction, so 2.7 is stored as 2.
	 */
	public void setFramesBehind(float framesBehind) {
		owner.framesBehind = (int) framesBehind;
	}

	/**
	 * Always returns the value that was passed in.
	 */
	public boolean setMinimalProcessing(boolean goSouth) {
		owner.goSouth = goSouth;
		return owner.goSouth;
	}
}
