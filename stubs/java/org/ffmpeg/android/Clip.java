// Stands in for android-ffmpeg-java's Clip: a media file and the part of it to keep.
package org.ffmpeg.android;

public class Clip {
	public String path;
	public double duration = -1;
	public int videoBitrate = -1;
	public String startTime;

	public Clip(String path) {
		this.path = path;
	}
}
