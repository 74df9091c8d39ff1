package com.alvalix.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * A notice shown after posting a video conversation, closed by its button. Its dialog theme
 * (Theme_CustomDialog) is set in the manifest.
 */
public class VideoDialogActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_dialog);

		findViewById(R.id.video_dialog_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
