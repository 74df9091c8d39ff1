package com.alvalix.opinions;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvalix.main.R;
import com.alvalix.model.GalleryItem;
import com.alvalix.util.LogUtils;

import java.io.IOException;
import java.util.ArrayList;

/**
 * List adapter for audio items with play / stop controls.
 */
public class AudioListAdapter extends ArrayAdapter<GalleryItem> {


    private int mLayoutResourceId;
    private Context mContext;
    private ArrayList<GalleryItem> mData = new ArrayList<GalleryItem>();
    /**
     * One flag per item, kept at the same index as mData. Flags are only added in the constructor,
     * so they stay aligned with mData only while its size does not change.
     */
    private ArrayList<Boolean> mIsPlaying = new ArrayList<Boolean>();

    View row;
    boolean isPlaying1;
    /**
     * A single player is shared by every row, so only one item can sound at a time.
     */
    final MediaPlayer mMediaPlayer = new MediaPlayer();

    /**
     * Constructor.
     *
     * @param context        The current context.
     * @param resource       The resource ID for a layout file containing a TextView to use
     *                       when instantiating views.
     * @param galleryItemSet The objects to represent in the ListView.
     */
    public AudioListAdapter(Context context, int resource, ArrayList<GalleryItem> galleryItemSet) {
        super(context, resource, galleryItemSet);
        mLayoutResourceId = resource;
        mContext = context;
        mData = galleryItemSet;

        // Adds a false flag for each item so that mIsPlaying.get(position) is always in range for
        // the initial list.
        for (GalleryItem item : galleryItemSet) {
            mIsPlaying.add(false);
        }
    }

    /**
     * @param position    The AdapterView position that is requesting a View. This is
     *                    useful if the View is already created and the implementation wants to
     *                    simply update the View with new data.
     * @param convertView The View to recycle, if available.
     * @param parent      The ViewGroup that is used for inflation. It should be passed
     *                    to inflate(int, android.view.ViewGroup, boolean).
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        row = convertView;
        final ViewHolder holder;
        if (row == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            row = inflater.inflate(mLayoutResourceId, parent, false);


            holder = new ViewHolder();
            holder.playImage = (ImageView) row.findViewById(R.id.audio_play_image);
            holder.title = (TextView) row.findViewById(R.id.audio_title);
            holder.duration = (TextView) row.findViewById(R.id.audio_duration);

            mIsPlaying.set(position, false);
        } else {
            holder = (ViewHolder) row.getTag();
            LogUtils.d("TEST", holder.title.getText().toString());
        }
        final GalleryItem item = mData.get(position);
        System.out.println(item.getDateModified());
        holder.title.setText(item.getTitle());
        holder.title.setSelected(true);
        // Duration is in milliseconds. For example, 125000 ms gives 2 min and 5 s, shown as
        // "02:05".
        int min = item.getDuration() / (60 * 1000);
        int sec = (item.getDuration() % (60 * 1000)) / 1000;
        holder.duration.setText(String.format("%02d", min) + ":" + String.format("%02d", sec));

        if (mIsPlaying.get(position)) {
            holder.playImage.setImageResource(R.drawable.stop);
        } else {
            holder.playImage.setImageResource(R.drawable.play);
        }
        if (item.isSelected()) {
            row.setBackgroundResource(R.color.lightBlue);
        } else {
            row.setBackgroundResource(R.color.white);
        }
        // Final copy so the anonymous listener can reach this row's views.
        final ViewHolder clickHolder = holder;
        View.OnClickListener audioControlsListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Starting an item first clears every flag, so the redraw at notifyDataSetChanged
                // shows play on the row that was playing before.
                if (mIsPlaying.get(position) == false) {
                    clickHolder.playImage.setImageResource(R.drawable.stop);
                    for (int i = 0; i < mIsPlaying.size(); i++) {
                        mIsPlaying.set(i, false);
                    }
                    try {
                        // Reset returns the shared player to idle, which setDataSource requires
                        // after earlier playback.
                        mMediaPlayer.reset();
                        mMediaPlayer.setDataSource(item.getPath());
                        mMediaPlayer.prepare();
                        // Only a prepared player starts; an item that cannot be opened keeps its
                        // play icon at the redraw below.
                        mMediaPlayer.start();

                        mIsPlaying.set(position, true);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    notifyDataSetChanged();
                } else {
                    // Stop only from the playing state. Reset happens in every case so the next
                    // start can load a new source.
                    if (mMediaPlayer.isPlaying()) {
                        mMediaPlayer.stop();
                    }
                    mMediaPlayer.reset();
                    mIsPlaying.set(position, false);
                    clickHolder.playImage.setImageResource(R.drawable.play);
                }
            }

        };

        holder.playImage.setOnClickListener(audioControlsListener);
        // The holder is stored on the row so a recycled convertView gives it back in the else
        // branch above.
        row.setTag(holder);
        return row;
    }

    static class ViewHolder {

        TextView duration;
        TextView title;
        ImageView stopImage;
        ImageView playImage;
    }
}
