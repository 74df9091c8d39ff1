/*
 * Shows the signed-in user's conversations, using the local SQLite table "conversation" as a cache
 * that is filled page by page from the server. onCreateView first displays the cached rows through
 * listConversations, then starts an AsyncConversationTask for the current page. Its result reaches
 * createConversationList through ConversationCallback. That method inserts unseen ids, re-reads
 * the whole table, purges expired rows and rebuilds the adapter. The page number is kept in
 * SessionManager and only moves forward when a full page of 15 arrives. Item taps and profile taps
 * push detail fragments onto opContainer, and both require the host activity to be a
 * ConversationActivity.
 */
package com.alvalix.conversation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.alvalix.main.DisplayProfileCallBack;
import com.alvalix.main.MainTabActivity;
import com.alvalix.main.MyApplication;
import com.alvalix.main.ProfileDetailFragment;
import com.alvalix.main.R;
import com.alvalix.main.VideoDialogActivity;
import com.alvalix.model.Conversation;
import com.alvalix.model.LoginDetail;
import com.alvalix.task.TaskCallback;
import com.alvalix.util.ConnectionHelper;
import com.alvalix.util.DatabaseHelper;
import com.alvalix.util.ImageLoader;
import com.alvalix.util.JSONHelper;
import com.alvalix.util.LogUtils;
import com.alvalix.util.SessionManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for creating Conversation list
 * */
public class ConversationHomefragment extends Fragment {
	public static final String TAG = ConversationHomefragment.class.getName();

	private View mRootView;
	private ListView mConversationList;
	private SwipeRefreshLayout mConversatioRefreshLayout;
	ConversationListAdapter mConversationListAdapter;
	/**
	 * Filled by both listConversations and createConversationList, and read by position in the
	 * item-click listeners, so its order must match the adapter's rows (newest conversation_id
	 * first).
	 */
	public ArrayList<Conversation> converstions;
	private LinearLayout mNoConversationLayout;
	private DatabaseHelper mDbHelper;
	/**
	 * Kept so onDetach can cancel the latest request. Each new request overwrites it, so only the
	 * most recent task is cancelled.
	 */
	private AsyncTask<String, Void, JSONObject> mConversationTask;
	/**
	 * Set true when the last non-empty server page held exactly 15 entries, and false when it held
	 * 1 to 14. An empty page leaves the previous value unchanged. It decides whether an empty
	 * visible list triggers a fetch of the next page.
	 */
	boolean fullDataForPage = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mDbHelper = new DatabaseHelper(getActivity());
		mRootView = inflater.inflate(
				getResources().getLayout(R.layout.conversation_home_frag),
				container, false);
		ImageLoader imageLoader = new ImageLoader(getActivity());
		imageLoader.clearCache();
		mConversatioRefreshLayout = (SwipeRefreshLayout) mRootView
				.findViewById(R.id.conversation_refresh);
		mNoConversationLayout = (LinearLayout) mRootView
				.findViewById(R.id.no_conversation_layout);
		mConversationList = (ListView) mRootView
				.findViewById(R.id.conersation_list);

		// Must exist, and the views above must be looked up, before listConversations runs,
		// because that method appends to this list and toggles those views.
		converstions = new ArrayList<Conversation>();

		mNoConversationLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onNoConversationClick(v);
			}
		});

		// Cached rows are shown before the network call starts, so the user sees stored
		// conversations while the request is still in flight.
		listConversations();

		String profileCommand = "conversation_criteria";
		SessionManager session = new SessionManager(getActivity());
		LoginDetail ld = session.getSession();
		// The page number comes from the session, so a page advanced in an earlier visit is
		// resumed here. For example, a stored count of 3 requests ".../page/3".
		String conersationUrlPart = "v1/home/conversations/" + ld.getUserId()
				+ "/page/" + session.getConversationPageCount();
		String profileUrl = ConnectionHelper
				.getCompleteUrl(conersationUrlPart);
		mConversationTask = new AsyncConversationTask(getActivity(), true,
				new ConversationCallback()).executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR, profileCommand, profileUrl);

		mConversatioRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				pullToRefresh();

			}
		});

		mConversationList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Pull-to-refresh is allowed only when row 0 is on screen with its top at 0. This
				// stops a downward swipe from refreshing while the user is merely scrolling back
				// up. With no child views the layout is disabled.
				boolean enable = false;
				if (mConversationList != null
						&& mConversationList.getChildCount() > 0) {
					// check if the first item of the list is visible
					boolean firstItemVisible = mConversationList
							.getFirstVisiblePosition() == 0;
					// check if the top of the first item is visible
					boolean topOfFirstItemVisible = mConversationList
							.getChildAt(0).getTop() == 0;
					// enabling or disabling the refresh layout
					enable = firstItemVisible && topOfFirstItemVisible;
				}
				mConversatioRefreshLayout.setEnabled(enable);

			}
		});

		return mRootView;
	}

	/**
	 * Merges one server page into the SQLite cache and then rebuilds the visible list from the
	 * whole table, not just this page. Missing or malformed "values" throws JSONException, which
	 * is caught, so the cached rows are still shown. This also happens on the error object that
	 * AsyncConversationTask forwards.
	 */
	public void createConversationList(JSONObject json) {
        // The list is rebuilt from the database below, so stale entries are dropped first to avoid
        // showing rows twice.
        converstions.clear();
		mNoConversationLayout.setVisibility(View.GONE);
		mConversationList.setVisibility(View.VISIBLE);
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		// One ContentValues is reused for every item. Each iteration puts the same set of keys, so
		// every value from the previous item is overwritten before insert.
		ContentValues values = new ContentValues();
		JSONArray conversationJsonArray;
		try {
			conversationJsonArray = json.getJSONArray("values");
			if (conversationJsonArray.length() > 0) {
				// A page of exactly 15 is treated as full, so the stored page count is advanced
				// for the next request. For example, count 3 with 15 items becomes 4, and the next
				// URL ends in "/page/4". With 14 items the count stays at 3 and the same page is
				// fetched again next time.
				if(conversationJsonArray.length() == 15){
					fullDataForPage = true;
					SessionManager pageCountSession = new SessionManager(getActivity());
					int offset = pageCountSession.getConversationPageCount() + 1;
					pageCountSession.setConversationPageCount(offset);
					System.out.println("COUNT"+pageCountSession.getConversationPageCount());
				}
				else{
					fullDataForPage = false;
				}
				int len = conversationJsonArray.length();
				for (int i = 0; i < len; i++) {
					JSONObject conversationJson = conversationJsonArray
							.getJSONObject(i);
					int conversationIdInteger = Integer.parseInt(JSONHelper
							.getStringValue(conversationJson, "conversationId"));

					values.put("conversation_id", conversationIdInteger);
					values.put("topic", JSONHelper.getStringValue(
							conversationJson, "conversationText"));
					values.put(
							"first_name",
							JSONHelper.getStringValue(conversationJson,
									"firstName"));
					values.put(
							"last_name",
							JSONHelper.getStringValue(conversationJson,
									"lastName"));
					values.put(
							"conversation_owner_id",
							JSONHelper.getStringValue(conversationJson,
									"ownerId"));
					values.put(
							"owner_profile_pic",
							JSONHelper.getStringValue(conversationJson,
									"ownerProfilePicUrl"));
					values.put(
							"cnversation_type",
							JSONHelper.getStringValue(conversationJson,
									"conversationType"));
					values.put(
							"start_time",
							JSONHelper.getStringValue(conversationJson,
									"conversationStartTime"));
					String expiryTime = JSONHelper.getStringValue(
							conversationJson, "conversationExpiryTime");
					// Storing "" instead of null lets the later read call equals on the column. It
					// also makes the parse fail, so the row is listed without an expiry.
					if (expiryTime == null) {
						expiryTime = "";
					}
					values.put("expiry_date", expiryTime);

					// Rows are inserted only when the id is absent, so a conversation already
					// cached keeps its stored fields even if the server now sends different ones.
					// Errors from this check are logged and the loop moves to the next item.
					try {
						String query = "select count(*) from conversation where conversation_id = "
								+ conversationIdInteger;
						Cursor c = db.rawQuery(query, null);
						if (c.moveToFirst()) {
							if (c.getInt(0) == 0) {
								db.insert("conversation", null, values);
							}
						}
						c.close();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}  
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		// The full table is listed, so conversations cached from earlier pages remain visible
		// alongside this page.
		String selectQuery = "SELECT * FROM conversation ORDER BY conversation_id DESC";
		Cursor cursor = db.rawQuery(selectQuery, null);
		while (cursor.moveToNext()) {

			String expiryTime = cursor.getString(cursor
					.getColumnIndex("expiry_date"));
			// checking for expired conversation
			if (!expiryTime.equals("")) {
				System.out.println(expiryTime);
			}
			// Expiry strings are read as UTC in the form yyyyMMdd-HHmmss. Any value that doesn't
			// match, including the "" stored for a missing expiry, throws ParseException.
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyyMMdd-HHmmss");
			formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
			Date expirydate;
			try {
				expirydate = formatter.parse(expiryTime);
				// Formatting and re-parsing the current time drops its milliseconds, so the check
				// works at whole seconds. At 12:00:00.700 "now" becomes 12:00:00, and an expiry of
				// exactly 12:00:00 is not after that, so the row is kept.
				if (formatter.parse(formatter.format(new Date()))
						.after(expirydate)) {
					// delete if the conversation expired
					int conversationId = cursor.getInt(cursor
							.getColumnIndex("conversation_id"));
					// Both the conversation and its conversation_detail rows are removed, so an
					// expired conversation leaves nothing cached. Deleting while the cursor is
					// open does not affect the rows this cursor still returns.
					db.delete("conversation", "conversation_id="
							+ conversationId, null);
					db.delete("conversation_detail", "conversation_id="
							+ conversationId, null);

				} else {
					Conversation conversation = new Conversation();
					conversation.setId(String.valueOf(cursor.getInt(cursor
							.getColumnIndex("conversation_id"))));
					conversation.setConvrsationText(cursor.getString(cursor
							.getColumnIndex("topic")));
					conversation.setOwnerFirstName(cursor.getString(cursor
							.getColumnIndex("first_name")));
					conversation.setOwnerLastName(cursor.getString(cursor
							.getColumnIndex("last_name")));
					conversation.setOwnerId(cursor.getString(cursor
							.getColumnIndex("conversation_owner_id")));
					conversation.setOwnerDpUrl(cursor.getString(cursor
							.getColumnIndex("owner_profile_pic")));
					conversation.setConvrsationType(cursor.getString(cursor
							.getColumnIndex("cnversation_type")));
					conversation.setConversationStartTime(cursor.getString(cursor
							.getColumnIndex("start_time")));
					conversation.setConversationExpiryTime(cursor.getString(cursor
							.getColumnIndex("expiry_date")));
					converstions.add(conversation);
				}
			} catch (ParseException e) {
				// Rows whose expiry cannot be parsed are still listed, but without an expiry time
				// set on the Conversation.
				e.printStackTrace();
				// Adding the conversation without expiry date
				Conversation conversation = new Conversation();
				conversation.setId(String.valueOf(cursor.getInt(cursor
						.getColumnIndex("conversation_id"))));
				conversation.setConvrsationText(cursor.getString(cursor
						.getColumnIndex("topic")));
				conversation.setOwnerFirstName(cursor.getString(cursor
						.getColumnIndex("first_name")));
				conversation.setOwnerLastName(cursor.getString(cursor
						.getColumnIndex("last_name")));
				conversation.setOwnerId(cursor.getString(cursor
						.getColumnIndex("conversation_owner_id")));
				conversation.setOwnerDpUrl(cursor.getString(cursor
						.getColumnIndex("owner_profile_pic")));
				conversation.setConvrsationType(cursor.getString(cursor
						.getColumnIndex("cnversation_type")));
				conversation.setConversationStartTime(cursor.getString(cursor
						.getColumnIndex("start_time")));
				converstions.add(conversation);
			}
		}
		cursor.close();
		// When nothing is left to show, the placeholder is displayed and refresh stays enabled. If
		// the last page was full, for example all 15 items were already expired, the next page is
		// requested at once.
		if (converstions.isEmpty()) {
			mNoConversationLayout.setVisibility(View.VISIBLE);
			mConversationList.setVisibility(View.GONE);
			mConversatioRefreshLayout.setEnabled(true);
			if(fullDataForPage){
				//calling pull to refresh for getting next data
				pullToRefresh();
			}
		} else {
			// A new adapter is built on the shared list each time, with ProfileCallBack handling
			// taps on an owner's profile.
			mConversationListAdapter = new ConversationListAdapter(
					getActivity(), R.layout.conversation_item, converstions,
					new ProfileCallBack());
			mConversationList.setAdapter(mConversationListAdapter);

			mConversationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override    
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The selected conversation's id, type and text are stored on the host
					// activity before the detail fragment is added.
					Conversation conversation = converstions.get(position);

					((ConversationActivity) getActivity()).mConversationID = conversation
							.getId();
					((ConversationActivity) getActivity()).mConversationType = conversation
							.getConvrsationType();
					((ConversationActivity) getActivity()).mConversationQuestion = conversation
							.getConvrsationText();
					((ConversationActivity) getActivity()).setActionbarTexts(
							getResources().getString(R.string.opinion),
							getResources().getString(R.string.back), "");
					((ConversationActivity) getActivity())
							.setNavigationVisibility(View.VISIBLE, View.GONE);

					// The detail fragment is added over this one rather than replacing it, and
					// back-stacked, so Back returns to the list in its current state.
					ConversationDetailfragment1 cdf = new ConversationDetailfragment1();
					FragmentManager fragmentManager = getFragmentManager();
					fragmentManager
							.beginTransaction()
							.add(R.id.opContainer,
									cdf,
									getResources()
											.getString(R.string.detail))
							.addToBackStack(null).commit();

				}

			});
		}

	}

	/**
	 * The host activity's parent must be a MainTabActivity, or the cast throws. Tab 1 is selected.
	 */
	public void onNoConversationClick(View view) {
		((MainTabActivity) getActivity().getParent()).switchTab(1);   
	}


	/**
	 * Requests the page number currently in the session, which createConversationList may already
	 * have advanced. The swipe spinner is cleared immediately and the task's progress bar shows
	 * progress instead.
	 */
	public void pullToRefresh() {

		ImageLoader imageLoader = new ImageLoader(getActivity());
		imageLoader.clearCache();
		String profileCommand = "conversation_criteria";

		SessionManager session = new SessionManager(getActivity());
		LoginDetail ld = session.getSession();
		String conersationUrlPart = "v1/home/conversations/" + ld.getUserId()
				+ "/page/" + session.getConversationPageCount();  
		String profileUrl = ConnectionHelper
				.getCompleteUrl(conersationUrlPart);
		mConversationTask = new AsyncConversationTask(getActivity(), true,
				new ConversationCallback()).executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR, profileCommand, profileUrl);
		mConversatioRefreshLayout.setRefreshing(false);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cancelling makes onPostExecute skip the callback, so createConversationList never runs
		// after the fragment has lost its activity.
		if (mConversationTask != null) {
			mConversationTask.cancel(true);
		}
	}

	/**
	 * Bridges the task result to createConversationList. The task only calls it on the UI thread,
	 * from onPostExecute.
	 */
	class ConversationCallback implements TaskCallback {


		@Override
		public void process(JSONObject json) {

			LogUtils.d(TAG, json.toString());

			createConversationList(json);
		}
	}

	/**
	 * Inner, non-static task, because onPreExecute reaches mRootView of the enclosing fragment for
	 * its progress bar.
	 */
	public class AsyncConversationTask extends
			AsyncTask<String, Void, JSONObject> {

		private String TAG = "AsyncJSONTask";

		private TaskCallback mCallback;
		private Activity mActivity;
		/**
		 * When true, the progress bar is shown before the request. Both callers here pass true.
		 */
		private boolean mShow;
		private ProgressBar mpd;
		/**
		 * The first execute argument. onPostExecute uses it to pick how an error is reported.
		 */
		String command;

		public AsyncConversationTask(Activity activity, boolean show,
				TaskCallback callback) {

			mCallback = callback;
			mActivity = activity;
			mShow = show;
		}

		@Override
		protected void onPreExecute() {

			if (mShow) {
				// Only looked up when shown, so mpd stays null otherwise and onPostExecute skips
				// hiding it.
				mpd = (ProgressBar) mRootView.findViewById(R.id.progressBar1);
				mpd.setVisibility(View.VISIBLE);
			}

		}

		@Override
		protected JSONObject doInBackground(String... params) {
			// Callers must pass two strings, the command and then the URL, or the array index
			// fails.
			command = params[0];
			String url = params[1];
			JSONObject json = new JSONObject();

			try {
				// The object starts tagged as an error, so if getRequest throws, the returned
				// value still carries code "error" and onPostExecute takes the error branch.
				json.put("code", "error");
				json = ConnectionHelper.getRequest(url);

			} catch (Exception ex) {
				LogUtils.p(TAG,
						"Error occured while getting response: "
								+ ex.getMessage());
				ex.printStackTrace();

			}

			return json;
		}

		@Override
		protected void onPostExecute(JSONObject json) {

			// The bar is hidden before the cancel check, so it also disappears for a cancelled
			// task.
			if (mpd != null) {
				mpd.setVisibility(View.GONE);
			}

			if (isCancelled()) {
				LogUtils.d(TAG, "operation cancelled");

			} else {
				if (json == null) {
					LogUtils.d(TAG, "json is null");
				} else if (json != null
						&& "error".equals(json.optString("code"))) {
					// For "nexmo", the server's error_text is toasted, falling back to the code
					// when that key is missing.
					if (command.equals("nexmo")) {

						try {
							Toast.makeText(mActivity,
									json.getString("error_text"),
									Toast.LENGTH_SHORT).show();
						} catch (JSONException e) {
							e.printStackTrace();
							try {
								Toast.makeText(mActivity, json.getString("code"),
										Toast.LENGTH_SHORT).show();
							} catch (JSONException e1) {
								e1.printStackTrace();

							}

						}
					} else if (command.equals("conversation_criteria")) {
						// The conversation command still passes the error object to the callback.
						// createConversationList then fails to read "values" and redisplays only
						// the cached rows.
						Toast.makeText(mActivity,
								"Error Please try after sometime",
								Toast.LENGTH_SHORT).show();
						mCallback.process(json);
					} else {
						Toast.makeText(mActivity,
								"Server is not available",
								Toast.LENGTH_SHORT).show();

					}

				} else {
					// A successful response is handed to the callback unchanged.
					if (json != null) {
						System.out.println(json);
						mCallback.process(json);
					}
				}
			}
		}

	}
    
	@Override
	public void onResume() {
		super.onResume();

		// Records a screen view with the activity's class name as the label each time the fragment
		// resumes.
		Tracker t = ((MyApplication) getActivity().getApplication())
				.getTracker(MyApplication.TrackerName.APP_TRACKER);
		t.setScreenName("Conversation Home Screen");
		t.send(new HitBuilders.EventBuilder().setLabel(
				getActivity().getLocalClassName()).build());
		 
		SessionManager session = new SessionManager(getActivity());
		// The refresh flag is reset before acting on it, so one request to refresh causes exactly
		// one refresh or popup.
		if (session.getConversationHomeRefresh()) {
			session.setConversationHomeRefresh(false);

			if (session.isVideoConversation()) {
				showPopupForVideoConversation();
			} else {
				pullToRefresh();
			}
			// The video flag is cleared on both paths, so it only affects the resume that consumes
			// the refresh flag.
			session.setVideoConversation(false);
		}
	}

	/**
	 * The builder is prepared but not shown; the visible step is launching VideoDialogActivity.
	 */
	public void showPopupForVideoConversation() {
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity(),
				R.style.Theme_CustomDialog);

		alert.setMessage(getResources().getString(
				R.string.video_conversation_popup));

		Intent i = new Intent(getActivity(), VideoDialogActivity.class);
		startActivity(i);
	}

	/**
	 * Passed to each adapter. It receives the owner id of a tapped profile and stores it on the
	 * host activity for the profile fragment.
	 */
	class ProfileCallBack implements DisplayProfileCallBack {

		@Override
		public void process(String profileOwnerId) {

			((ConversationActivity) getActivity()).setActionbarTexts(
					getResources().getString(R.string.opinion),
					getResources().getString(R.string.back), "");
			((ConversationActivity) getActivity()).setNavigationVisibility(
					View.VISIBLE, View.GONE);
			((ConversationActivity) getActivity()).profileIdForDetail = profileOwnerId;
			// The profile fragment is added over the list and back-stacked under the
			// profile_detail name, so Back returns here.
			ProfileDetailFragment pdf = new ProfileDetailFragment();
			FragmentManager fragmentManager = getFragmentManager();
			fragmentManager
					.beginTransaction()
					.add(R.id.opContainer, pdf,
							getResources().getString(
									R.string.profile_detail))
					.addToBackStack(
							getResources()
									.getString(R.string.profile_detail))
					.commit();
		}

	}

	//-------------------------code for local List of Conversation---------------------------------------//
	public void listConversations() {
		// Shows whatever is cached before any network result, using the same expiry purge as
		// createConversationList. It does not clear converstions first and relies on the fresh
		// list made in onCreateView.
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		String selectQuery = "SELECT * FROM conversation ORDER BY conversation_id DESC";
		Cursor cursor = db.rawQuery(selectQuery, null);
		while (cursor.moveToNext()) {
			String expiryTime = cursor.getString(cursor
					.getColumnIndex("expiry_date"));
			// checking for expired conversation
			if (!expiryTime.equals("")) {
				System.out.println(expiryTime);
			}
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyyMMdd-HHmmss");
			formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
			Date expirydate;
			try {
				expirydate = formatter.parse(expiryTime);
				// As in createConversationList, milliseconds are dropped from "now", so a
				// conversation expiring in the current second is still listed.
				Date currentDate = formatter.parse(formatter
						.format(new Date()));
				if (currentDate.after(expirydate)) {
					// delete if the conversation expired
					int conversationId = cursor.getInt(cursor
							.getColumnIndex("conversation_id"));
					db.delete("conversation", "conversation_id="
							+ conversationId, null);
					db.delete("conversation_detail", "conversation_id="
							+ conversationId, null);

				} else {
					Conversation conversation = new Conversation();
					conversation.setId(String.valueOf(cursor.getInt(cursor
							.getColumnIndex("conversation_id"))));
					conversation.setConvrsationText(cursor.getString(cursor   
							.getColumnIndex("topic")));   
					conversation.setOwnerFirstName(cursor.getString(cursor
							.getColumnIndex("first_name")));
					conversation.setOwnerLastName(cursor.getString(cursor
							.getColumnIndex("last_name")));
					conversation.setOwnerId(cursor.getString(cursor
							.getColumnIndex("conversation_owner_id")));
					conversation.setOwnerDpUrl(cursor.getString(cursor
							.getColumnIndex("owner_profile_pic")));
					conversation.setConvrsationType(cursor.getString(cursor
							.getColumnIndex("cnversation_type")));
					conversation.setConversationStartTime(cursor.getString(cursor
							.getColumnIndex("start_time")));
					conversation.setConversationExpiryTime(cursor.getString(cursor
							.getColumnIndex("expiry_date")));
					converstions.add(conversation);
				}
			} catch (ParseException e) {
				e.printStackTrace();
				// Adding the conversation without expiry date
				Conversation conversation = new Conversation();
				conversation.setId(String.valueOf(cursor.getInt(cursor
						.getColumnIndex("conversation_id"))));
				conversation.setConvrsationText(cursor.getString(cursor
						.getColumnIndex("topic")));
				conversation.setOwnerFirstName(cursor.getString(cursor
						.getColumnIndex("first_name")));
				conversation.setOwnerLastName(cursor.getString(cursor
						.getColumnIndex("last_name")));
				conversation.setOwnerId(cursor.getString(cursor
						.getColumnIndex("conversation_owner_id")));
				conversation.setOwnerDpUrl(cursor.getString(cursor
						.getColumnIndex("owner_profile_pic")));
				conversation.setConvrsationType(cursor.getString(cursor
						.getColumnIndex("cnversation_type")));
				conversation.setConversationStartTime(cursor.getString(cursor
						.getColumnIndex("start_time")));
				converstions.add(conversation);
			}
		}
		cursor.close();
		if (converstions.isEmpty()) {
			mNoConversationLayout.setVisibility(View.VISIBLE);
			mConversationList.setVisibility(View.GONE);
			mConversatioRefreshLayout.setEnabled(true);
			// At creation fullDataForPage is still false, so this branch only fires if the method
			// is called again after a full page.
			if(fullDataForPage){
				//getting next set of data for the page
				pullToRefresh();
			}
		} else {
			mConversationListAdapter = new ConversationListAdapter(
					getActivity(), R.layout.conversation_item, converstions,
					new ProfileCallBack());
			mConversationList.setAdapter(mConversationListAdapter);

			mConversationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Conversation conversation = converstions.get(position);

					((ConversationActivity) getActivity()).mConversationID = conversation
							.getId();
					((ConversationActivity) getActivity()).mConversationType = conversation
							.getConvrsationType();
					((ConversationActivity) getActivity()).mConversationQuestion = conversation
							.getConvrsationText();
					((ConversationActivity) getActivity()).setActionbarTexts(
							getResources().getString(R.string.opinion),
							getResources().getString(R.string.back), "");
					((ConversationActivity) getActivity())
							.setNavigationVisibility(View.VISIBLE, View.GONE);

					ConversationDetailfragment1 cdf = new ConversationDetailfragment1();
					FragmentManager fragmentManager = getFragmentManager();
					fragmentManager
							.beginTransaction()
							.add(R.id.opContainer,
									cdf,
									getResources()
											.getString(R.string.detail))
							.addToBackStack(null).commit();

				}

			});

		}

	}

}
