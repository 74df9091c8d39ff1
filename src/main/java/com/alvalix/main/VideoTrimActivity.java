/*
 * Lets the user pick a start and end point, as percentages of a media item's length, and returns
 * that range to the calling activity. onCreate reads the caller's extras and measures the duration
 * once with a throwaway MediaPlayer. It then plays the item in a VideoView and wires up a
 * RangeSeekBar whose listener stores both percentages in shared fields and refreshes the labels
 * through setTextValues. The slice button turns the same percentages into milliseconds and checks
 * a per-type length limit; if the range passes, it sets RESULT_OK with the start, length, URI and
 * position and finishes.
 */
package com.alvalix.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.alvalix.util.LogUtils;
import com.alvalix.widget.RangeSeekBar;

import java.io.File;

public class VideoTrimActivity extends Activity {


    TextView startTime, endTime, totaltime;
    /**
     * Both stay in 0..100, the seek bar's range, and are read by setTextValues and the slice
     * button to derive milliseconds.
     */
    public int startpercent, endpercent;
    Uri uri;
    int duration;
    /**
     * Not used here; it is passed back unchanged in the result intent so the caller can match the
     * result to its request.
     */
    public int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        startTime = ((TextView) findViewById(R.id.start_time));
        endTime = ((TextView) findViewById(R.id.end_time));
        totaltime = ((TextView) findViewById(R.id.duration));

        VideoView videoView1 = (VideoView) findViewById(R.id.videoView1);

        // The intent must carry "Uri", "type" and "position" extras; a missing one makes these
        // lines throw, and a missing position also fails when unboxed.
        uri = (Uri) getIntent().getExtras().get("Uri");
        final String type = getIntent().getExtras().get("type").toString();

        position = (Integer) getIntent().getExtras().get("position");

        // Duration in milliseconds, read through the file path resolved below, else through the
        // picked URI itself.
        String path = getRealPathFromURI(uri);
        MediaPlayer player = MediaPlayer.create(this, path != null ? Uri.fromFile(new File(path)) : uri);
        // Only the length in milliseconds is needed, so the player is released at once.
        duration = player.getDuration();
        player.release();

        videoView1.setVideoURI(uri);

        // The controller shows itself in its constructor, before setAnchorView below gives it an
        // anchor.
        MediaController2 vidControl = new MediaController2(this);

        vidControl.setAnchorView(videoView1);

        videoView1.setMediaController(vidControl);

        videoView1.requestFocus();

        videoView1.start();

        startpercent = 0;
        endpercent = 100;

        setTextValues();

        // Values are percentages of the duration, not times, so the bar works for any length.
        RangeSeekBar<Integer> seekBar = new RangeSeekBar<Integer>(0, 100, this);

        seekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
            @Override
            public void onRangeSeekBarValuesChanged(com.alvalix.widget.RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
                // handle changed range values
                LogUtils.d("RangeSeekBar", "User selected new range values: " + "MIN=" + minValue + ", MAX=" + maxValue);

                startpercent = minValue;
                endpercent = maxValue;

                setTextValues();

            }
        });


        ViewGroup layout = (ViewGroup) findViewById(R.id.test);
        // The bar is built in code, so it is only visible once added to this container.
        layout.addView(seekBar);

        Button sliceButton = (Button) findViewById(R.id.video_slice_button);
        sliceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dividing first truncates to hundredths: a duration of 12345 ms at 25% gives 123
                // * 25 = 3075 ms.
                int startMillis = duration / 100 * startpercent;
                int endMillis = duration / 100 * endpercent;
                int totalMillis = endMillis - startMillis;
                int maxTime = 0;

                // Any other type leaves the limit at 0, so only a zero-length range passes the
                // check.
                if (type.equals("video")) {
                    maxTime = 6000;
                } else if (type.equals("audio")) {
                    maxTime = 20000;
                }

                // The test is strict, so a video of exactly 6000 ms is accepted.
                if (totalMillis > maxTime) {
                    Toast.makeText(VideoTrimActivity.this, type + " should be less than " + maxTime / 1000 + " sec", Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("startTime", startMillis);
                    // Only the seconds within the minute are sent, so 5500 ms becomes 5 and whole
                    // minutes are dropped.
                    intent.putExtra("duration", (totalMillis % 60000) / 1000);
                    intent.putExtra("Uri", uri.toString());
                    intent.putExtra("position", position);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }


            }
        });


    }


    /**
     * Uses the same truncating percentage math as the slice button and formats each value as
     * mm:ss, so 75000 ms shows as "01:15".
     */
    public void setTextValues() {
        int startMillis = duration / 100 * startpercent;
        int endMillis = duration / 100 * endpercent;
        int totalMillis = endMillis - startMillis;

        //Updating TextViews showing start, end and duration

        startTime.setText(String.format("%02d", startMillis / 60000) + ":" + String.format("%02d", (startMillis % 60000) / 1000));
        endTime.setText(String.format("%02d", endMillis / 60000) + ":" + String.format("%02d", (endMillis % 60000) / 1000));

        totaltime.setText(String.format("%02d", totalMillis / 60000) + ":" + String.format("%02d", (totalMillis % 60000) / 1000));

    }


    /**
     * Rewrites a documents-provider URI into a MediaStore URI, e.g. ".../document/video%3A42" to
     * ".../media/external/video/media/42", so the file path can be queried. If the query returns
     * no cursor, the URI's own path is used; if it has no row or no file path, null.
     */
    public String getRealPathFromURI(Uri contentURI) {
        String correctURIString = contentURI.toString();
        if (contentURI.toString().contains("com.android.providers.media.documents/document/video%3A")) {
            correctURIString = contentURI.toString().replace("com.android.providers.media.documents/document/video%3A", "media/external/video/media/");
        } else if (contentURI.toString().contains("com.android.providers.media.documents/document/audio%3A")) {
            correctURIString = contentURI.toString().replace("com.android.providers.media.documents/document/audio%3A", "media/external/audio/media/");
        } else if (contentURI.toString().contains("com.android.providers.media.documents/document/image%3A")) {
            correctURIString = contentURI.toString().replace("com.android.providers.media.documents/document/image%3A", "media/external/image/media/");
        }

        LogUtils.d("Correct URL", correctURIString);
        Uri correctUri = Uri.parse(correctURIString);

        Cursor cursor = getContentResolver().query(correctUri, null, null, null, null);
        String result;
        if (cursor == null) {
            result = contentURI.getPath();
        } else {
            boolean found = cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
            // getColumnIndex gives -1 when the column is missing, so the index is checked before
            // reading.
            result = found && idx >= 0 ? cursor.getString(idx) : null;
            cursor.close();
        }
        LogUtils.d("RealPath", String.valueOf(result));
        return result;
    }

    class MediaController2 extends MediaController {
        public MediaController2(Context context) {
            super(context);
            // Shows the controls as soon as the controller is built, without waiting for a touch.
            show();
        }

    }

    @Override
    public void onBackPressed() {
        // No result was set, so the caller receives RESULT_CANCELED.
        finish();
        super.onBackPressed();
    }

}
