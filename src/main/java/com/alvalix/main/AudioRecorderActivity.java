/*
 * Records one microphone clip of at most 20 seconds as AMR narrowband audio in a 3GPP file under
 * an Angle folder on external storage. The recorder is configured and prepared in onCreate. The
 * record button starts it and posts a delayed stop, while the stop button cancels that delay and
 * stops early. Either path releases the recorder and leaves only the done button enabled, and
 * onDestroy cancels any pending stop and releases the recorder.
 */
package com.alvalix.main;

import android.app.Activity;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import java.io.File;
import java.io.IOException;
import java.util.Random;

public class AudioRecorderActivity extends Activity{

	Button play, stop, done;
	MediaRecorder myAudioRecorder;
	final Handler handler = new Handler();


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_audio_recorder);

		myAudioRecorder = new MediaRecorder();
		// MediaRecorder needs the source, then the output format, then the encoder, and the output
		// file, all before prepare; reordering these calls throws IllegalStateException.
		myAudioRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		myAudioRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		myAudioRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		String filepath = Environment.getExternalStorageDirectory().toString();		
		File myDir = new File(filepath+"/Angle");    
		myDir.mkdirs();
		Random generator = new Random();
		int n = 10000;
		// The file number is drawn from 0 to 9999, for example AngleAudio-42.3gpp.
		n = generator.nextInt(n);
		myAudioRecorder.setOutputFile(filepath+"/Angle/AngleAudio-"+ n + ".3gpp");

		boolean prepared = false;
		try {
			myAudioRecorder.prepare();
			// prepared stays false if prepare threw, which keeps the record button disabled below.
			prepared = true;
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} 
	
		play = (Button)findViewById(R.id.audio_rec_play);
		stop = (Button)findViewById(R.id.audi_rec_stop);
		done = (Button)findViewById(R.id.record_done);

		// Stop and done stay disabled until recording has started; record only once prepared.
		play.setEnabled(prepared);
		stop.setEnabled(false);
		done.setEnabled(false);

		play.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Disabling the button at once ensures start is called only once on this prepared
				// recorder.
				play.setEnabled(false);
				stop.setEnabled(true);
				myAudioRecorder.start();
				
					// A recording stops by itself after 20 seconds.
				      handler.postDelayed(new Runnable() {
				        @Override
				        public void run() {
				        	myAudioRecorder.stop();
							myAudioRecorder.release();
							play.setEnabled(false);
							stop.setEnabled(false);
							done.setEnabled(true);
				        }
				      }, 20000);
				

				

			}
		});

		stop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Removing every pending callback cancels the 20-second automatic stop, so stop
				// and release run once per recording.
				handler.removeCallbacksAndMessages(null);
				myAudioRecorder.stop();
				// A released recorder cannot be started or stopped again, so play and stop are
				// disabled afterwards.
				myAudioRecorder.release();
				play.setEnabled(false);
				stop.setEnabled(false);
				done.setEnabled(true);


			}
		});

	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		myAudioRecorder.release();
		super.onDestroy();
	}

}
