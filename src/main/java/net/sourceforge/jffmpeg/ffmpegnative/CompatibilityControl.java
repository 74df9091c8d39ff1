/*
 * A javax.media Control with a single compatibility on/off switch.
 */
package net.sourceforge.jffmpeg.ffmpegnative;

import javax.media.Control;

public interface CompatibilityControl extends Control {
	boolean setCompatibility(boolean onOff);
}
