/*
 * Checks the audio recorder screen, which is started by hand from the top activity. Record, Stop
 * and Done become enabled in turn, and the finished recording is saved as one non-empty file in
 * the external "Angle" folder. The second test shows that a recording ends without a tap once the
 * main looper's clock moves twenty seconds.
 */
package com.alvalix.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.alvalix.opinions.OpinionActivityTest;
import com.alvalix.phone.*;

@RunWith(PhoneRunner.class)
public class AudioRecorderActivityTest {

	@Test
	public void recordsThroughTheDeviceRecorderIntoTheAppFolder() throws Exception {
		Phone phone = new Phone(new PhoneDevice(OpinionActivityTest.MEDIA));
		phone.launch();
		// nothing in the app starts it: the phone does
		phone.top().startActivity(new Intent(phone.top(), AudioRecorderActivity.class));
		phone.settle();
		// Only Record is enabled before recording. Each following tap moves the single enabled
		// button one step, to Stop and then to Done.
		assertTrue(phone.screen().endsWith("button: Record\n[audi_rec_stop] button: Stop (disabled)\n[record_done] button: Done (disabled)\n"));
		phone.tap("Record");
		assertTrue(phone.screen().endsWith("button: Record (disabled)\n[audi_rec_stop] button: Stop\n[record_done] button: Done (disabled)\n"));
		phone.tap("Stop");
		assertTrue(phone.screen().endsWith("button: Record (disabled)\n[audi_rec_stop] button: Stop (disabled)\n[record_done] button: Done\n"));
		File[] files = new File(Environment.getExternalStorageDirectory(), "Angle").listFiles();
		// Exactly one file must exist, named "AngleAudio-" plus digits plus ".3gpp", and it must
		// not be empty.
		assertTrue(files.length == 1 && files[0].getName().matches("AngleAudio-\\d+\\.3gpp") && files[0].length() > 0);
	}

	@Test
	public void aRecordingStopsByItselfAfterTwentySeconds() {
		Phone phone = new Phone(new PhoneDevice(OpinionActivityTest.MEDIA));
		phone.launch();
		phone.top().startActivity(new Intent(phone.top(), AudioRecorderActivity.class));
		phone.settle();
		phone.tap("Record");
		// The sleep lets the recording start before the state check.
		phone.sleep(1);
		assertTrue(phone.screen().endsWith("[audi_rec_stop] button: Stop\n[record_done] button: Done (disabled)\n"));
		// Advancing the paused main looper by 20 s runs the delayed stop, which disables Stop and
		// enables Done with no tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		assertTrue(phone.screen().endsWith("[audi_rec_stop] button: Stop (disabled)\n[record_done] button: Done\n"));
	}
}
