/*
 * Shows one conversation: a header with its topic and answer options, then a live chat list.
 * onCreate reads screen metrics and the conversation id and type from the hosting
 * ConversationActivity, and onCreateView starts a JSON load. ConversationCallback passes the
 * result to createHeaderView, which renders the options inline or via getAnswersFromDB, caching
 * media answers as files on external storage plus a conversation_detail row. Choosing an option
 * posts through sendSelection, whose SelectionCallback shows percentages and calls startChat to
 * bind the list to Firebase and post an active status. onStop undoes that work only once
 * isChatStarted is set, and onStart restarts it once isResponded is true.
 */
package com.alvalix.conversation;

import android.app.Fragment;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alvalix.main.DisplayProfileCallBack;
import com.alvalix.main.MainTabActivity;
import com.alvalix.main.MediaDisplayActivity;
import com.alvalix.main.MyApplication;
import com.alvalix.main.ProfileDetailActivity;
import com.alvalix.main.R;
import com.alvalix.model.LoginDetail;
import com.alvalix.task.AsyncJSONPostTask;
import com.alvalix.task.AsyncJSONTask;
import com.alvalix.task.AsyncSimpleJSONPostTask;
import com.alvalix.task.TaskCallback;
import com.alvalix.util.DatabaseHelper;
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

/**
 * createHeaderView must run before getAnswersFromDB, SelectionCallback or the answer click
 * handlers, because they all use the header views it assigns to fields.
 */
public class ConversationDetailfragment extends Fragment {


