/*
 * Checks that the media display activity plays a video either whole or from a start time for a set
 * number of seconds. The helper builds the activity with answer type 3 and a clip path, fires the
 * player's prepared callback by hand, and moves the main looper to just before the three-second
 * mark. The test then steps one more millisecond to see the trimmed clip stop.
 */
package com.alvalix.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.os.Looper;
import android.widget.VideoView;

import com.alvalix.phone.PhoneRunner;

@RunWith(PhoneRunner.class)
public class MediaDisplayActivityTest {

	VideoView play(Intent intent) {
		VideoView video = (VideoView) Robolectric.buildActivity(MediaDisplayActivity.class,
				intent.setClass(RuntimeEnvironment.getApplication(), MediaDisplayActivity.class).putExtra("answerType", 3)
						.putExtra("path", "/sdcard/clip.mp4")).setup().get().findViewById(R.id.media_video);
		// The shadow player never prepares by itself, so the stored listener is invoked directly
		// to start playback.
		shadowOf(video).getOnPreparedListener().onPrepared(null);
		// 2999 ms is one millisecond short of 3 s, so a clip limited to 3 s is still playing when
		// the helper returns.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2999));
		return video;
	}

	@Test
	public void videoPlaysWholeOrFromStartTimeForDuration() {
		VideoView whole = play(new Intent());
		assertEquals(0, whole.getCurrentPosition());
		VideoView trimmed = play(new Intent().putExtra("startTime", 1500).putExtra("duration", 3));
		// "startTime" is in milliseconds: 1500 puts the player 1.5 s in.
		assertEquals(1500, trimmed.getCurrentPosition());
		assertTrue(trimmed.isPlaying());
		// The extra millisecond reaches 3000 ms, the 3 s "duration", so the trimmed clip stops.
		// The whole clip has no duration and keeps playing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertFalse(trimmed.isPlaying());
		assertTrue(whole.isPlaying());
		assertEquals("/sdcard/clip.mp4", shadowOf(trimmed).getVideoPath());
	}
}
