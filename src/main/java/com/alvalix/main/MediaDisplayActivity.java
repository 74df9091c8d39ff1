package com.alvalix.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.alvalix.util.ImageLoader;

/**
 * Shows an image (answerType 2) or plays a video (answerType 3) from the extra "path". An image
 * path is a file unless "isBase64" (the data itself) or "isFromServer" (a URL) is set. A trimmed
 * video plays from "startTime" (ms) for "duration" (s).
 */
public class MediaDisplayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_media_display);

		Intent intent = getIntent();
		String path = intent.getStringExtra("path");
		ImageView imageView = (ImageView) findViewById(R.id.media_image);
		final VideoView videoView = (VideoView) findViewById(R.id.media_video);

		if (intent.getIntExtra("answerType", 0) == 2) {
			videoView.setVisibility(View.GONE);
			if (intent.getBooleanExtra("isBase64", false)) {
				byte[] data = Base64.decode(path, Base64.DEFAULT);
				imageView.setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
			} else if (intent.getBooleanExtra("isFromServer", false)) {
				new ImageLoader(this).DisplayRoundImage(path, imageView);
			} else {
				imageView.setImageBitmap(BitmapFactory.decodeFile(path));
			}
		} else {
			imageView.setVisibility(View.GONE);
			final int duration = intent.getIntExtra("duration", 0);
			videoView.setMediaController(new MediaController(this));
			videoView.setVideoPath(path);
			videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					// A duration of 0 means the whole video.
					if (duration > 0) {
						videoView.postDelayed(new Runnable() {
							@Override
							public void run() {
								videoView.pause();
							}
						}, duration * 1000);
					}
				}
			});
			videoView.seekTo(intent.getIntExtra("startTime", 0));
			videoView.start();
		}
	}
}
