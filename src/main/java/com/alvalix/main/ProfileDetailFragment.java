/*
 * Shows one user's profile card in a fragment hosted by either ConversationActivity or
 * ProfileDetailActivity, and reads the profile id from whichever of those hosts it is attached to.
 * onCreateView inflates the layout, binds the views, then loads the data. When the id matches the
 * logged-in user and the local profile table has a row, the card is filled from that row;
 * otherwise a background JSON request runs and GetProfileCallBack passes the returned object to
 * setProfileData. Both paths format the name, industry, function, location and up to three
 * interest industries the same way, and make the photo open MediaDisplayActivity when tapped. Each
 * resume also sends an analytics event.
 */
package com.alvalix.main;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alvalix.conversation.ConversationActivity;
import com.alvalix.model.LoginDetail;
import com.alvalix.task.AsyncJSONTask;
import com.alvalix.task.TaskCallback;
import com.alvalix.util.ConnectionHelper;
import com.alvalix.util.DatabaseHelper;
import com.alvalix.util.ImageLoader;
import com.alvalix.util.JSONHelper;
import com.alvalix.util.RoundImage;
import com.alvalix.util.SessionManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.apache.commons.lang3.text.WordUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileDetailFragment extends Fragment{
	/**
	 * Created in each onCreateView call and used only for the own-profile lookup in the local
	 * database.
	 */
	private DatabaseHelper mDbHelper;
	private ImageView profileImage;
	private View mRootView;
	/**
	 * The three numbered industry views show interest industries, separate from the user's own
	 * industry in tvIndustry.
	 */
	private TextView tvProfileName, tvIndustry, tvFunction, tvCityState, tvIndustry1, tvIndustry2, tvIndustry3;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mDbHelper = new DatabaseHelper(getActivity());
		mRootView = inflater.inflate(getResources().getLayout(
				R.layout.profile_detail_frag), container, false);
		// Views must be bound before getProfileDetails runs, because the local-database path
		// writes to them right away.
		initializeViews();
		getProfileDetails();
		// Consume clicks so they do not reach views underneath
		mRootView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		return mRootView;
	}

	public void initializeViews(){
		profileImage = (ImageView) mRootView.findViewById(R.id.profile_detail_image);
		tvProfileName = (TextView) mRootView.findViewById(R.id.profile_name);
		tvIndustry = (TextView)mRootView.findViewById(R.id.profile_industry);
		tvFunction = (TextView)mRootView.findViewById(R.id.profile_function);
		tvCityState = (TextView)mRootView.findViewById(R.id.profile_city_state);
		tvIndustry1 = (TextView)mRootView.findViewById(R.id.profile_industry_interest1_d);
		tvIndustry2 = (TextView)mRootView.findViewById(R.id.profile_industry_interest2_d);
		tvIndustry3 = (TextView)mRootView.findViewById(R.id.profile_industry_interest3_d);
	}
	
	/**
	 * Chooses the data source. The id comes from a public field of the host activity; with any
	 * other host it keeps its empty initial value.
	 */
	public void getProfileDetails(){
		String profileId = "";
		LoginDetail loginDetail = new SessionManager(getActivity()).getSession();
		Activity activity = getActivity();
		if(activity instanceof ConversationActivity){
			profileId = ((ConversationActivity)activity).profileIdForDetail;
		}
		else if(activity instanceof ProfileDetailActivity){
			profileId = ((ProfileDetailActivity)activity).profileIdForDetail;
		}
		
		// Own profile is read from the local database when available
		if(profileId.equals(loginDetail.getUserId())) {
			SQLiteDatabase db = mDbHelper.getWritableDatabase();
			String query = "select * from profile";
			// Only the first row of the profile table is used, since the query has no filter on
			// the id.
			Cursor cursor = db.rawQuery(query, null);
			if(cursor.moveToFirst()){
				String firstName = cursor.getString(cursor.getColumnIndex("first_name"));
				String lastName = cursor.getString(cursor.getColumnIndex("last_name"));
				String zipcode = cursor.getString(cursor.getColumnIndex("zip_code"));
				String industry = cursor.getString(cursor.getColumnIndex("industry"));
				String function = cursor.getString(cursor.getColumnIndex("department"));
				String industry1 = cursor.getString(cursor.getColumnIndex("industry1"));
				String industry2 = cursor.getString(cursor.getColumnIndex("industry2"));
				String industry3 = cursor.getString(cursor.getColumnIndex("industry3"));
				String photoBase64 = cursor.getString(cursor.getColumnIndex("user_photo_data"));
				String city = cursor.getString(cursor.getColumnIndex("city"));
				String countryCode = cursor.getString(cursor.getColumnIndex("country_code"));
				
				String fulName = firstName+" "+lastName;
				// Lowercasing before WordUtils.capitalize evens out mixed case: "JANE doe" becomes
				// "jane doe" and then "Jane Doe".
				fulName = WordUtils.capitalize(fulName.toLowerCase());
				tvProfileName.setText(fulName);
				
				tvIndustry.setText("Industry: "+industry);
				tvFunction.setText("Function: "+function);
				tvCityState.setText(city+", "+countryCode);
				// An interest is skipped when it is null or the literal text "null", so the view
				// keeps the text the layout gave it; otherwise surrounding spaces are trimmed.
				if(industry1 != null && !industry1.equals("null"))
					tvIndustry1.setText(industry1.trim());
				if(industry2 != null && !industry2.equals("null"))
					tvIndustry2.setText(industry2.trim());
				if(industry3 != null && !industry3.equals("null"))
					tvIndustry3.setText(industry3.trim());
				Bitmap profileBitmap = null;
				if(photoBase64 != null){
					// If the bytes are not an image, decodeByteArray
					// gives null, and both the picture and its tap handler are skipped.
					byte[] photoArray = Base64.decode(photoBase64, Base64.DEFAULT);
					profileBitmap = BitmapFactory.decodeByteArray(photoArray, 0, photoArray.length);
				}
				if(profileBitmap != null){
					RoundImage roundImage = new RoundImage(profileBitmap);
					profileImage.setImageDrawable(roundImage);
					profileImage.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The tap passes the Base64 text itself as the path and sets isBase64,
							// rather than passing a file or URL.
							Intent intent = new Intent(getActivity(), MediaDisplayActivity.class);
							intent.putExtra("answerType", 2);
							intent.putExtra("path", photoBase64);
							intent.putExtra("isBase64", true);
							startActivity(intent);
						}
					});
				}
			}
			else{
				// An empty profile table falls back to the server request, even for the user's own
				// profile.
				callProfileAPI(profileId);
			}
			// Closed on both branches, after the request has only been started, so the cursor does
			// not outlive this call.
			cursor.close();
		}
		else{
			callProfileAPI(profileId);
		}
	}
	
	/**
	 * Builds params as a tag plus the absolute URL from ConnectionHelper, so id 42 gives the path
	 * /v1/home/profile/42, and runs the request on AsyncJSONTask. Results arrive later in
	 * GetProfileCallBack, not in this method.
	 */
	public void callProfileAPI(String profileId) {
		String[] params = new String[2];
		params[0] = "profile";
		String urlString = "/v1/home/profile/"+profileId;
		String url = ConnectionHelper.getCompleteUrl(urlString);
		params[1] = url;	
		AsyncJSONTask getProfileTask = new AsyncJSONTask(getActivity(), true, new GetProfileCallBack());
		getProfileTask.execute(params);
			
	}
	
	/**
	 * Unwraps the userProfileInfo object from the response. If that key is absent or is not an
	 * object, a Server Error toast is shown and no view changes.
	 */
	class GetProfileCallBack implements TaskCallback{

		@Override
		public void process(JSONObject json) {
			try {
				JSONObject profileInfoJson = json.getJSONObject("userProfileInfo");
				setProfileData(profileInfoJson);
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(getActivity(), "Server Error", Toast.LENGTH_LONG).show();
			}
		}
		
	}
	
	/**
	 * Fills the card from a server profile object. Required fields are read with getString, so a
	 * missing one throws and stops every setText after it, while the views already set keep their
	 * new text. The three interest values go through JSONHelper and may come back null.
	 */
	public void setProfileData(final JSONObject json){
		ImageLoader imageLoader = new ImageLoader(getActivity());
		try {
			String industry1 = JSONHelper.getStringValue(json, "industry1");
			String industry2 = JSONHelper.getStringValue(json, "industry2");
			String industry3 = JSONHelper.getStringValue(json, "industry3");
			
			
			// ImageLoader loads the photo in the background. Without imageUrl, the image view
			// keeps its layout default and gets no tap handler.
			if(JSONHelper.getStringValue(json, "imageUrl") != null){
				imageLoader.DisplayRoundImage(json.getString("imageUrl"), profileImage);
				profileImage.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						try {
							Intent intent = new Intent(getActivity(), MediaDisplayActivity.class);
							intent.putExtra("answerType", 2);
							// The URL is read again from the captured json at tap time; a failure
							// there only logs, and no activity opens.
							intent.putExtra("path", json.getString("imageUrl"));
							intent.putExtra("isFromServer", true);
							startActivity(intent);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
			
			String fullName = json.getString("first_name")+" "+json.getString("last_name");
			fullName = WordUtils.capitalize(fullName.toLowerCase());
			tvProfileName.setText(fullName);
			tvIndustry.setText("Industry: "+json.getString("industry"));
			tvFunction.setText("Function: "+json.getString("department"));
			tvCityState.setText(json.getString("city")+", "+json.getString("country_code"));
			if(industry1 != null && !industry1.equals("null"))
				tvIndustry1.setText(industry1.trim());
			if(industry2 != null && !industry2.equals("null"))
				tvIndustry2.setText(industry2.trim());
			if(industry3 != null && !industry3.equals("null"))
				tvIndustry3.setText(industry3.trim());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, not only on first display, so returning to this screen sends
		// another hit. The host's Application must be MyApplication for the cast to succeed.
		Tracker t = ((MyApplication) getActivity().getApplication()).getTracker(MyApplication.TrackerName.APP_TRACKER);
		t.setScreenName("Profile Detail Screen");
		t.send(new HitBuilders.EventBuilder().setLabel(getActivity().getLocalClassName()).build());
	}

}
