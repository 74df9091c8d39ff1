// Stands in for android-ffmpeg-java's FfmpegController: trims by running the system's ffmpeg.
package org.ffmpeg.android;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import android.content.Context;

public class FfmpegController {

	/**
	 * This stub ignores both arguments, unlike the library, whose controller uses them to install
	 * its own ffmpeg binary and find its work folder.
	 */
	public FfmpegController(Context context, File fileTmp) {
	}

	public Clip trim(Clip mediaIn, boolean withSound, String outPath, ShellUtils.ShellCallback sc)
			throws IOException, InterruptedException {
		List<String> cmd = new ArrayList<String>();
		cmd.add("ffmpeg");
		cmd.add("-nostdin");
		cmd.add("-y");
		if (mediaIn.startTime != null) {
			cmd.add("-ss");
			cmd.add(mediaIn.startTime);
		}
		cmd.add("-i");
		cmd.add(mediaIn.path);
		if (mediaIn.duration != -1) {
			cmd.add("-t");
			cmd.add(String.valueOf(mediaIn.duration));
		}
		if (!withSound)
			cmd.add("-an");
		cmd.add("-c");
		cmd.add("copy");
		cmd.add(outPath);
		Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
		String line;
		while ((line = reader.readLine()) != null)
			sc.shellOut(line);
		sc.processComplete(process.waitFor());
		return new Clip(outPath);
	}
}
