/*
 * Stand-in for the device's sound recorder (Robolectric's keeps only its state): on stop it writes
 * the recording to the output file the app named, as long as the app let it run (silence: there
 * is no microphone here), through Debian's ffmpeg.
 */
package com.alvalix.phone;

import android.media.MediaRecorder;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

@Implements(MediaRecorder.class)
public class PhoneRecorder extends ShadowMediaRecorder {

	long started;

	@Override
	@Implementation
	protected void start() {
		super.start();
		started = SystemClock.uptimeMillis();
	}

	@Override
	@Implementation
	protected void stop() {
		super.stop();
		String out = ReflectionHelpers.getField(this, "outputPath");
		double seconds = (SystemClock.uptimeMillis() - started) / 1000.0;
		try {
			new ProcessBuilder("ffmpeg", "-nostdin", "-y", "-loglevel", "error", "-f", "lavfi", "-i",
					"anullsrc=r=8000:cl=mono", "-t", String.valueOf(seconds), "-c:a", "aac", "-f", "3gp", out)
					.inheritIO().start().waitFor();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