	public static final String TAG = ConversationDetailfragment.class.getName();
	/**
	 * Caps how many children of the conversation node the chat adapter is given, through
	 * mRef.limit in startChat; being static, it is shared by every instance.
	 */
	public static int mMessageLimit = 200;
	/**
	 * Copied from the hosting activity in onCreate; it must parse as an int, since
	 * createHeaderView and the selection handlers call Integer.parseInt on it.
	 */
	public String conversationId;
	public String conversationType;
	private Firebase mRef;
	private AsyncTask<String, Void, JSONObject> mMessageCreateTask;
	AsyncTask<String, Void, JSONObject> mConversationTask;
	ListView mChatListView;
	private ChatListAdapter mChatListAdapter;
	private ValueEventListener mConnectedListener;
	private ValueEventListener mValueListener;
	/**
	 * Set true in startChat and false in onStop, and sent as the isActive flag of the status post
	 * each time; public static, so any code can read it.
	 */
	public static boolean isActive = false;
	EditText etInputText;
	Button sendButton;
	private View mRootView;
	private DatabaseHelper mDbHelper;
	private float dpHeight;
	private float dpWidth;
	private float density;
	/**
	 * Usable pixel width: screen width in dp minus 40 dp, converted back to pixels; for example
	 * 360 dp at density 2 gives (360-40)*2 = 640 px.
	 */
	private float width;
	LinearLayout answerLayout1;
	LinearLayout answerLayout2;
	ImageView imageAnswer1;
	ImageView imageAnswer2;
	TextView textAnswer1;
	TextView textAnswer2;
	LoginDetail loginDetail;
	int circleId;
	/**
	 * Gates the choice listeners in createHeaderView and the chat restart in onStart; set only by
	 * SelectionCallback.
	 */
	public boolean isResponded=false;
	/**
	 * Read only when isResponded is already true: 1 checks the first option, any other value
	 * checks the second.
	 */
	public int respondedWhich=1;
	/**
	 * Lets onStop skip all teardown when startChat never ran, since the listeners and adapter it
	 * releases would not exist yet.
	 */
	public boolean isChatStarted=false;
	ImageView selectionImage1;
	ImageView selectionImage2;
	ImageView answerPlay1;
	ImageView answerPlay2;
	/**
	 * Holds the latest active-status post so onStop can cancel it before sending the inactive one.
	 */
	private AsyncTask<String, Void, JSONObject> mStatusTask;
	/**
	 * Set in createHeaderView; SelectionCallback looks up the people images and percentage texts
	 * inside it.
	 */
	View mHeaderView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDbHelper = new DatabaseHelper(getActivity());
		// Raw pixel metrics of the default display, turned into dp values below.
		Display display = ConversationDetailfragment.this.getActivity().getWindowManager().getDefaultDisplay();		
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);		
		density  = getResources().getDisplayMetrics().density;
		// Pixels divided by density give dp, e.g. 1280 px at density 2 is 640 dp.
		dpHeight = outMetrics.heightPixels / density;
		dpWidth  = outMetrics.widthPixels / density;
		width = (dpWidth-40)*density;
		// The host activity must be a ConversationActivity, or this cast throws.
		conversationId=((ConversationActivity)getActivity()).mConversationID;
		conversationType=((ConversationActivity)getActivity()).mConversationType;
		loginDetail = new SessionManager(getActivity()).getSession();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Inflated without attaching; the Fragment framework adds the returned view to the
		// container.
		mRootView = inflater.inflate(getResources().getLayout(R.layout.conversation_detail_frag), container, false);
		// Every chat listener, the adapter and the teardown in onStop work on this
		// conversation/<id> node.
		mRef = new Firebase("http://chat-app.firebaseio.example").child("conversation").child(conversationId);
		etInputText=(EditText)mRootView.findViewById(R.id.messageInput);
		etInputText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
				// keyEvent is only read when actionId is IME_NULL, the Enter-key case, so IME
				// actions that may pass a null event never reach it.
				if (actionId == EditorInfo.IME_NULL && keyEvent.getAction() == KeyEvent.ACTION_DOWN){
					sendMessage();
				}
				// Returning true consumes every editor action, not just the one that sends.
				return true;
			}
		});
		etInputText.requestFocus();
		// Input stays disabled until the user picks an option or the type needs no choice; the
		// header and selection code enable it again.
		etInputText.setEnabled(false);
		sendButton = (Button) mRootView.findViewById(R.id.message_sendButton);
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				sendMessage();
			}
		});
		// Same rule as the text box: enabled alongside it wherever startChat is reached.
		sendButton.setEnabled(false);
		//hide tabs
		((MainTabActivity)this.getActivity().getParent()).setTabVisibile(View.GONE);
		//Load conversation
		String[] params = new String[2];
		// First element is a tag and second the request URL built from the session user id,
		// conversation id and type.
		params[0] = "conversation_criteria";
		new SessionManager(getActivity());
		params[1] = "https://api.example:8080/angle/v1/home/profile/" + loginDetail.getUserId() + "/conversations/" + conversationId + "/type/" + conversationType;
		System.out.println(params[1]);
		// The JSON result reaches ConversationCallback.process; the task is kept so onStop can
		// cancel it.
		mConversationTask = new AsyncJSONTask(this.getActivity(), true, new ConversationCallback()).execute(params);
		
		// Reports a screen view and an event labelled with the activity's class name to the app's
		// analytics tracker.
		Tracker t = ((MyApplication) getActivity().getApplication()).getTracker(MyApplication.TrackerName.APP_TRACKER);
		// Set screen name.
		t.setScreenName(getActivity().getPackageName());
		// Send an event.
		t.send(new HitBuilders.EventBuilder().setLabel(getActivity().getLocalClassName()).build());
		return mRootView;
	}





	/**
	 * Placeholder adapter over an empty list, set before the header is added; startChat later
	 * replaces it with ChatListAdapter.
	 */
	class ChatAdapter extends ArrayAdapter<String>{

		public ChatAdapter(Context context, int resource, List<String> objects) {
			super(context, resource, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return super.getView(position, convertView, parent);
		}

		@Override
		public boolean isEmpty() {
			// Reports non-empty even with zero strings, so AdapterView does not treat the list as
			// empty.
			return false;
		}
	}
	 /**
     * TaskCallback implementation to process the conversation load result
     */
	class ConversationCallback implements TaskCallback{
  
		@Override
		public void process(JSONObject json) {
			LogUtils.d(TAG, json.toString());
			createHeaderView(json);
		}
		
	}
	/**
	 * Builds the list header from the conversation JSON: topic text, option views sized from
	 * width, choice handling and, per type, chat start.
	 */
	public void createHeaderView(JSONObject json){
		ArrayList<String> chatStrings = new ArrayList<String>();
		mChatListView = (ListView) mRootView.findViewById(R.id.message_chat_listView);
		// The header must be added to this same ListView, since startChat later swaps adapters but
		// keeps header views.
		mChatListView.setAdapter(new ChatAdapter(getActivity(), android.R.layout.simple_list_item_1, chatStrings));
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		// The list is passed as parent only so the header gets list layout params; false keeps it
		// unattached until addHeaderView.
		mHeaderView = inflater.inflate(R.layout.conversation_layout, mChatListView, false);
		mChatListView.addHeaderView(mHeaderView);
		TextView conversationTopic = (TextView) mHeaderView.findViewById(R.id.conversation_topic);
		answerLayout1=(LinearLayout) mHeaderView.findViewById(R.id.answer_linear_layout1);
		answerLayout2=(LinearLayout) mHeaderView.findViewById(R.id.answer_linear_layout2);
		selectionImage1 = (ImageView) mHeaderView.findViewById(R.id.answer_slection1);
		selectionImage2= (ImageView) mHeaderView.findViewById(R.id.answer_slection2);
		textAnswer1=(TextView) mHeaderView.findViewById(R.id.text_answer1);
		textAnswer2=(TextView) mHeaderView.findViewById(R.id.text_answer2);
		imageAnswer1=(ImageView) mHeaderView.findViewById(R.id.image_answer1);
		imageAnswer2=(ImageView) mHeaderView.findViewById(R.id.image_answer2);
		answerPlay1=(ImageView) mHeaderView.findViewById(R.id.answerPlayButton1);
		answerPlay2=(ImageView) mHeaderView.findViewById(R.id.answerPlayButton2);
		// Before any response, each checkmark is clickable once: it turns green, hides the other
		// and posts the choice.
		if(!isResponded){
			selectionImage1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					selectionImage1.setImageResource(R.drawable.checkmarkgreen2x);
					selectionImage2.setVisibility(View.GONE);
					// Choosing the first option sends responseOne=1 and responseTwo=0; the second
					// sends 0 and 1.
					sendSelection(Integer.parseInt(conversationId),1 ,0);
				}
			});
			selectionImage2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					selectionImage2.setImageResource(R.drawable.checkmarkgreen2x);
					selectionImage1.setVisibility(View.GONE);
					sendSelection(Integer.parseInt(conversationId),0 ,1);
				}
			});
		}
		else{
			// Already responded: shows the earlier choice and opens the chat at once.
			if(respondedWhich==1){
				selectionImage1.setImageResource(R.drawable.checkmarkgreen2x);
				selectionImage2.setVisibility(View.GONE);
			}else{

				selectionImage2.setImageResource(R.drawable.checkmarkgreen2x);
				selectionImage1.setVisibility(View.GONE);
			}
			etInputText.setEnabled(true);
			sendButton.setEnabled(true);
			startChat();
		}
			
		try {
			//Set converstion text
			conversationTopic.setText(json.getString("conversationText"));
			// optInt yields 0 when circleId is absent; the value goes into each sent message.
			circleId = json.optInt("circleId");
			JSONArray answerArray = json.getJSONArray("opinionOptions");
				
			// Only the first option's mime type is checked: a non-chat type whose first option is
			// not text takes the media path. An empty opinionOptions array throws JSONException
			// here, caught below.
			if(!json.getString("conversationType").equals("2") && !((((JSONObject)answerArray.get(0)).getString("opinionMimeType").contains("text")))){
				//if conversationType is not chat, load answers 
				SQLiteDatabase db = mDbHelper.getWritableDatabase();
				// Looks for a cached row for this conversation, passing the id as a bound
				// argument.
				String selectQuery = "SELECT  * FROM " +"conversation_detail WHERE conversation_id=?";
				String[] selectArgs = new String[]{conversationId};
				Cursor cursor = db.rawQuery(selectQuery, selectArgs);
				// A row means the media files were already written on an earlier visit, so they
				// are read back rather than decoded again.
				if (cursor.moveToFirst()) {
					LogUtils.d(TAG, "Has rows in DB");
					getAnswersFromDB(cursor,json);
				} else {
					LogUtils.d(TAG, "No rows in DB");
					// These stay null for any option not written, and for every type other than 1
					// and 3.
					String mediatype1 = null;
					String mediatype2 = null;
					String media1Path = null;
					String media2Path= null;
					//insert answers in DB and load them
					 JSONArray answerArray1=json.getJSONArray("opinionOptions");
					 int conversationID = Integer.parseInt(conversationId);
					 String conversationType = json.getString("conversationType");
					 // Only types 1 and 3 write files; any other type still gets a row with null
					 // media columns.
					 switch(Integer.parseInt(conversationType)){
					 case 1:
					 case 3:
						 for(int i=0;i<answerArray1.length();i++){

							 // A mime type containing "video" is recorded as video, anything else
							 // as image; index 0 fills slot 1 and every later index fills slot 2.
							 if(((JSONObject)answerArray1.get(i)).getString("opinionMimeType").contains("video")){
								 if(i==0){
									 mediatype1="video";
								 }else
									 mediatype2="video";
							 }else{
								 if(i==0){
									 mediatype1="image";
								 }else
									 mediatype2="image";
							 }


							 // A JSON null option writes no file, leaving its path null.
							 if(answerArray1.get(i)!=JSONObject.NULL){
								 String base64Image=((JSONObject)answerArray1.get(i)).getString("opinionData");
								 byte[] decodedString = Base64.decode(base64Image, Base64.DEFAULT);
								 String root =   Environment.getExternalStorageDirectory().toString();
								 File myDir = new File(root + "/Angle");    
								 myDir.mkdirs();
								 String[] mediaExtension=((JSONObject)answerArray1.get(i)).getString("opinionMimeType").split("/");
								 // Name built from the conversation id, the 1-based option index
								 // and the mime subtype, e.g. id 42 with "video/mp4" at index 1
								 // gives con42_2.mp4.
								 String fname = "con"+conversationID+"_"+(i+1)+"."+mediaExtension[1];
								 if(i==0)
									 media1Path=root + "/Angle/"+fname;
								 else
									 media2Path=root + "/Angle/"+fname;
								 File file = new File (myDir, fname);
								 FileOutputStream fos = new FileOutputStream(file);
								 // finally closes the stream even if the write fails; the
								 // IOException then reaches the catch at the end and the row is
								 // not inserted.
								 try {
									 fos.write(decodedString);
									 fos.flush();
								 } finally {
									 fos.close();
								 }
							 }

						 }
						 break;
					 default:
						 break;
					 }
					 // Column names, including cnversation_type, must match the
					 // conversation_detail table as the helper creates it.
					 ContentValues values = new ContentValues();
					 values.put("conversation_id", conversationId);
					 values.put("cnversation_type", conversationType);
					 values.put("media_type1", mediatype1);
					 values.put("media_type2", mediatype2);
					 values.put("media1_path", media1Path);
					 values.put("media2_path", media2Path);
					 values.put("expiry_date", "");
					 db.insert("conversation_detail", null, values);
					 // Re-runs the same query so getAnswersFromDB receives a cursor positioned on
					 // the row just inserted.
					 Cursor cursor1 = db.rawQuery(selectQuery, selectArgs);
					 cursor1.moveToFirst();
					 //Load answers from DB
					 getAnswersFromDB(cursor1,json);
				}
				
			}else{
			
			// Inline path, taken for chat conversations and for text answers.
			if(json.getString("conversationType").equals("1")){
				// Both layouts share one params object; with width 640 the height becomes 600 px.
				LinearLayout.LayoutParams params=(android.widget.LinearLayout.LayoutParams) answerLayout1.getLayoutParams();
				params.height=(int) (width-40);
				answerLayout1.setLayoutParams(params);
				answerLayout2.setLayoutParams(params);
				JSONArray answerArray1=json.getJSONArray("opinionOptions");
				JSONObject answer1=((JSONObject)answerArray1.get(0));
				JSONObject answer2=((JSONObject)answerArray1.get(1));
				// An image option is decoded straight from base64 into a bitmap and is not cached;
				// this branch shows only the first option's image.
				if(answer1.getString("opinionMimeType").contains("image")){
					textAnswer1.setVisibility(View.GONE);
					textAnswer2.setVisibility(View.GONE);
					answerPlay1.setVisibility(View.GONE);
					String base64Image=answer1.getString("opinionData");
					byte[] decodedString = Base64.decode(base64Image, Base64.DEFAULT);
					Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
					imageAnswer1.setImageBitmap(decodedByte);
				}else{
					textAnswer1.setText(answer1.getString("opinionData"));
					textAnswer2.setText(answer2.getString("opinionData"));
					answerPlay1.setVisibility(View.GONE);
					answerPlay2.setVisibility(View.GONE);

				}

			}
			
			// Type 2 has no options to choose, so the answers are hidden and the chat starts at
			// once.
			if(json.getString("conversationType").equals("2")){
				answerLayout1.setVisibility(View.GONE);
				answerLayout2.setVisibility(View.GONE);
				etInputText.setEnabled(true);
				sendButton.setEnabled(true);
				startChat();
			}
			// Type 3 shows a single option in a box half as wide as tall, e.g. 600 px high by 300
			// px wide.
			if(json.getString("conversationType").equals("3")){

				answerLayout2.setVisibility(View.GONE);
				LinearLayout.LayoutParams params=(android.widget.LinearLayout.LayoutParams) answerLayout1.getLayoutParams();
				params.height=(int) (width-40);
				params.width=params.height/2;
				// Weight 0 makes the layout honour the fixed width instead of sharing leftover
				// space.
				params.weight=0;
				answerLayout1.setLayoutParams(params);
				JSONArray answerArray1=json.getJSONArray("opinionOptions");
				JSONObject answer1=((JSONObject)answerArray1.get(0));
				textAnswer1.setText(answer1.getString("opinionData"));
				selectionImage1.setVisibility(View.GONE);
				selectionImage2.setVisibility(View.GONE);
				answerPlay1.setVisibility(View.GONE);
				etInputText.setEnabled(true);
				sendButton.setEnabled(true);
				startChat();
			}
			}
		} catch (JSONException e) {
			// On any parse or file error the header keeps whatever was set before the failure.
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Posts the chosen option as {conversationId, responseOne, responseTwo}; the reply is handled
	 * by SelectionCallback.
	 */
	public void sendSelection(int conversationId, int response1, int response2){
		JSONObject requestJson = JSONHelper.prepareNewJSONObject();
		JSONHelper.putProperty(requestJson, "conversationId", conversationId);
		JSONHelper.putProperty(requestJson, "responseOne", response1);
		JSONHelper.putProperty(requestJson, "responseTwo", response2);
		System.out.println(requestJson.toString());
		String[] params = new String[3];
		params[0] = "conversation_criteria";
		params[1] = "https://api.example:8080/angle/v1/home/profile/" + loginDetail.getUserId() + "/conversations/response";
		System.out.println(params[1]);
		params[2] = requestJson.toString();
		// Stored in mConversationTask, replacing the load task's reference, so onStop cancels this
		// post instead.
		mConversationTask = new AsyncSimpleJSONPostTask(this.getActivity(), true, new SelectionCallback()).execute(params);
	}
	/**
	 * Renders cached answers from the current cursor row: images are decoded from their file
	 * paths, videos get a MINI_KIND thumbnail, and each tap opens MediaDisplayActivity with the
	 * path and answerType 2 for image or 3 for video.
	 */
	public void getAnswersFromDB( Cursor cursor,JSONObject json){
		try {
			if(json.getString("conversationType").equals("1")){
				// The same 600 px example as the inline path, using one params object for both
				// options.
				LinearLayout.LayoutParams params=(android.widget.LinearLayout.LayoutParams) answerLayout1.getLayoutParams();
				params.height=(int) (width-40);
				answerLayout1.setLayoutParams(params);
				answerLayout2.setLayoutParams(params);
				JSONArray answerArray1=json.getJSONArray("opinionOptions");
				JSONObject answer1=((JSONObject)answerArray1.get(0));
				JSONObject answer2=((JSONObject)answerArray1.get(1));

				Intent playAnswerIntent1 = new Intent(getActivity(), MediaDisplayActivity.class);
				Intent playAnswerIntent2=new Intent(getActivity(), MediaDisplayActivity.class);
				Bitmap bitmap;
				// Only the mime type decides how the slot's file is read; the media_type columns
				// in the row are not consulted.
				if(answer1.getString("opinionMimeType").contains("image")){
					textAnswer1.setVisibility(View.GONE);
					textAnswer2.setVisibility(View.GONE);
					answerPlay1.setVisibility(View.GONE);
					System.out.println(cursor.getString(cursor.getColumnIndex("media1_path")));
					bitmap = BitmapFactory.decodeFile(cursor.getString(cursor.getColumnIndex("media1_path")));
					imageAnswer1.setImageBitmap(bitmap);
					playAnswerIntent1.putExtra("answerType", 2);
				}else{
					textAnswer1.setVisibility(View.GONE);
					textAnswer2.setVisibility(View.GONE);

					System.out.println(cursor.getString(cursor.getColumnIndex("media1_path")));
					bitmap = ThumbnailUtils.createVideoThumbnail(cursor.getString(cursor.getColumnIndex("media1_path")),MediaStore.Images.Thumbnails.MINI_KIND);
					imageAnswer1.setImageBitmap(bitmap);
					playAnswerIntent1.putExtra("answerType", 3);
				}
				if(answer2.getString("opinionMimeType").contains("image")){
					textAnswer1.setVisibility(View.GONE);
					textAnswer2.setVisibility(View.GONE);
					answerPlay2.setVisibility(View.GONE);
					System.out.println(cursor.getString(cursor.getColumnIndex("media2_path")));
					bitmap = BitmapFactory.decodeFile(cursor.getString(cursor.getColumnIndex("media2_path")));
					imageAnswer2.setImageBitmap(bitmap);
					playAnswerIntent2.putExtra("answerType", 2);
				}else{
					textAnswer1.setVisibility(View.GONE);
					textAnswer2.setVisibility(View.GONE);

					System.out.println(cursor.getString(cursor.getColumnIndex("media2_path")));
					bitmap = ThumbnailUtils.createVideoThumbnail(cursor.getString(cursor.getColumnIndex("media2_path")),MediaStore.Images.Thumbnails.MINI_KIND);
					imageAnswer2.setImageBitmap(bitmap);
					playAnswerIntent2.putExtra("answerType", 3);
				}
				// Paths are read now, while the cursor sits on the row, and stored in the intents
				// used by the click handlers.
				playAnswerIntent1.putExtra("path", cursor.getString(cursor.getColumnIndex("media1_path")));
				playAnswerIntent2.putExtra("path", cursor.getString(cursor.getColumnIndex("media2_path")));
				answerLayout1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivity(playAnswerIntent1);
					}
				});
				answerLayout2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivity(playAnswerIntent2);
					}
				});
			}
			if(json.getString("conversationType").equals("2")){
				answerLayout1.setVisibility(View.GONE);
				answerLayout2.setVisibility(View.GONE);
				etInputText.setEnabled(true);
				sendButton.setEnabled(true);
				startChat();
			}
			// Single-option layout matching the inline type 3 case, but drawn from the cached
			// file.
			if(json.getString("conversationType").equals("3")){

				answerLayout2.setVisibility(View.GONE);
				LinearLayout.LayoutParams params=(android.widget.LinearLayout.LayoutParams) answerLayout1.getLayoutParams();
				params.height=(int) (width-40);
				params.width=params.height/2;
				params.weight=0;
				answerLayout1.setLayoutParams(params);
				JSONArray answerArray1=json.getJSONArray("opinionOptions");
				JSONObject answer1=((JSONObject)answerArray1.get(0));
				selectionImage1.setVisibility(View.GONE);
				selectionImage2.setVisibility(View.GONE);
				answerPlay1.setVisibility(View.GONE);
				Intent playAnswerIntent=new Intent(getActivity(), MediaDisplayActivity.class);
				if(answer1.getString("opinionMimeType").contains("image")){
					textAnswer1.setVisibility(View.GONE);
					textAnswer2.setVisibility(View.GONE);
					answerPlay2.setVisibility(View.GONE);
					System.out.println(cursor.getString(cursor.getColumnIndex("media1_path")));
					Bitmap bitmap = BitmapFactory.decodeFile(cursor.getString(cursor.getColumnIndex("media1_path")));
					imageAnswer1.setImageBitmap(bitmap);
					playAnswerIntent.putExtra("answerType", 2);
				}else{
					textAnswer1.setVisibility(View.GONE);
					textAnswer2.setVisibility(View.GONE);

					System.out.println(cursor.getString(cursor.getColumnIndex("media1_path")));
					Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(cursor.getString(cursor.getColumnIndex("media1_path")),MediaStore.Images.Thumbnails.MINI_KIND);
					imageAnswer1.setImageBitmap(bitmap);
					// The play overlay is shown only when the single option is a video.
					answerPlay1.setVisibility(View.VISIBLE);
					playAnswerIntent.putExtra("answerType", 3);
				}
				answerLayout1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Here the path is read from the cursor at tap time, so the cursor must
						// still be open and on the row when the user taps.
						playAnswerIntent.putExtra("path", cursor.getString(cursor.getColumnIndex("media1_path")));
						startActivity(playAnswerIntent);
					}
				});
				etInputText.setEnabled(true);
				sendButton.setEnabled(true);
				startChat();
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Can run more than once: from the header path, from SelectionCallback and from onStart.
	 */
	public void startChat() {
		super.onStart();
		LogUtils.d(TAG, "onStart");
	    isActive = true;
	    JSONObject json = new JSONObject();
		try {
			json.put("profileId", loginDetail.getUserId());
			json.put("isActive", isActive);
			// Announces this user as active; the same request with false is sent from onStop.
			String[]  params = new String[]{"message", "https://api.example:3017/status", json.toString()};
			LogUtils.d(TAG, params[1]);
			LogUtils.d(TAG, params[2]);
			// Runs on the thread pool so the post does not queue behind other tasks on AsyncTask's
			// default serial executor.
			mStatusTask = new AsyncJSONPostTask(this.getActivity(), false, new MessageStatusCallback()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		mChatListView = (ListView) mRootView.findViewById(R.id.message_chat_listView);
		// Replaces the placeholder adapter; rows come from the last mMessageLimit children of the
		// conversation node, and taps on a sender go to ProfileCallBack.
		mChatListAdapter = new ChatListAdapter(mRef.limit(mMessageLimit), getActivity(), R.layout.message_each_list_right_item, loginDetail.getUserId(), new ProfileCallBack());
		mChatListView.setAdapter(mChatListAdapter);
		// The check stops repeated startChat calls from stacking footers; the footer is added as
		// not selectable.
		if (mChatListView.getFooterViewsCount() == 0)
			mChatListView.addFooterView(new View(this.getActivity()), null, false);
		
		mChatListAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				super.onChanged();
			}
		});
		
		// The callbacks do nothing; the listener is kept only so onStop can remove it from the
		// same reference.
		mValueListener = mRef.addValueEventListener(new ValueEventListener() {

			@Override
			public void onDataChange(DataSnapshot snapshot) {

			}

			@Override
			public void onCancelled(FirebaseError error) 
			{

			}
		});

		// Finally, a little indication of connection status
		mConnectedListener = mRef.getRoot().child(".info/connected").addValueEventListener(new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot dataSnapshot) {
				// The connected flag arrives as a Boolean and is unboxed directly.
				boolean connected = (Boolean) dataSnapshot.getValue();
				 LogUtils.d(TAG, "Connected to firebase : " + connected);
			}

			@Override
			public void onCancelled(FirebaseError error) {
				// No-op
			}
		});	
		// From here on onStop releases the listeners and adapter created above.
		isChatStarted =true;
	}
	@Override
	public void onStop() {
		super.onStop();
		
		// Until startChat has run nothing is cancelled, including a pending conversation load.
		if(!isChatStarted)
			return;
		
		if(mStatusTask != null) {
			LogUtils.d(TAG, "mStatusTask cancelled ");
			mStatusTask.cancel(true);
		}
		
		if(mMessageCreateTask != null) {
			LogUtils.d(TAG, "mMessageCreateTask cancelled ");
			mMessageCreateTask.cancel(true);
		}
		if (mConversationTask != null) {
			LogUtils.d(TAG, "mMessageCreateTask cancelled ");
			mConversationTask.cancel(true);
		}
		// Listeners are removed from the same references they were added to; the root child path
		// must match the one used in startChat.
		mRef.getRoot().child(".info/connected").removeEventListener(mConnectedListener);
		mRef.removeEventListener(mValueListener);
		// Releases the adapter's own hold on the Firebase data.
		mChatListAdapter.cleanup();
		JSONObject json = new JSONObject();
		isActive = false;
		try {
			json.put("profileId", loginDetail.getUserId());
			json.put("isActive", isActive);
			String[]  params = new String[]{"message", "https://api.example:3017/status", json.toString()};
			LogUtils.d(TAG, params[1]);
			LogUtils.d(TAG, params[2]);
			// Posts the inactive status; this task is not stored, so nothing cancels it.
			new AsyncJSONPostTask(this.getActivity(), false, new MessageStatusCallback()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
	}

	/**
	 * Sends the typed text as one message.
	 */
	private void sendMessage() {
		EditText inputText = (EditText) mRootView.findViewById(R.id.messageInput);
		String input = inputText.getText().toString();
		// The box is cleared even when empty; empty input sends nothing.
		inputText.setText("");
		if (!input.equals("")) {
			// Build the message payload
			JSONObject json = new JSONObject();
			try {
				json.put("circleId", circleId);
				json.put("message", input);
				json.put("profileId", loginDetail.getUserId());
				json.put("profileName", loginDetail.getFirstName() + " " + loginDetail.getLastName());
				json.put("conversationId", conversationId);
				json.put("isPrivate", true);
				Date dt = new Date();
				// Timestamp pattern yyyyMMdd-HHmmss, formatted in UTC regardless of the device
				// zone.
				SimpleDateFormat ft = new SimpleDateFormat("yyyyMMdd-HHmmss");
				ft.setTimeZone(TimeZone.getTimeZone("UTC"));
				String utcTime = ft.format(dt);
				LogUtils.d(TAG, utcTime);
				json.put("timeStamp", utcTime);
				// Posted to the message endpoint; the reply only reaches MessageCreateCallback,
				// which logs it.
				String[]  params = new String[]{"message", "https://api.example:3016/message", json.toString()};
				LogUtils.d(TAG, params[1]);
				LogUtils.d(TAG, params[2]);
				mMessageCreateTask = new AsyncSimpleJSONPostTask(this.getActivity(), true, new MessageCreateCallback()).execute(params);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Handles the reply to sendSelection: marks the user as responded, enables input, shows each
	 * option's share and starts the chat.
	 */
	class SelectionCallback implements TaskCallback{
		@Override
		public void process(JSONObject json) {
			// Once true, onStart restarts the chat on later visits.
			isResponded = true;
			etInputText.setEnabled(true);
			sendButton.setEnabled(true);
			LogUtils.d(TAG, json.toString());
			ImageView peopleImage1,peopleImage2;
			TextView answer1Percentage ,answer2Percentage;
			peopleImage1= (ImageView) mHeaderView.findViewById(R.id.people_image1);
			peopleImage2 = (ImageView) mHeaderView.findViewById(R.id.people_image2);
			answer1Percentage = (TextView) mHeaderView.findViewById(R.id.percentage_text1);
			answer2Percentage = (TextView) mHeaderView.findViewById(R.id.percentage_text2);
			try {
				double firstPercent=Double.parseDouble(json.getString("responseOne"));
				double secondPercent=Double.parseDouble(json.getString("responseTwo"));
				// Rounds each value to two decimals, e.g. 33.3333 becomes round(3333.33) = 3333,
				// shown as "33.33%".
				firstPercent=Math.round((firstPercent*100));
				secondPercent=Math.round((secondPercent*100));
				peopleImage1.setVisibility(View.VISIBLE);
				peopleImage2.setVisibility(View.VISIBLE);
				answer1Percentage.setText((firstPercent/100)+"%");
				answer2Percentage.setText((secondPercent/100)+"%");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			
			// Starts the chat even if the percentages failed to parse.
			startChat();
		}
		
	}
	/**
	 * Opens ProfileDetailActivity for the profile id the chat adapter reports.
	 */
	class ProfileCallBack implements DisplayProfileCallBack {

		@Override
		public void process(String profileId) {
			Intent intent = new Intent(getActivity(), ProfileDetailActivity.class);
			intent.putExtra("profileId", profileId);
			startActivity(intent);
		}
	}
	/**
	 * Logs the message-post reply; a null reply is tolerated.
	 */
	private class MessageCreateCallback implements TaskCallback {

		@Override
		public void process(JSONObject json) {

			LogUtils.d("Json", "" + json);

			 if (json != null ) {
				LogUtils.d(TAG, json.toString());
			} 
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Returning to a conversation already answered reattaches the chat that onStop released.
		if(isResponded)
		{
		startChat();
		}
	}
	
	/**
	 * Logs the reply to either status post; a null reply is tolerated.
	 */
	private class MessageStatusCallback implements TaskCallback {

		@Override
		public void process(JSONObject json) {

			LogUtils.d("Json", "" + json);

			 if (json != null ) {
				LogUtils.d(TAG, json.toString());
			} 
		}
	}
	
	
}
