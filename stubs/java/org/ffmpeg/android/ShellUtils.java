// Stands in for android-ffmpeg-java's ShellUtils: the callback that follows an ffmpeg run.
package org.ffmpeg.android;

public class ShellUtils {
	public interface ShellCallback {
		void shellOut(String shellLine);

		void processComplete(int exitValue);
	}
}
