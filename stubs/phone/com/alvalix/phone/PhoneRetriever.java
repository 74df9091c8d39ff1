/*
 * Stand-in for the device's media retriever (Robolectric's knows only what a test registered):
 * a video's size and length as Debian's ffprobe reads them, and its frames as Debian's ffmpeg
 * takes them, e.g. for ThumbnailUtils.createVideoThumbnail.
 */
package com.alvalix.phone;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

@Implements(MediaMetadataRetriever.class)
public class PhoneRetriever extends ShadowMediaMetadataRetriever {

	String path;

	@Override
	@Implementation
	protected void setDataSource(String path) {
		this.path = path;
	}

	@Override
	@Implementation
	protected String extractMetadata(int key) {
		switch (key) {
		case MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH:
			return PhoneDevice.probe(path, "stream=width");
		case MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT:
			return PhoneDevice.probe(path, "stream=height");
		case MediaMetadataRetriever.METADATA_KEY_DURATION:
			return String.valueOf(PhoneDevice.durationMs(path));
		default:
			return null;
		}
	}

	@Override
	@Implementation
	protected Bitmap getFrameAtTime(long timeUs, int option, MediaMetadataRetriever.BitmapParams params) {
		File png = PhoneDevice.frame(path, timeUs);
		return png == null ? null : BitmapFactory.decodeFile(png.getPath());
	}

	/** The frame scaled to fit width x height, its sides in proportion. */
	@Implementation
	protected Bitmap getScaledFrameAtTime(long timeUs, int option, int width, int height,
			MediaMetadataRetriever.BitmapParams params) {
		Bitmap frame = getFrameAtTime(timeUs, option, params);
		if (frame == null) {
			return null;
		}
		float scale = Math.min((float) width / frame.getWidth(), (float) height / frame.getHeight());
		return Bitmap.createScaledBitmap(frame, Math.max(1, Math.round(frame.getWidth() * scale)),
				Math.max(1, Math.round(frame.getHeight() * scale)), true);
	}
}
