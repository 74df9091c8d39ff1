/*
 * Renders a Firebase query of Chat objects as list rows. Each chat goes into a left or right
 * layout depending on whether its profile id matches the one given at construction. The row is
 * then filled with the capitalized author, the message text, a timestamp shown relative to now,
 * and a round profile picture. The stored timestamp is parsed as UTC and sorted into one of three
 * cases: today, the last few days, or older. Tapping the picture hands the sender's profile id to
 * the callback the caller supplied.
 */
package com.alvalix.conversation;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvalix.main.DisplayProfileCallBack;
import com.alvalix.main.R;
import com.alvalix.util.ImageLoader;
import com.alvalix.util.LogUtils;
import com.firebase.client.Query;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.apache.commons.lang3.text.WordUtils;

/**
 * The profileId field is the id against which each chat is compared to decide which side its row
 * is drawn on.
 */
public class ChatListAdapter extends FirebaseListAdapter<Chat> {

    private Activity activity;
    String profileId;
    DisplayProfileCallBack profileCallBack;

    /**
     * The layout id is passed to the base adapter, but populateView picks between its own two row
     * layouts.
     */
    public ChatListAdapter(Query ref, Activity activity, int layout, String profileId,DisplayProfileCallBack callback) {
        super(ref, Chat.class, layout, activity);
        profileCallBack = callback;
        this.profileId = profileId;
        this.activity = activity;
    }

    /**
     * Inflates a new row on every call instead of reusing the passed view, so no value from an
     * earlier row can carry over. The chat's profile id and author must be non-null, because
     * equals and toLowerCase are called on them.
     */
    @Override
    protected View populateView(final View view, ViewGroup viewGroup, Chat chat, final LayoutInflater inflater) {

        final String author = chat.getAuthor();
        final String chatProfileId = chat.getprofileId();
        final String imageUrl = chat.getImageUrl();

        View itemView = null;
        // Messages from other users go on the left, own messages on the right
        if (!chatProfileId.equals(profileId)) {
            itemView = inflater.inflate(R.layout.message_each_list_left_item, viewGroup, false);
        } else {
            itemView = inflater.inflate(R.layout.message_each_list_right_item, viewGroup, false);
        }

        // A chat with no message text returns the bare inflated layout, with no author, date, text
        // or picture listener.
        if (chat.getMessage() != null) {
            author.split(" ");
            author.split("@");

            TextView authorText = (TextView) itemView.findViewById(R.id.message_author);

            // The author is lower-cased before each space-separated word is capitalized, so "THE
            // ADMIN" shows as "The Admin".
            authorText.setText(WordUtils.capitalize(author.toLowerCase()));
            TextView messageReceivedText = (TextView) itemView.findViewById(R.id.message_received);
            authorText.setTextColor(activity.getResources().getColor(R.color.blue));
            TextView messageDate = (TextView) itemView.findViewById(R.id.message_date);
            SimpleDateFormat formatter;
            // This default pattern is replaced whenever a timestamp parses, and it is not used
            // when none does.
            SimpleDateFormat formatterOutput = new SimpleDateFormat("EEE H:mm");
            // Stored timestamps are read as UTC text of the form yyyyMMdd-HHmmss. The Calendars
            // and output formatters use the device time zone, so the shown time and the day
            // comparison are both local.
            formatter = new SimpleDateFormat("yyyyMMdd-HHmmss");
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = null;
            boolean today = false;
            LogUtils.d("TAG", TimeZone.getDefault() + "");
            String dateInString = chat.getTimestamp();
            // A null timestamp skips parsing, and the date label ends up empty.
            if (dateInString != null) {
                try {
                    date = formatter.parse(dateInString);
                    Date currentDate = new Date();
                    Calendar messageCal = Calendar.getInstance();
                    messageCal.setTime(date);
                    Calendar currentCal = Calendar.getInstance();
                    int currentDay = currentCal.get(Calendar.DAY_OF_YEAR);
                    // A message from an earlier year counts the days of the years in between.
                    int messageDay = messageCal.get(Calendar.DAY_OF_YEAR) - messageCal.getActualMaximum(Calendar.DAY_OF_YEAR)
                            * (currentCal.get(Calendar.YEAR) - messageCal.get(Calendar.YEAR));
                    // Buckets are chosen by days apart. The same day gives "Today hh:mm a". Day
                    // 120 against day 116 gives a difference of 4, so "EEE hh:mm a". Anything 6 or
                    // more apart gives "dd/MM hh:mm a".
                    if (currentDay == messageDay) {
                        today = true;
                        formatterOutput = new SimpleDateFormat("hh:mm a");
                    } else if (currentDay - messageDay < 6) {
                        formatterOutput = new SimpleDateFormat("EEE hh:mm a");
                    } else {
                        // Across a year end, a message on day 360 of a 365-day year seen on day 3
                        // gives messageDay 360 - 365 = -5. The difference is then 3 - (-5) = 8, so
                        // it falls here.
                        formatterOutput = new SimpleDateFormat("dd/MM hh:mm a");
                    }
                    System.out.println(date);
                    System.out.println(formatter.format(date));
                } catch (ParseException e) {
                    e.printStackTrace();
                    date = null;
                }

            }
            if (date != null) {
                // The same-day pattern holds only the time, so the word "Today" is added in front
                // of it.
                if (today) {
                    messageDate.setText("Today " + formatterOutput.format(date));
                } else {
                    messageDate.setText(formatterOutput.format(date));
                }

            } else {
                messageDate.setText("");
            }
            chatProfileId.equals(profileId);

            messageReceivedText.setText(chat.getMessage());


            ImageView profilePicImage = (ImageView) itemView.findViewById(R.id.chat_profile_pic);

            // A null or empty URL leaves the layout's default image in place.
            if (imageUrl != null && !imageUrl.equals("")) {
                ImageLoader imageLoader = new ImageLoader(activity);
                imageLoader.DisplayRoundImage(imageUrl, profilePicImage);
            }
            // The listener captures chatProfileId, so a tap reports the sender of this row rather
            // than the current user.
            profilePicImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                                profileCallBack.process(chatProfileId);

                }
            });

        }
        return itemView;

    }

}
