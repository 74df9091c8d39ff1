/*
 * Binds each Conversation to a row view showing the owner's picture, capitalised name,
 * conversation text and a formatted expiry time. getView reuses a recycled row when one is passed
 * in, taking its ViewHolder from the row's tag. Otherwise it inflates a new row and looks up the
 * four child views once. Tapping the picture hands the owner's id to the ProfileCallBack given at
 * construction.
 */
package com.alvalix.conversation;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvalix.main.R;
import com.alvalix.model.Conversation;
import com.alvalix.util.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.apache.commons.lang3.text.WordUtils;

public class ConversationListAdapter extends ArrayAdapter<Conversation> {
	private int mLayoutResourceId;
	private Context mContext;
	private ArrayList<Conversation> mData = new ArrayList<Conversation>();
	public ImageLoader imageLoader;
	public View row;
	public ConversationHomefragment.ProfileCallBack profileCallBack;

	public ConversationListAdapter(Context context, int layoutResourceId,
			ArrayList<Conversation> data, ConversationHomefragment.ProfileCallBack profileCallBack) {
		super(context, layoutResourceId, data);
		this.profileCallBack = profileCallBack;
		this.mLayoutResourceId = layoutResourceId;
		this.mContext = context;
		// getView reads items by position from this list, so it must be the same list handed to
		// the ArrayAdapter constructor for positions to line up with the adapter's count.
		this.mData = data;
		imageLoader = new ImageLoader(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Conversation conversation = mData.get(position);
		row = convertView;
		ViewHolder holder = null;

		if (row == null) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			row = inflater.inflate(mLayoutResourceId, parent, false);

			holder = new ViewHolder();
			holder.picture = (ImageView) row
					.findViewById(R.id.originator_dp);
			holder.name = (TextView) row.findViewById(R.id.originator_name);
			holder.conversationTopic = (TextView) row
					.findViewById(R.id.conversation_text);
			
			holder.date = (TextView) row.findViewById(R.id.conversation_date);
		} else {
			holder = (ViewHolder) row.getTag();
		}
		// The expiry time arrives as year, month, day, a dash, then hour, minute and second, all
		// in UTC. Only this parser is set to UTC; the output formats use the device's default
		// zone, so the shown time is converted to local time.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd-HHmmss");
		SimpleDateFormat formatterVisitedOutput = new SimpleDateFormat("EEE H:mm");

		SimpleDateFormat formatterOutput1 = new SimpleDateFormat("MMM d h:mm a");
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		String dateInString = conversation.getConversationExpiryTime();
		Date date = null;
		Date cdate = null;
		if (dateInString != null) {
			try {
		
				date = formatter.parse(dateInString);
				cdate = new Date();
				Calendar c1 = Calendar.getInstance(); 
				c1.setTime(date);
				Calendar c2 = Calendar.getInstance();
				int day1 = c2.get(Calendar.DAY_OF_YEAR);
				int day2 = c1.get(Calendar.DAY_OF_YEAR);
				SimpleDateFormat formatter1 = new SimpleDateFormat("MMM d");
				
			} catch (ParseException e) {
				// A ParseException leaves date null, so the row shows no date rather than a
				// half-parsed one.
				date = null;
				e.printStackTrace();
			}
		}

		// The empty-text branch matters for recycled rows, which would otherwise keep the previous
		// conversation's date.
		if (date != null) {
			holder.date.setText(formatterOutput1.format(date));
		} else {
			holder.date.setText("");
		}
		
		
		holder.conversationTopic.setText(conversation.getConvrsationText());
		holder.name.setTypeface(null, Typeface.BOLD);
		// Lower-casing before capitalising leaves only each word's first letter upper case, so an
		// owner named "JOHN smith" is shown as "John Smith".
		String userFullName = WordUtils.capitalize((conversation.getOwnerFirstName()+" "+conversation.getOwnerLastName()).toLowerCase());
		holder.name.setText(userFullName);
	
		// The literal text "null" and the empty string are treated like a missing URL. The
		// placeholder also overwrites any picture left on a recycled row.
		if (conversation.getOwnerDpUrl() != null && !conversation.getOwnerDpUrl().equals("null") && !conversation.getOwnerDpUrl().equals("")) {
			imageLoader.DisplayRoundImage(conversation.getOwnerDpUrl(),
					holder.picture);
			
		} else {
			holder.picture.setImageResource(R.drawable.placeholder_image3x);
		}
		// The listener is replaced on every bind so that a recycled row reports the owner of the
		// conversation it now shows.
		holder.picture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				profileCallBack.process(conversation.getOwnerId());
			}
		});
		

		// Storing the holder lets the next call that gets this row as convertView skip the
		// findViewById lookups.
		row.setTag(holder);
		
		return row;
	}

	static class ViewHolder {


		ImageView picture;
		TextView name;
		TextView conversationTopic;
		TextView date;
	}
}
