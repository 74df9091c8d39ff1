/*
 * Shows one conversation: a header with the question and up to two answer options (text, image or
 * video), a vote control with counts, and a live chat list read from a Firebase location. onCreate
 * copies the conversation id, type and question from the hosting ConversationActivity.
 * onCreateView then renders from the cached conversation_detail row, or fetches the detail from
 * the backend, saves it with storeConversationInDB and renders it through getAnswersFromDB. A vote
 * goes out through sendSelection, and SelectionCallback writes the choice and counts back into the
 * same row. startChat replaces the chat adapter and Firebase listeners, while onStop and onDetach
 * cancel pending tasks and detach listeners.
 */
package com.alvalix.conversation;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alvalix.main.DisplayProfileCallBack;
import com.alvalix.main.MainTabActivity;
import com.alvalix.main.MediaDisplayActivity;
import com.alvalix.main.MyApplication;
import com.alvalix.main.ProfileDetailFragment;
import com.alvalix.main.R;
import com.alvalix.main.SocialShareActivity;
import com.alvalix.model.LoginDetail;
import com.alvalix.model.OpinionAnswer;
import com.alvalix.task.AsyncJSONTask;
import com.alvalix.task.AsyncJSONTaskWithProgress;
import com.alvalix.task.AsyncSimpleJSONPostTask;
import com.alvalix.task.TaskCallback;
import com.alvalix.util.ConnectionHelper;
import com.alvalix.util.DatabaseHelper;
import com.alvalix.util.ImageLoader;
import com.alvalix.util.JSONHelper;
import com.alvalix.util.LogUtils;
import com.alvalix.util.SessionManager;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConversationDetailfragment1 extends Fragment {
	private View mRootView;

	/**
	 * Chat list adapter built on a limited Firebase query. startChat and pullToRefresh replace it,
	 * calling cleanup on the old one first.
	 */
	private ChatListAdapter mChatListAdapter;
	ProgressBar progressBar;
	View mHeaderView;
	/**
	 * Points at conversation/<conversationId>. Each chat adapter queries it through
	 * limit(mMessageLimit).
	 */
	private Firebase mRef;
	/**
	 * Kept so that startChat and onStop can remove this listener from .info/connected before
	 * attaching a new one.
	 */
	private ValueEventListener mConnectedListener;
	/**
	 * Kept so that startChat and onDetach can remove this listener from mRef.
	 */
	private ValueEventListener mValueListener;
	private SwipeRefreshLayout mConversatioRefreshLayout;
	/**
	 * Size passed to mRef.limit for the chat query. It starts at 20 and grows by 20 on each
	 * pull-to-refresh.
	 */
	public int mMessageLimit = 20;
	/**
	 * Holds only the latest backend task started here (detail fetch, count refresh or vote). Each
	 * new task overwrites the handle, and only that task is cancelled in onStop and onDetach.
	 */
	AsyncTask<String, Void, JSONObject> mConversationTask;
	public static final String TAG = ConversationDetailfragment1.class
			.getName();
	EditText etInputText;
	private AsyncTask<String, Void, JSONObject> mMessageCreateTask;
	/**
	 * Read from the cached row in getAnswersFromDB and sent with each chat message.
	 */
	int circleId;
	TextView tvConversationTopic;
	public String conversationId;
	/**
	 * Compared as a string: "1" shows two answer options, "2" hides both, "3" shows a single
	 * option without voting.
	 */
	public String conversationType;
	public String conversationQuestion;

	/**
	 * Whether the user has voted, and for which option (1 or 2). getAnswersFromDB sets these from
	 * the cached row, and SelectionCallback sets them once the backend accepts a vote.
	 */
	public boolean isResponded = false;
	public int respondedWhich = 1;
	/**
	 * The option just tapped. SelectionCallback copies it into respondedWhich, so it must be set
	 * before sendSelection runs.
	 */
	int userTryngTorespondWhich;

	LinearLayout answerLayout1;
	LinearLayout answerLayout2;
	ImageView selectionImage1;
	ImageView selectionImage2;
	ImageView answerPlay1;
	ImageView answerPlay2;
	ImageView imageAnswer1;
	ImageView imageAnswer2;
	TextView textAnswer1;
	TextView textAnswer2;
	TextView answer1Percentage;
	TextView answer2Percentage;
	ImageView peopleImage1;
	ImageView peopleImage2;
	Button sendButton;
	private AsyncTask<String, Void, JSONObject> mStatusTask;
	LoginDetail loginDetail;
	private DatabaseHelper mDbHelper;
	ListView mChatListView;
	/**
	 * Screen metrics gathered in onCreate. width is the screen width less 40 dp, in pixels, and
	 * later sizes the answer layouts.
	 */
	private float density;
	private float dpHeight;
	private float dpWidth;
	private float width;
	/**
	 * Set only when the current user owns the conversation. onShareClick compares profieId with
	 * the user id, so sharing works only for the owner.
	 */
	String mQuestion;
	String profieId;
	public static boolean isActive = false;

	/**
	 * Becomes true after the first startChat. It tells startChat and onStop that listeners and an
	 * adapter exist to tear down.
	 */
	public boolean isChatStarted = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The database helper backs both the cached conversation row and the vote and count
		// updates.
		mDbHelper = new DatabaseHelper(getActivity());
		final ImageLoader imageLoader = new ImageLoader(getActivity());
		imageLoader.clearCache();
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		// Example: a 1080 px wide screen at density 3 is 360 dp wide, so width = (360 - 40) * 3 =
		// 960 px.
		density = getResources().getDisplayMetrics().density;
		dpHeight = outMetrics.heightPixels / density;
		dpWidth = outMetrics.widthPixels / density;
		width = (dpWidth - 40) * density;

		// The host must be a ConversationActivity, or these casts throw ClassCastException. Its
		// id, type and question must already be set before this fragment is created.
		conversationId = ((ConversationActivity) getActivity()).mConversationID;
		conversationType = ((ConversationActivity) getActivity()).mConversationType;
		conversationQuestion = ((ConversationActivity) getActivity()).mConversationQuestion;
		// The session supplies the user id used in every request URL and chat message.
		loginDetail = new SessionManager(getActivity()).getSession();
		((ConversationActivity) getActivity()).setShareImageVisibility(View.VISIBLE);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Header widgets are not found here. getAnswersFromDB inflates a separate header view and
		// looks them up there.
		mRootView = inflater.inflate(getResources().getLayout(
				R.layout.conversation_detail_frag), container, false);
		progressBar = (ProgressBar) mRootView
				.findViewById(R.id.progressBar_detail);
		progressBar.getProgressDrawable().setColorFilter(
				getResources().getColor(R.color.green),
				PorterDuff.Mode.MULTIPLY);
		progressBar.getIndeterminateDrawable().setColorFilter(
				getResources().getColor(R.color.green),
				PorterDuff.Mode.MULTIPLY);
		tvConversationTopic = (TextView) mRootView
				.findViewById(R.id.conversation_topic);
		tvConversationTopic.setText(conversationQuestion);
		mConversatioRefreshLayout = (SwipeRefreshLayout) mRootView
				.findViewById(R.id.conversation_detail_refresh);
		// A pull reloads counts and widens the chat window, then the spinner is stopped straight
		// away instead of waiting for the reload.
		mConversatioRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh() {
						pullToRefresh();
						mConversatioRefreshLayout.setRefreshing(false);
					}
				});

		// Chat messages for this conversation live under conversation/<conversationId> in the
		// Firebase database.
		mRef = new Firebase("http://chat-app.firebaseio.example")
				.child("conversation").child(conversationId);
		etInputText = (EditText) mRootView.findViewById(R.id.messageInput);
		// Sends only on a key-down with IME_NULL, which is what a hardware Enter key produces.
		// Returning true consumes every editor action, so other IME actions do nothing.
		etInputText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int actionId,
					KeyEvent keyEvent) {
				if (actionId == EditorInfo.IME_NULL
						&& keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
					sendMessage();
				}
				return true;
			}
		});
		// The send button and the Enter key both go through sendMessage.
		etInputText.requestFocus();
		sendButton = (Button) mRootView.findViewById(R.id.message_sendButton);
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMessage();
			}
		});
		sendButton.setEnabled(true);

		((MainTabActivity) getActivity().getParent())
				.setTabVisibile(View.GONE);

		// Looks for a cached row first, so a conversation is fetched from the backend only once.
		// conversationId must be numeric, since it is also parsed with Integer.parseInt elsewhere.
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		String selectQuery = "SELECT  * FROM " + "conversation_detail"
				+ " WHERE conversation_id=" + conversationId;
		Cursor cursor = db.rawQuery(selectQuery, null);
		if (cursor.moveToFirst()) {
			LogUtils.d(TAG, "Has rows in DB");
			getAnswersFromDB(cursor);
		} else {
			// On a cache miss, the progress bar shows until ConversationCallback has stored and
			// rendered the fetched detail.
			progressBar.setVisibility(View.VISIBLE);
			String requestUrl = "https://backend.example:8080/angle/v1/home/"
					+ "profile" + "/" + loginDetail.getUserId()
					+ "/conversations" + "/" + conversationId + "/type" + "/"
					+ conversationType;
			// params[0] is a method tag and params[1] is the URL. The user id, conversation id and
			// type form the request path.
			String method = "conversation_detail";
			String[] params = new String[2];
			params[0] = method;
			params[1] = requestUrl;

			mConversationTask = new AsyncJSONTaskWithProgress(getActivity(),
					false, new ConversationCallback()).execute(params);
		}

		// The chat is attached straight away, without waiting for the detail. getAnswersFromDB
		// calls startChat again later, and each call removes the earlier listeners first.
		startChat();

		return mRootView;
	}

	/**
	 * Counts are reloaded only for type "1" conversations the user has already voted on. The chat
	 * window grows every time: 20, then 40, then 60 messages on successive pulls.
	 */
	public void pullToRefresh() {
		mConversatioRefreshLayout.setRefreshing(false);
		if (isResponded && conversationType.equals("1")) {
			String conversationStatusUrl = "v1/home/conversation/"
					+ conversationId + "/responses";
			JSONObject conversationJson = new JSONObject();
			SessionManager loginManager = new SessionManager(getActivity());
			loginManager.getSession();

			String[] params = new String[2];
			params[0] = "countCommand";
			// The result goes to SelectionResponseCallBack, which updates the labels and the
			// cached counts.
			params[1] = ConnectionHelper.getCompleteUrl(conversationStatusUrl);
			mConversationTask = new AsyncJSONTask(getActivity(), true,
					new SelectionResponseCallBack()).execute(params);
		}

		mMessageLimit = mMessageLimit + 20;
		mChatListAdapter.cleanup();
		// The new adapter queries mRef with the larger limit and replaces the list's current
		// adapter.
		mChatListAdapter = new ChatListAdapter(mRef.limit(mMessageLimit),
				getActivity(), R.layout.message_each_list_right_item,
				loginDetail.getUserId(), new ProfileCallBack());
		mChatListView.setAdapter(mChatListAdapter);

	}

	/**
	 * Runs when the detail fetch returns. It writes the row, then re-reads it and renders it. If
	 * storing threw and no row was inserted, the header is not built, but the progress bar is
	 * still hidden.
	 */
	class ConversationCallback implements TaskCallback {
		@Override
		public void process(JSONObject json) {
			storeConversationInDB(json);
			SQLiteDatabase db = mDbHelper.getWritableDatabase();
			String selectQuery = "SELECT  * FROM " + "conversation_detail"
					+ " WHERE conversation_id=" + conversationId;
			Cursor cursor = db.rawQuery(selectQuery, null);
			// moveToFirst positions the cursor on the stored row, as getAnswersFromDB expects.
			if (cursor.moveToFirst())
				getAnswersFromDB(cursor);

			progressBar.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Applies a fresh response count to both options. The option number is the last digit of
	 * opinionId, e.g. "572" means option 2; any digit other than 1 is treated as option 2.
	 */
	class SelectionResponseCallBack implements TaskCallback {
		@Override
		public void process(JSONObject json) {
			LogUtils.d(TAG, json.toString());

			try {
				int answerCount1 = 0;
				int answerCount2 = 0;

				// A JSONException here or inside the loop skips all of the label and database
				// updates below, so the old values remain.
				JSONArray mediaArray = json.getJSONArray("opinions");

				for (int i = 0; i < mediaArray.length(); i++) {
					JSONObject jsonObject = mediaArray.getJSONObject(i);
					String opinionId = jsonObject.getString("opinionId");
					int percentage = jsonObject.getInt("opinionCount");
					char last = opinionId
							.charAt(opinionId.length() - 1);
					int optionNumber = Character.getNumericValue(last);
					if (optionNumber == 1) {
						answerCount1 = percentage;
					} else {
						answerCount2 = percentage;
					}

				}

				// Scaling by 100 and then dividing by 100 returns the count unchanged. For
				// example, 7 becomes 700 and is shown as "7%".
				answerCount1 = Math.round(answerCount1 * 100);
				answerCount2 = Math.round(answerCount2 * 100);

				peopleImage1.setVisibility(View.VISIBLE);
				peopleImage2.setVisibility(View.VISIBLE);
				answer1Percentage.setText((answerCount1 / 100) + "%");
				answer2Percentage.setText((answerCount2 / 100) + "%");

				// The cached counts are updated so that a later load from the database shows the
				// refreshed values.
				SQLiteDatabase db = mDbHelper.getWritableDatabase();
				ContentValues values = new ContentValues();
				values.put("opinion_count1", answerCount1 / 100);
				values.put("opinion_count2", answerCount2 / 100);

				int rowsUpdated = db.update("conversation_detail", values,
						"conversation_id=" + Integer.parseInt(conversationId),
						null);

				LogUtils.d(TAG, "update query result:" + rowsUpdated);

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Turns the backend detail into one conversation_detail row. respondedOption is reduced to its
	 * last character, e.g. "572" becomes "2", or to "0" when absent. isResponded is 1 for anything
	 * other than "0". Any exception skips the insert, so no row is written.
	 */
	public void storeConversationInDB(JSONObject json) {
		String media_type1 = null;
		String media_type2 = null;
		String media1_path = null;
		String media2_path = null;
		int conversationID;
		int opinion_count1 = 0;
		int opinion_count2 = 0;

		try {
			conversationID = Integer.parseInt(conversationId);
			String conversationType = json.getString("conversationType");
			String conversationOwnerId = json
					.getString("conversationOwnerId");
			String respndedStatus = JSONHelper.getStringValue(json,
					"respondedOption");
			int respondedStatus = 0;

			if (respndedStatus == null) {
				respndedStatus = "0";
			} else {
				char last = respndedStatus
						.charAt(respndedStatus.length() - 1);
				respndedStatus = String.valueOf(last);
			}

			if (respndedStatus.equals("0")) {
				respondedStatus = 0;
			} else {
				respondedStatus = 1;
			}

			int conversationTypeInt = Integer.parseInt(conversationType);
			File myDir;

			// Only types 1 and 3 carry opinionOptions. Type 2 stores null media columns and zero
			// counts.
			switch (conversationTypeInt) {
			case 1:
			case 3:
				JSONArray opinionOptions = json.getJSONArray("opinionOptions");
				for (int i = 0; i < opinionOptions.length(); i++) {
					JSONObject jsonObject = opinionOptions.getJSONObject(i);
					String opinionId = jsonObject.getString("opinionId");

					// The last digit of opinionId decides which count and which path slot the
					// option fills.
					char last = opinionId.charAt(opinionId.length() - 1);
					int opinionNumber = Character.getNumericValue(last);
					if (opinionNumber == 1) {
						opinion_count1 = jsonObject.getInt("opinionCount");
					} else {
						opinion_count2 = jsonObject.getInt("opinionCount");
					}

					// The media type slot is chosen by array position (index 0 is slot 1, any
					// later index is slot 2). A mime type containing neither "video" nor "image"
					// counts as text.
					if (((JSONObject) opinionOptions.get(i)).getString(
							"opinionMimeType").contains("video")) {
						if (i == 0) {
							media_type1 = "video";
						} else {
							media_type2 = "video";
						}
					} else if (((JSONObject) opinionOptions.get(i)).getString(
							"opinionMimeType").contains("image")) {
						if (i == 0) {
							media_type1 = "image";
						} else {
							media_type2 = "image";
						}
					} else {
						if (i == 0) {
							media_type1 = "text";
						} else {
							media_type2 = "text";
						}
					}

					if (opinionOptions.get(i) != JSONObject.NULL) {

						String opnionData = ((JSONObject) opinionOptions.get(i))
								.getString("opinionData");
						// For a text option, the opinion text itself is stored in the path column,
						// and getAnswersFromDB shows it from there.
						if ((i == 0 ? media_type1 : media_type2).equals("text")) {
							if (opinionNumber == 1) {
								media1_path = opnionData;
							} else {
								media2_path = opnionData;
							}

						} else {
							// media is sent base64 encoded; decode and save it to external storage
							byte[] decodedString = Base64.decode(opnionData, Base64.DEFAULT);

							// Images and videos are written under an Angle folder on external
							// storage. If mkdirs fails, only a toast is shown; the later
							// FileOutputStream then throws FileNotFoundException, which is caught
							// below.
							String path = Environment
									.getExternalStorageDirectory().toString();
							myDir = new File(path + "/Angle");

							if (!myDir.exists()) {
								if (!myDir.mkdirs()) {
									Toast.makeText(getActivity(),
											"Unnable to create folder", Toast.LENGTH_LONG)
											.show();
								}
							}
							String mimeType = ((JSONObject) opinionOptions
									.get(i)).getString("opinionMimeType");
							String[] mimeTypeSplit = mimeType.split("/");
							// The extension is the mime subtype. Example: conversation 57, index
							// 0, "image/jpeg" gives "con57_1.jpeg".
							String fname = "con" + conversationID + "_"
									+ (i + 1) + "." + mimeTypeSplit[1];

							if (opinionNumber == 1) {
								media1_path = Environment
										.getExternalStorageDirectory()
										.toString() + "/Angle/" + fname;
							} else {
								media2_path = Environment
										.getExternalStorageDirectory()
										.toString() + "/Angle/" + fname;
							}

							File file = new File(myDir, fname);
							FileOutputStream fos = new FileOutputStream(file);
							// The finally block closes the stream even if the write throws.
							try {
								fos.write(decodedString);
								fos.flush();
							} finally {
								fos.close();
							}
						}
					}
				}

				break;

			case 2:
				break;
			}

			// These two fields are read last, so if either is missing, the media files may already
			// be written but no row is inserted.
			String conversationTopic = json.getString("conversationText");
			int circleId = json.getInt("circleId");

			SQLiteDatabase db = mDbHelper.getWritableDatabase();

			ContentValues values = new ContentValues();
			// The stored column names match those that getAnswersFromDB reads back, including
			// their spellings.
			values.put("conversation_id", conversationId);
			values.put("cnversation_type", conversationType);
			values.put("media_type1", media_type1);
			values.put("media_type2", media_type2);
			values.put("media1_path", media1_path);
			values.put("media2_path", media2_path);
			values.put("isResponded", respondedStatus);
			values.put("responded_which", respndedStatus);
			values.put("topic", conversationTopic);
			values.put("cirlcle_id", circleId);
			values.put("conversation_owner_id", conversationOwnerId);
			values.put("opinion_count1", opinion_count1);
			values.put("opinion_count2", opinion_count2);
			values.put("expiry_date", "");

			// Inserting Row
			db.insert("conversation_detail", null, values);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			Toast.makeText(getActivity(), "Unable to store media", Toast.LENGTH_LONG).show();
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			Toast.makeText(getActivity(), "Unable to store media", Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}

	/**
	 * The opinion id sent is the conversation id followed by the option number, e.g. 57 and 2 give
	 * "572". This matches the last-digit parsing in the callbacks. The reply is handled by
	 * SelectionCallback.
	 */
	public void sendSelection(int conversationId, int opinionNumber) {
		JSONObject requestJson = JSONHelper.prepareNewJSONObject();
		JSONHelper.putProperty(requestJson, "conversationId", conversationId);
		String conversationIdString = String.valueOf(conversationId);
		String opinionNumberString = String.valueOf(opinionNumber);

		String opinionId = conversationIdString + opinionNumberString;
		JSONArray opinionArray = new JSONArray();
		JSONObject opinionJsonObject = new JSONObject();
		JSONHelper.putProperty(opinionJsonObject, "opinionId", opinionId);
		opinionArray.put(opinionJsonObject);
		JSONHelper.putProperty(requestJson, "opinions", opinionArray);
		JSONHelper.putProperty(requestJson, "profileId", loginDetail.getUserId());

		String[] params = new String[3];
		params[0] = "selection_cmd";
		params[1] = "https://backend.example:8080/angle/v1/home/profile/"
				+ loginDetail.getUserId() + "/conversations/response";
		params[2] = requestJson.toString();

		mConversationTask = new AsyncSimpleJSONPostTask(getActivity(), true,
				new SelectionCallback()).execute(params);
	}

	/**
	 * Handles the vote reply. The fragment is marked as responded before the reply is parsed. If
	 * parsing fails, both counts stay 0, and those zeros are written to the row.
	 */
	class SelectionCallback implements TaskCallback {
		@Override
		public void process(JSONObject json) {
			LogUtils.d(TAG, json.toString());

			try {
				isResponded = true;
				respondedWhich = userTryngTorespondWhich;
				LogUtils.d(TAG, json.toString());

				int answerCount1 = 0;
				int answerCount2 = 0;

				try {
					JSONArray mediaArray = json.getJSONArray("opinions");

					for (int i = 0; i < mediaArray.length(); i++) {
						JSONObject jsonObject = mediaArray.getJSONObject(i);
						String opinionId = jsonObject
								.getString("opinionId");
						int percentage = jsonObject.getInt("opinionCount");
						char last = opinionId.charAt(opinionId.length() - 1);
						int optionNumber = Character.getNumericValue(last);
						if (optionNumber == 1) {
							answerCount1 = percentage;
						} else {
							answerCount2 = percentage;
						}

					}

					// The round trip through 100 keeps the integer count as it is, as in
					// SelectionResponseCallBack.
					answerCount1 = Math.round(answerCount1 * 100);
					answerCount2 = Math.round(answerCount2 * 100);

					peopleImage1.setVisibility(View.VISIBLE);
					peopleImage2.setVisibility(View.VISIBLE);
					answer1Percentage.setText((answerCount1 / 100) + "%");
					answer2Percentage.setText((answerCount2 / 100) + "%");

				} catch (JSONException e) {
					e.printStackTrace();
				}

				// The vote choice and counts are saved so that reopening the conversation shows
				// the voted state from the cache.
				SQLiteDatabase db = mDbHelper.getWritableDatabase();
				ContentValues values = new ContentValues();
				values.put("responded_which", String.valueOf(respondedWhich));
				values.put("isResponded", "1");
				values.put("opinion_count1", answerCount1 / 100);
				values.put("opinion_count2", answerCount2 / 100);

				int rowsUpdated = db.update("conversation_detail", values,
						"conversation_id=" + Integer.parseInt(conversationId),
						null);

				LogUtils.d(TAG, "update query result:" + rowsUpdated);
				// The chat is restarted once the vote is recorded.
				startChat();

			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Renders the row at the cursor's current position into a list header. It also assigns the
	 * header widget fields that the count callbacks write to, so those callbacks depend on this
	 * method having run first.
	 */
	public void getAnswersFromDB(Cursor cursor) {
		String isResponded = cursor.getString(cursor
				.getColumnIndex("isResponded"));
		String conversationTopic = cursor.getString(cursor
				.getColumnIndex("topic"));
		circleId = cursor.getInt(cursor
				.getColumnIndex("cirlcle_id"));
		String opinionOwnerID = cursor.getString(cursor
				.getColumnIndex("conversation_owner_id"));
		int answer1Count = cursor.getInt(cursor
				.getColumnIndex("opinion_count1"));
		int answer2Count = cursor.getInt(cursor
				.getColumnIndex("opinion_count2"));

		// Only the owner gets the share icon and has mQuestion and profieId set. For everyone
		// else, the share image is hidden.
		if (opinionOwnerID.equals(loginDetail.getUserId())) {
			((ConversationActivity) getActivity()).setShareImage(R.drawable.sharewhite);
			mQuestion = conversationTopic;
			profieId = opinionOwnerID;
		} else {
			((ConversationActivity) getActivity()).shareImage.setVisibility(View.GONE);
		}

		// A responded_which that cannot be parsed leaves respondedWhich at its previous value,
		// which is 1 by default.
		if (isResponded.equals("0")) {
			this.isResponded = false;

		} else {
			this.isResponded = true;
			String respondedWhichString = cursor.getString(cursor
					.getColumnIndex("responded_which"));
			try {
				respondedWhich = Integer.parseInt(respondedWhichString);
			} catch (NumberFormatException e1) {
				e1.printStackTrace();
			}

		}
		// An empty list adapter is attached so the header can be shown before any chat messages
		// exist.
		ArrayList<String> chatStrings = new ArrayList<String>();
		mChatListView = (ListView) mRootView
				.findViewById(R.id.message_chat_listView);

		LayoutInflater inflater = LayoutInflater.from(getActivity());
		mHeaderView = inflater.inflate(R.layout.conversation_layout,
				mChatListView, false);

		// The adapter is cleared before addHeaderView, because older Android versions reject a
		// header added after an adapter has been set.
		mChatListView.setAdapter(null);
		mChatListView.addHeaderView(mHeaderView);
		mChatListView.setAdapter(new ChatAdapter(getActivity(),
				android.R.layout.simple_list_item_1, chatStrings));

		TextView conversationTopic_text = (TextView) mHeaderView
				.findViewById(R.id.conversation_topic);
		answerLayout1 = (LinearLayout) mHeaderView
				.findViewById(R.id.answer_linear_layout1);
		answerLayout2 = (LinearLayout) mHeaderView
				.findViewById(R.id.answer_linear_layout2);
		selectionImage1 = (ImageView) mHeaderView
				.findViewById(R.id.answer_slection1);
		selectionImage2 = (ImageView) mHeaderView
				.findViewById(R.id.answer_slection2);
		textAnswer1 = (TextView) mHeaderView.findViewById(R.id.text_answer1);
		textAnswer2 = (TextView) mHeaderView.findViewById(R.id.text_answer2);
		imageAnswer1 = (ImageView) mHeaderView.findViewById(R.id.image_answer1);
		imageAnswer2 = (ImageView) mHeaderView.findViewById(R.id.image_answer2);
		answerPlay1 = (ImageView) mHeaderView
				.findViewById(R.id.answerPlayButton1);
		answerPlay2 = (ImageView) mHeaderView
				.findViewById(R.id.answerPlayButton2);
		answer1Percentage = (TextView) mHeaderView
				.findViewById(R.id.percentage_text1);
		answer2Percentage = (TextView) mHeaderView
				.findViewById(R.id.percentage_text2);
		peopleImage1 = (ImageView) mHeaderView.findViewById(R.id.people_image1);
		peopleImage2 = (ImageView) mHeaderView.findViewById(R.id.people_image2);

		conversationTopic_text.setText(conversationTopic);

		// Before a vote, tapping an option marks it, hides the other and posts the vote. After a
		// vote, only the chosen mark and the counts are shown.
		if (!this.isResponded) {
			selectionImage1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectionImage1.setImageResource(R.drawable.checkmarkgreen2x);
					selectionImage2.setVisibility(View.GONE);
					userTryngTorespondWhich = 1;
					sendSelection(Integer.parseInt(conversationId), 1);
				}
			});

			selectionImage2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectionImage2.setImageResource(R.drawable.checkmarkgreen2x);
					selectionImage1.setVisibility(View.GONE);
					userTryngTorespondWhich = 2;
					sendSelection(Integer.parseInt(conversationId), 2);
				}
			});
		} else {
			if (respondedWhich == 1) {
				selectionImage1.setImageResource(R.drawable.checkmarkgreen2x);
				selectionImage2.setVisibility(View.GONE);
			} else {
				selectionImage2.setImageResource(R.drawable.checkmarkgreen2x);
				selectionImage1.setVisibility(View.GONE);
			}

			// Multiplying by 100 and dividing back leaves each stored count unchanged in its
			// label.
			answer1Count = Math.round(answer1Count * 100);
			answer2Count = Math.round(answer2Count * 100);

			peopleImage1.setVisibility(View.VISIBLE);
			peopleImage2.setVisibility(View.VISIBLE);
			answer1Percentage.setText((answer1Count / 100) + "%");
			answer2Percentage.setText((answer2Count / 100) + "%");

			startChat();

		}

		// Type "1" shows two answer panels sharing one layout-params object, with height width -
		// 40, e.g. 960 - 40 = 920 px. answerType 2 means image and 3 means video for
		// MediaDisplayActivity.
		if (conversationType.equals("1")) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) answerLayout1
					.getLayoutParams();
			params.height = (int) (width - 40);

			answerLayout1.setLayoutParams(params);
			answerLayout2.setLayoutParams(params);

			final Intent playAnswerIntent1 = new Intent(getActivity(),
					MediaDisplayActivity.class);
			final Intent playAnswerIntent2 = new Intent(getActivity(),
					MediaDisplayActivity.class);

			// A null media_type1, stored when the option is missing, would make contains throw
			// here.
			if (cursor.getString(cursor.getColumnIndex("media_type1")).contains(
					"image")) {
				textAnswer1.setVisibility(View.GONE);
				answerPlay1.setVisibility(View.GONE);
				Bitmap bitmap = BitmapFactory.decodeFile(cursor.getString(cursor
						.getColumnIndex("media1_path")));
				imageAnswer1.setImageBitmap(bitmap);
				playAnswerIntent1.putExtra("answerType", 2);

			} else if (cursor.getString(cursor.getColumnIndex("media_type1"))
					.contains("video")) {
				textAnswer1.setVisibility(View.GONE);
				Bitmap thumb1 = ThumbnailUtils.createVideoThumbnail(
						cursor.getString(cursor.getColumnIndex("media1_path")),
						MediaStore.Images.Thumbnails.MINI_KIND);
				imageAnswer1.setImageBitmap(thumb1);
				playAnswerIntent1.putExtra("answerType", 3);

			} else {
				answerPlay1.setVisibility(View.GONE);
				imageAnswer1.setVisibility(View.GONE);
				textAnswer1.setText(cursor.getString(cursor
						.getColumnIndex("media1_path")));
			}
			if (cursor.getString(cursor.getColumnIndex("media_type2")).contains(
					"image")) {
				textAnswer2.setVisibility(View.GONE);
				answerPlay2.setVisibility(View.GONE);
				Bitmap bitmap = BitmapFactory.decodeFile(cursor.getString(cursor
						.getColumnIndex("media2_path")));
				imageAnswer2.setImageBitmap(bitmap);
				playAnswerIntent2.putExtra("answerType", 2);

			} else if (cursor.getString(cursor.getColumnIndex("media_type2"))
					.contains("video")) {
				textAnswer2.setVisibility(View.GONE);
				Bitmap thumb2 = ThumbnailUtils.createVideoThumbnail(
						cursor.getString(cursor.getColumnIndex("media2_path")),
						MediaStore.Images.Thumbnails.MINI_KIND);
				imageAnswer2.setImageBitmap(thumb2);
				playAnswerIntent2.putExtra("answerType", 3);

			} else {
				answerPlay2.setVisibility(View.GONE);
				imageAnswer2.setVisibility(View.GONE);
				textAnswer2.setText(cursor.getString(cursor
						.getColumnIndex("media2_path")));
			}

			// Only image and video panels open MediaDisplayActivity. The stored path is passed as
			// the "path" extra.
			if (!cursor.getString(cursor.getColumnIndex("media_type1"))
					.contains("text")) {
				playAnswerIntent1.putExtra("path", cursor.getString(cursor
						.getColumnIndex("media1_path")));
				answerLayout1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(playAnswerIntent1);
					}
				});
			}
			if (!cursor.getString(cursor.getColumnIndex("media_type2"))
					.contains("text")) {
				playAnswerIntent2.putExtra("path", cursor.getString(cursor
						.getColumnIndex("media2_path")));
				answerLayout2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(playAnswerIntent2);
					}
				});
			}
		}

		// Type "2" hides both answer panels and shows only the topic and chat.
		if (conversationType.equals("2")) {
			answerLayout1.setVisibility(View.GONE);
			answerLayout2.setVisibility(View.GONE);
		}

		// Type "3" shows one panel with width equal to half its height and weight 0, e.g. 920 x
		// 460 px. Voting, counts and the second panel are hidden.
		if (conversationType.equals("3")) {
			answerLayout2.setVisibility(View.GONE);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) answerLayout1
					.getLayoutParams();
			params.height = (int) (width - 40);
			params.width = params.height / 2;
			params.weight = 0;
			answerLayout1.setLayoutParams(params);

			selectionImage1.setVisibility(View.GONE);
			selectionImage2.setVisibility(View.GONE);
			answerPlay1.setVisibility(View.GONE);
			peopleImage1.setVisibility(View.GONE);
			answer1Percentage.setText("");

			final Intent playAnswerIntent = new Intent(getActivity(),
					MediaDisplayActivity.class);
			if (cursor.getString(cursor.getColumnIndex("media_type1")).contains(
					"image")) {
				textAnswer1.setVisibility(View.GONE);
				textAnswer2.setVisibility(View.GONE);
				answerPlay2.setVisibility(View.GONE);
				Bitmap bitmap = BitmapFactory.decodeFile(cursor.getString(cursor
						.getColumnIndex("media1_path")));
				imageAnswer1.setImageBitmap(bitmap);
				playAnswerIntent.putExtra("answerType", 2);

			} else if (cursor.getString(cursor.getColumnIndex("media_type1"))
					.contains("video")) {
				textAnswer1.setVisibility(View.GONE);
				textAnswer2.setVisibility(View.GONE);
				Bitmap thumb1 = ThumbnailUtils.createVideoThumbnail(
						cursor.getString(cursor.getColumnIndex("media1_path")),
						MediaStore.Images.Thumbnails.MINI_KIND);
				imageAnswer1.setImageBitmap(thumb1);
				answerPlay1.setVisibility(View.VISIBLE);
				playAnswerIntent.putExtra("answerType", 3);

			} else {
				textAnswer1.setText(cursor.getString(cursor
						.getColumnIndex("media1_path")));
			}
			// Here the path is read from the cursor at click time, so the cursor must still be
			// open and on this row when the panel is tapped.
			if (!cursor.getString(cursor.getColumnIndex("media_type1"))
					.contains("text")) {
				answerLayout1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						playAnswerIntent.putExtra("path", cursor
								.getString(cursor.getColumnIndex("media1_path")));
						startActivity(playAnswerIntent);
					}
				});
			}

		}

		// Swipe-to-refresh is enabled only when the list is scrolled fully to the top. This way a
		// downward pull inside a scrolled list scrolls it instead of refreshing.
		mChatListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				boolean enable = false;

				if (mChatListView != null
						&& mChatListView.getChildCount() > 0) {
					// check if the first item of the list is visible
					boolean firstItemVisible = mChatListView
							.getFirstVisiblePosition() == 0;
					// check if the top of the first item is visible
					boolean topOfFirstItemVisible = mChatListView
							.getChildAt(0).getTop() == 0;
					// enabling or disabling the refresh layout
					enable = firstItemVisible && topOfFirstItemVisible;

				}
				mConversatioRefreshLayout.setEnabled(enable);
			}
		});

		// The header now shows the topic, so the plain topic line from onCreateView is hidden.
		tvConversationTopic.setVisibility(View.GONE);
		startChat();
	}

	/**
	 * Holds the initially empty string list. Because isEmpty always returns false, the list is
	 * never treated as empty.
	 */
	class ChatAdapter extends ArrayAdapter<String> {
		public ChatAdapter(Context context, int resource,
				List<String> objects) {
			super(context, resource, objects);
		}

		@Override
		public boolean isEmpty() {
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return super.getView(position, convertView, parent);
		}
	}

	/**
	 * Rebuilds the chat. If a chat already exists, its listeners are removed and its adapter is
	 * cleaned up. A new adapter on mRef.limit(mMessageLimit) is then attached along with new
	 * listeners. It can be called repeatedly.
	 */
	public void startChat() {
		super.onStart();
		LogUtils.d(TAG, "onStart");
		if (isChatStarted) {
			mRef.removeEventListener(mValueListener);
			mRef.getRoot().child(".info/connected")
					.removeEventListener(mConnectedListener);
			mChatListAdapter.cleanup();
		}

		mChatListView = (ListView) mRootView
				.findViewById(R.id.message_chat_listView);

		mChatListAdapter = new ChatListAdapter(mRef.limit(mMessageLimit),
				getActivity(), R.layout.message_each_list_right_item,
				loginDetail.getUserId(), new ProfileCallBack());
		mChatListView.setAdapter(mChatListAdapter);
		// Adds a blank footer that cannot be selected.
		mChatListView.addFooterView(new View(getActivity()), null, false);

		mChatListAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				super.onChanged();

			}
		});

		mValueListener = mRef.addValueEventListener(new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot dataSnapshot) {
			}

			@Override
			public void onCancelled(FirebaseError error) {
			}
		});
		// Logs each change in Firebase's .info/connected flag, which reports whether the client is
		// connected.
		mConnectedListener = mRef.getRoot().child(".info/connected")
				.addValueEventListener(new ValueEventListener() {
					@Override
					public void onDataChange(DataSnapshot dataSnapshot) {
						boolean connected = (Boolean) dataSnapshot.getValue();
						LogUtils.d(TAG, "Connected to firebase : " + connected);
					}

					@Override
					public void onCancelled(FirebaseError firebaseError) {
					}
				});
		// Marks the chat as started so that later calls and onStop know there is something to tear
		// down.
		isChatStarted = true;
		mConversatioRefreshLayout.setEnabled(true);
	}

	@Override
	public void onStop() {
		super.onStop();
		if (isChatStarted) {
			if (mStatusTask != null) {
				LogUtils.d(TAG, "mStatusTask cancelled ");
				mStatusTask.cancel(true);
			}
			if (mMessageCreateTask != null) {
				LogUtils.d(TAG, "mMessageCreateTask cancelled ");
				mMessageCreateTask.cancel(true);
			}
			if (mConversationTask != null) {
				LogUtils.d(TAG, "mMessageCreateTask cancelled ");
				mConversationTask.cancel(true);
			}

			mRef.getRoot().child(".info/connected")
					.removeEventListener(mConnectedListener);

			mChatListAdapter.cleanup();
			new JSONObject();
		}

	}

	/**
	 * Reads and clears the input box. Empty input is dropped without sending anything.
	 */
	private void sendMessage() {

		EditText inputText = (EditText) mRootView.findViewById(R.id.messageInput);
		String input = inputText.getText().toString();
		inputText.setText("");

		if (!input.equals("")) {
			JSONObject json = new JSONObject();
			try {
				json.put("circleId", circleId);
				json.put("message", input);
				json.put("profileId", loginDetail.getUserId());
				json.put("profileName", loginDetail.getFirstName() + " "
						+ loginDetail.getLastName());
				json.put("firstName", loginDetail.getFirstName());
				json.put("lastName", loginDetail.getLastName());
				// A missing image URL is sent as an empty string rather than omitted.
				if (loginDetail.getImageURL() != null)
					json.put("imageUrl", loginDetail.getImageURL());
				else
					json.put("imageUrl", "");

				json.put("conversationId", conversationId);

				// The timestamp is formatted in UTC as yyyyMMdd-HHmmss, so it does not depend on
				// the device time zone.
				Date dt = new Date();
				SimpleDateFormat ft = new SimpleDateFormat("yyyyMMdd-HHmmss");
				ft.setTimeZone(TimeZone.getTimeZone("UTC"));
				String utcTime = ft.format(dt);

				LogUtils.d(TAG, utcTime);

				json.put("timeStamp", utcTime);
				String method = "message";
				String[] params = new String[3];
				params[0] = method;
				params[1] = "https://backend.example:3016/message";
				params[2] = json.toString();

				LogUtils.d(TAG, params[1]);
				LogUtils.d(TAG, params[2]);
				// The chat list is not updated here. MessageCreateCallback only logs the reply.
				mMessageCreateTask = new AsyncSimpleJSONPostTask(getActivity(),
						true, new MessageCreateCallback()).execute(params);

			} catch (JSONException ex) {
				ex.printStackTrace();
			}

		}
	}

	private class MessageCreateCallback implements TaskCallback {
		@Override
		public void process(JSONObject json) {
			LogUtils.d("Json", "" + json);
			if (json != null)
				LogUtils.d(TAG, json.toString());
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		if (isResponded) {
			startChat();
		}

	}

	/**
	 * Given to each ChatListAdapter. It opens the profile for a given id in ProfileDetailFragment
	 * inside opContainer, adds it to the back stack, and hides the share icon.
	 */
	class ProfileCallBack implements DisplayProfileCallBack {

		@Override
		public void process(String profileId) {
			((ConversationActivity) getActivity())
					.setActionbarTexts(
							getResources().getString(R.string.profile_details),
							getResources().getString(R.string.back), "");
			((ConversationActivity) getActivity()).setNavigationVisibility(
					View.VISIBLE, View.GONE);
			((ConversationActivity) getActivity()).profileIdForDetail = profileId;
			ProfileDetailFragment pdf = new ProfileDetailFragment();
			FragmentManager fragmentManager = getFragmentManager();
			fragmentManager
					.beginTransaction()
					.add(R.id.opContainer,
							pdf,
							getResources().getString(
									R.string.profile_detail))
					.addToBackStack(
							getResources().getString(
									R.string.profile_detail)).commit();
			((ConversationActivity) getActivity()).setShareImageVisibility(View.GONE);
		}
	}

	/**
	 * Works only for the owner. For anyone else, profieId is null and the check fails. It passes
	 * the question and an empty answer list to SocialShareActivity.
	 */
	public void onShareClick(){
		if (loginDetail.getUserId().equals(profieId)){
			ArrayList<OpinionAnswer> answerList = new ArrayList<OpinionAnswer>();
			Intent shareIntent = new Intent(getActivity(), SocialShareActivity.class);
			shareIntent.putExtra("opinionQuestion",mQuestion);
			shareIntent.putExtra("opinionAnswer",answerList);
			shareIntent.putExtra("isFromConversation", true);
			startActivity(shareIntent);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		if (mConversationTask != null) {
			LogUtils.d(TAG, "mMessageCreateTask cancelled ");
			mConversationTask.cancel(true);
		}
		mRef.removeEventListener(mValueListener);

	}

	@Override
	public void onResume() {
		super.onResume();
		Tracker t = ((MyApplication) getActivity().getApplication())
				.getTracker(MyApplication.TrackerName.APP_TRACKER);
		// Set screen name.
		t.setScreenName("Conversation Detail Screen");

		t.send(new HitBuilders.EventBuilder().setLabel(this.getActivity().getLocalClassName()).build());
	}

	/**
	 * Returns a new bitmap rotated by degree with filtering. For example, 90 degrees turns a 400 x
	 * 300 image into a 300 x 400 one.
	 */
	public Bitmap rotateImage(Bitmap src, int degree) {
		// create new matrix object
		Matrix matrix = new Matrix();
		// setup rotation degree
		matrix.postRotate(degree);
		// return new bitmap rotated using matrix
		return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(),
				matrix, true);
	}

}
