/*
 * Binds each participant to a list row: capitalized full name in bold, industry, department, a
 * check mark or blank image from its isSelected flag, and a round picture or a placeholder. Rows
 * are recycled through a ViewHolder stored as the row's tag. A click on a row's picture passes
 * that participant's profile id to the callback given at construction.
 */
package com.alvalix.opinions;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvalix.main.DisplayProfileCallBack;
import com.alvalix.main.R;
import com.alvalix.model.Participants;
import com.alvalix.util.ImageLoader;
import com.alvalix.util.LogUtils;

import java.util.ArrayList;

import org.apache.commons.lang3.text.WordUtils;

public class ParticipantsListAdapter extends ArrayAdapter<Participants> {

	private ArrayList<Participants> mData = new ArrayList<Participants>();
	private int mLayoutResourceId;
	private Context mContext;
	View row;
	ImageLoader imageLoader;
	DisplayProfileCallBack profileCallBack;

	public ParticipantsListAdapter(Context context, int layoutResourceId,
			ArrayList<Participants> data, DisplayProfileCallBack profileCallBack) {
		// The same list goes to the superclass and to mData, so the row count and the rows drawn
		// follow the caller's list as it changes.
		super(context, layoutResourceId, data);
		this.mLayoutResourceId = layoutResourceId;
		this.mContext = context;
		this.mData = data;
		imageLoader = new ImageLoader(context);
		this.profileCallBack = profileCallBack;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		row = convertView;
		ViewHolder holder = null;

		// Only a freshly inflated row needs its child views looked up; a recycled one reuses the
		// holder set on it at the end of an earlier call.
		if (row == null) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			row = inflater.inflate(mLayoutResourceId, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) row.findViewById(R.id.participant_name);
			holder.currentIndustry = (TextView) row
					.findViewById(R.id.participant_curr_industry);
			holder.currentFunction = (TextView) row
					.findViewById(R.id.participant_curr_function);
			holder.selectedImage = (ImageView) row
					.findViewById(R.id.participant_selected_image);
			holder.picture = (ImageView) row.findViewById(R.id.participant_dp);
		} else {
			holder = (ViewHolder) row.getTag();
		}
		final Participants participant = mData.get(position);

		// Lowercasing before capitalizing makes names uniform, so "ANNA de WITT" becomes "Anna De
		// Witt".
		String finalName = WordUtils.capitalize((participant.getFirstName() + " "
				+ participant.getLastName()).toLowerCase());
		holder.name.setText(finalName);
		holder.name.setTypeface(null, Typeface.BOLD);
		holder.currentIndustry.setText(participant.getIndustry());
		holder.currentFunction.setText(participant.getDepartment());
		// Both branches set an image because a recycled row would otherwise keep the previous
		// participant's check mark.
		if (participant.isSelected()) {
			holder.selectedImage.setImageResource(R.drawable.checkmark3x);
		} else {
			holder.selectedImage.setImageResource(R.drawable.empty);
		}
		// The literal text "null" is treated like a missing URL and gets the placeholder.
		if (participant.getPictureURL() != null
				&& !participant.getPictureURL().equals("null")) {

			String pictureUrl = participant.getPictureURL();
			LogUtils.d("ParticipantsListAdapter", pictureUrl);
			imageLoader.DisplayRoundImage(pictureUrl, holder.picture);
		} else {
			holder.picture.setImageResource(R.drawable.placeholder_image3x);
		}
		// A new listener is set on each bind, so a recycled row opens the profile of the
		// participant it now shows.
		holder.picture.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				profileCallBack.process(participant.getProfileId());

			}
		});

		row.setTag(holder);
		return row;
	}

	static class ViewHolder {
		TextView name, currentIndustry, currentFunction;
		ImageView selectedImage;
		ImageView picture;
	}
}
