/*
 * Checks the trim screen for video answers. On the phone, picking a 10 s clip and dragging the
 * range handles past 6 s gives a toast, while a shorter range becomes a trimmed answer with a
 * start time and duration. A helper builds the activity for a generated 7.5 s clip, sets the range
 * percents directly and taps slice. It reports either the result or the toast, which shows how
 * percents map to milliseconds and whole seconds for each media type. The last test opens the
 * screen for a media store entry with no file.
 */
package com.alvalix.main;

import static com.alvalix.opinions.OpinionActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.alvalix.model.OpinionAnswer;
import com.alvalix.opinions.OpinionActivity;
import com.alvalix.phone.*;

@RunWith(PhoneRunner.class)
public class VideoTrimActivityTest {

	@Test
	public void trimsALongClipForAVideoOpinion() throws Exception {
		Phone phone = signedUp();
		toCreate(phone);
		phone.tap("video_image");
		phone.pick("albums", position(phone, "long.mp4"));
		// long.mp4 is generated as a 10 s clip, so the screen shows 00:10.
		assertTrue(phone.screen().contains("[duration] text: 00:10"));
		// The handles run from 0.2 to 0.95, a span of 75% of 10 s, which is 7.5 s and over the 6 s
		// limit.
		phone.drag("test", 0, 0.2f);
		phone.drag("test", 1, 0.95f);
		phone.tap("video_slice_button");
		assertTrue(phone.news().contains("toast: video should be less than 6 sec"));
		// Moving the end handle to 0.6 leaves 40%, which is 4 s, so the slice is accepted.
		phone.drag("test", 0.95f, 0.6f);
		// The screen is captured before the tap, because the tap leaves the trim screen.
		String screen = phone.screen();
		phone.tap("video_slice_button");
		OpinionAnswer trimmed = ((OpinionActivity) phone.foreground()).opinionAnswers.get(0);
		assertTrue(screen.contains("[start_time] text: 00:0" + trimmed.getStartTime() / 1000));
		assertTrue(screen.contains("[duration] text: 00:0" + trimmed.getDuration()));
		// A second, short clip adds another answer before sending.
		phone.pick("albums", position(phone, "short.mp4"));
		send(phone, "Which clip?");
	}

	/**
	 * If the activity finished, returns the result's startTime and duration joined by a space,
	 * with -1 for a missing extra. Otherwise returns the latest toast text.
	 */
	static String slice(File clip, String type, int from, int to) {
		VideoTrimActivity a = Robolectric.buildActivity(VideoTrimActivity.class, new Intent().putExtra("Uri", Uri.fromFile(clip))
				.putExtra("type", type).putExtra("position", 4)).setup().get();
		a.startpercent = from;
		a.endpercent = to;
		a.findViewById(R.id.video_slice_button).performClick();
		Intent r = shadowOf(a).getResultIntent();
		return a.isFinishing() ? r.getIntExtra("startTime", -1) + " " + r.getIntExtra("duration", -1) : ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void slicesWholePercentsOfTheRealLengthWithinTheLimitOfItsType() throws Exception {
		new PhoneDevice(MEDIA);
		File clip = new File("target/j7-clip.mp4");
		// Generates a 7.5 s clip at 10 frames per second.
		ffmpeg("testsrc=s=64x48:r=10:d=7.5 -pix_fmt yuv420p", clip);
		// 0 to 80% of 7.5 s is 6 s, from 0 ms.
		assertEquals("0 6", slice(clip, "video", 0, 80));
		// 10% of 7.5 s gives a start of 750 ms, and the 80% span is again 6 s.
		assertEquals("750 6", slice(clip, "video", 10, 90));
		// An 81% span is 6.075 s, just over the video limit.
		assertEquals("video should be less than 6 sec", slice(clip, "video", 10, 91));
		// The audio type accepts the whole 7.5 s, reported as 7, so the duration comes back in
		// whole seconds.
		assertEquals("0 7", slice(clip, "audio", 0, 100));
		// For the image type the limit is 0 s, so even a 1% span is refused.
		assertEquals("image should be less than 0 sec", slice(clip, "image", 0, 1));
	}

	@Test
	public void opensForAnEntryWhoseFileTheMediaStoreLacks() throws Exception {
		new PhoneDevice(MEDIA);
		// The content URI names an entry whose file is absent. The screen must still open and show
		// a duration of 00:00.
		VideoTrimActivity a = Robolectric.buildActivity(VideoTrimActivity.class, new Intent().putExtra("Uri",
				Uri.parse("content://media/external/video/media/999")).putExtra("type", "video").putExtra("position", 4)).setup().get();
		assertEquals("00:00", ((TextView) a.findViewById(R.id.duration)).getText().toString());
	}
}
