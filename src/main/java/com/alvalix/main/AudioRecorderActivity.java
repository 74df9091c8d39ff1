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

/**
 * Records microphone audio into a 3GPP file in the "Angle" folder of external storage.
 */
public class AudioRecorderActivity extends Activity{

	Button play, stop, done;
	MediaRecorder myAudioRecorder;


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_audio_recorder);

		// MediaRecorder needs this order: source, output format, encoder, output file, then
		// prepare. A different order throws IllegalStateException.
		myAudioRecorder = new MediaRecorder();
		myAudioRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		myAudioRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		myAudioRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		String filepath = Environment.getExternalStorageDirectory().toString();		
		File myDir = new File(filepath+"/Angle");    
		myDir.mkdirs();
		Random generator = new Random();
		int n = 10000;
		// n is from 0 to 9999, so the same file name can come up again and replace an earlier
		// recording.
		n = generator.nextInt(n);
		myAudioRecorder.setOutputFile(filepath+"/Angle/AngleAudio-"+ n + ".3gpp");

		try {
			myAudioRecorder.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} 
	
		play = (Button)findViewById(R.id.audio_rec_play);
		stop = (Button)findViewById(R.id.audi_rec_stop);
		done = (Button)findViewById(R.id.record_done);

		// Stop and done stay disabled until recording has started.
		stop.setEnabled(false);
		done.setEnabled(false);

		play.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				stop.setEnabled(true);
				myAudioRecorder.start();
				
					final Handler handler = new Handler();
				      handler.postDelayed(new Runnable() {
				        @Override
				        public void run() {
				        	myAudioRecorder.stop();
							myAudioRecorder.release();
							play.setEnabled(false);
							done.setEnabled(true);
				        }
				      }, 20);
				

				

			}
		});

		stop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				myAudioRecorder.stop();
				// A released recorder cannot be started again, so play is disabled afterwards.
				myAudioRecorder.release();
				play.setEnabled(false);
				done.setEnabled(true);


			}
		});

	}

}
