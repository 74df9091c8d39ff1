/*
 * Runs the last step of phone sign-up: four one-character boxes collect a verification code, and
 * filling the fourth box sends it with device details to the v1/signup endpoint. Text listeners
 * move focus between the boxes and call neximoCheck, which checks Google Play Services and then
 * gets a cloud-messaging registration id, either from SessionManager or by registering in a
 * background task, before posting. NexmoCallBack reads the server's status_code, stores the
 * session through setSession and opens the profile or main tab screen. The new-number link and the
 * back key both count a wrong number and return to SignUpActivity.
 */
package com.alvalix.signup;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alvalix.main.MainTabActivity;
import com.alvalix.main.MyApplication;
import com.alvalix.main.R;
import com.alvalix.task.AsyncSimpleJSONPostTask;
import com.alvalix.task.TaskCallback;
import com.alvalix.util.ConnectionHelper;
import com.alvalix.util.JSONHelper;
import com.alvalix.util.LogUtils;
import com.alvalix.util.PhoneUtils;
import com.alvalix.util.SessionManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpConfirmActivity extends Activity implements View.OnClickListener {

	private TextView tvTroubleLink;
	private TextView tvEnterNewNumberText;

	private EditText etDigit1, etDigit2, etDigit3, etDigit4;
	/**
	 * Set in neximoCheck, and created again inside registerInBackground if it is still null there.
	 */
	GoogleCloudMessaging gcm;

	private String mRequestId, mPhoneNumber;
	/**
	 * Static, so the values are shared by every instance of this activity;
	 * DeviceRegistratinCallBack forwards them to the profile screen.
	 */
	private static String mAuthToken, mUserId;

	public final String TAG= "SignUpConfirmActivity";

	/**
	 * Maps a box position (0 to 3) to its view id, so GenericTextListener can move focus by
	 * position instead of holding view references.
	 */
	private int mEditTextIds[] = null;
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_up_confirm);

		Intent intent = getIntent();
		// The request id and phone number from the previous screen are echoed back unchanged in
		// the signup request body.
		mRequestId = intent.getStringExtra("nexmoRequestId");
		mPhoneNumber = intent.getStringExtra("phoneNumber");

		etDigit1 = (EditText) findViewById(R.id.code_1);
		etDigit2 = (EditText) findViewById(R.id.code_2);
		etDigit3 = (EditText) findViewById(R.id.code_3);
		etDigit4 = (EditText) findViewById(R.id.code_4);

		// The order here must match the indexes given to the listeners below, because
		// requestFocusonNextDigits uses those indexes to look up ids.
		mEditTextIds = new int[4];
		mEditTextIds[0] = etDigit1.getId();
		mEditTextIds[1] = etDigit2.getId();
		mEditTextIds[2] = etDigit3.getId();
		mEditTextIds[3] = etDigit4.getId();

		etDigit1.addTextChangedListener(new GenericTextListener(0));
		etDigit2.addTextChangedListener(new GenericTextListener(1));
		etDigit3.addTextChangedListener(new GenericTextListener(2));
		etDigit4.addTextChangedListener(new GenericTextListener(3));

		tvTroubleLink = (TextView) findViewById(R.id.trouble_link);
		tvTroubleLink.setOnClickListener(this);

		tvEnterNewNumberText = (TextView) findViewById(R.id.enter_new_no);
		tvEnterNewNumberText.setOnClickListener(this);

		// Focusing the first box and forcing the soft keyboard visible lets the user start typing
		// the code at once.
		etDigit1.requestFocus();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		// Get tracker.
		Tracker t = ((MyApplication) getApplication()).getTracker(MyApplication.TrackerName.APP_TRACKER);
		// Set screen name.
		t.setScreenName("Nexmo Code Screen");
		// Send an event hit.
		t.send(new HitBuilders.EventBuilder().setLabel(getLocalClassName()).build());

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.trouble_link:
			onClickTroubleLink();
			break;

		// Each wrong-number click adds one to the stored counter, for example 2 becomes 3, before
		// returning to the number entry screen. This activity is finished so it is not left on the
		// back stack.
		case R.id.enter_new_no:
			SessionManager sessionManager = new SessionManager(this);

			int wrongNumberCount = sessionManager.getWrongNumberCount();

			wrongNumberCount = wrongNumberCount + 1;
			sessionManager.setWrongNumberCount(wrongNumberCount);
			Intent intent = new Intent(this, SignUpActivity.class);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Searches for apps that accept a plain-text ACTION_SEND and keeps those whose package name
	 * contains "email", "mail" or "gm". If no app handles the share at all, nothing is shown and
	 * no toast appears.
	 */
	public void onClickTroubleLink() {
		List<Intent> targetShareIntents = new ArrayList<Intent>();
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		PackageManager pm = getPackageManager();
		List<ResolveInfo> resInfos = pm.queryIntentActivities(shareIntent, 0);
		if (!resInfos.isEmpty()) {
			for (ResolveInfo resInfo : resInfos) {
				String packageName = resInfo.activityInfo.packageName;
				if (packageName.contains("email") || packageName.contains("mail") || packageName.contains("gm")) {
					Intent intent = new Intent();
					intent.setComponent(new ComponentName(packageName, resInfo.activityInfo.name));
					intent.setAction(Intent.ACTION_SEND);
					intent.setType("text/email");
					intent.putExtra(Intent.EXTRA_EMAIL, new String[] { getResources().getString(R.string.feedback_email) });
					intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.signup_trouble_email_subject));
					intent.setPackage(packageName);
					targetShareIntents.add(intent);
				}
			}
			if (!targetShareIntents.isEmpty()) {
				// The chooser takes the first matching intent as its main target, and the rest go
				// in EXTRA_INITIAL_INTENTS, so with three mail apps one is the target and two are
				// extras.
				Intent chooserIntent = Intent.createChooser(targetShareIntents.remove(0), "Choose to send feedback");
				chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetShareIntents.toArray(new Parcelable[] {}));
				startActivity(chooserIntent);
			} else {
				Toast.makeText(this, getResources().getString(R.string.no_app), Toast.LENGTH_LONG).show();
			}
		}

	}

	/**
	 * One listener per box, with mIndex giving that box's position, so a single class handles
	 * moving focus forward and backward.
	 */
	public class GenericTextListener implements TextWatcher {

		int mIndex;

		public GenericTextListener(int index) {
			this.mIndex = index;
		}

		public void afterTextChanged(Editable s) {

		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// count == 1 means one character was typed. In box 1 (index 1) focus moves to index 2.
			// In the last box (index 3) the code is submitted instead.
			if (count == 1)
				if (this.mIndex != 3)
					requestFocusonNextDigits(this.mIndex + 1);
				else
					neximoCheck();

			// count == 0 happens on a deletion, which moves focus back one box; the first box has
			// nothing before it.
			if (count == 0)
				if (this.mIndex != 0)
					requestFocusonNextDigits(this.mIndex - 1);

		}
	}

	public void requestFocusonNextDigits(int i) {
		EditText tempEdit = (EditText) findViewById(mEditTextIds[i]);
		tempEdit.requestFocus();
	}

	public void neximoCheck() {
		// When Play Services is missing, checkPlayServices has already shown a dialog or finished
		// the activity, so only a log line is written here.
		if (checkPlayServices()) {
			gcm = GoogleCloudMessaging.getInstance(this);
			String regid = getRegistrationId(this);
			// An empty id means none is stored or the app version changed. Registration then runs
			// in the background, and its onPostExecute sends the same request.
			if (regid.isEmpty()) {
				registerInBackground();

			} else {
				String digit1 = etDigit1.getEditableText().toString();
				String digit2 = etDigit2.getEditableText().toString();
				String digit3 = etDigit3.getEditableText().toString();
				String digit4 = etDigit4.getEditableText().toString();

				// The code is the plain joining of the four boxes, for example "1","2","3","4"
				// gives "1234"; an empty box makes the code shorter.
				String code = digit1 + digit2 + digit3 + digit4;

				JSONObject requestJson = JSONHelper.prepareNewJSONObject();
				try {

					requestJson.put("phone", mPhoneNumber);
					requestJson.put("request_id", mRequestId);
					requestJson.put("code", code);
					requestJson.put("device_id", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
					requestJson.put("device_manufacturer", PhoneUtils.getDeviceManufacturer());
					requestJson.put("device_model", PhoneUtils.getDeviceModel());
					requestJson.put("device_os", PhoneUtils.getOSVersion());
					requestJson.put("device_type", "1");
					requestJson.put("device_token", regid);
				} catch (JSONException e) {

					e.printStackTrace();
				}

				// The task gets the string "nexmo", the full URL for v1/signup and the serialized
				// body, and it reports back through NexmoCallBack.
				String asyncParams[] = { "nexmo", ConnectionHelper.getCompleteUrl("v1/signup"), requestJson.toString() };
				AsyncSimpleJSONPostTask nexmoJSONPostTask = new AsyncSimpleJSONPostTask(this, true, new NexmoCallBack());
				nexmoJSONPostTask.execute(asyncParams);
			}
		} else {
			LogUtils.d(TAG, "No valid Google Play Services APK found.");
		}
	}

	class DeviceRegistratinCallBack implements TaskCallback {

		@Override
		public void process(JSONObject json) {
			try {
				// Opens the profile screen only on status "S"; any other status does nothing.
				if (json.getString("status_code").equals("S")) {

					Intent intent = new Intent(SignUpConfirmActivity.this, SignUpProfileActivity.class);

					intent.putExtra("phoneNumber", mPhoneNumber);
					intent.putExtra("userId", mUserId);
					intent.putExtra("authToken", mAuthToken);
					startActivity(intent);
					finish();

				}
			} catch (JSONException e) {

				e.printStackTrace();
			}

		}
	}

	class NexmoCallBack implements TaskCallback {

		@Override
		public void process(JSONObject json) {
			LogUtils.d(TAG, json.optString("status_code"));
			try {
				// "N" routes to the profile screen and "Y" to the main tabs, both after the
				// session is stored. "E" or any other value shows a retry toast. A missing
				// status_code throws JSONException and shows the server error toast.
				if (json.getString("status_code").equals("N")) {
					// Create Session With user_id,auth_token
					setSession(json);
					Intent intent = new Intent(SignUpConfirmActivity.this, SignUpProfileActivity.class);
					startActivity(intent);
					finish();
				} else if (json.getString("status_code").equals("Y")) {
					// Create Session With user_id,auth_token
					setSession(json);
					// change to Conversation List view
					Intent intent = new Intent(SignUpConfirmActivity.this, MainTabActivity.class);
					startActivity(intent);
					finish();
				} else if (json.getString("status_code").equals("E")) {
					Toast.makeText(SignUpConfirmActivity.this, getResources().getString(R.string.error_try_again), Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(SignUpConfirmActivity.this, getResources().getString(R.string.error_try_again), Toast.LENGTH_SHORT)
							.show();
				}
			} catch (JSONException e) {

				e.printStackTrace();
				Toast.makeText(SignUpConfirmActivity.this, getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
			}
		}
	}

	public void setSession(JSONObject json) {
		SessionManager sessionManager = new SessionManager(this);
		try {
			// user_id and auth_token go through getString, which throws if either is missing, so
			// then neither the session nor the first page is written. The other three fields are
			// read through JSONHelper.getStringValue.
			sessionManager.setSession(json.getString("user_id"), json.getString("auth_token"),
					JSONHelper.getStringValue(json, "imageUrl"), JSONHelper.getStringValue(json, "firstName"),
					JSONHelper.getStringValue(json, "lastName"));

			// The first page saved for later launches follows the same status split as
			// NexmoCallBack: "N" gives profile, anything else gives conversation.
			if (json.getString("status_code").equals("N")) {
				sessionManager.setFirstPage("profile");
			} else {
				sessionManager.setFirstPage("conversation");
			}
		} catch (JSONException e) {

			e.printStackTrace();
		}

	}

	public void registerInBackground() {
		new AsyncTask<Void, Void, Void>() {
			String regid;

			@Override
			protected Void doInBackground(Void... params) {
				if (gcm == null) {
					gcm = GoogleCloudMessaging.getInstance(SignUpConfirmActivity.this);
				}
				try {
					// The register call blocks on the network, which is why it runs in
					// doInBackground. On IOException, regid stays null, and JSONObject.put with a
					// null value removes the device_token key from the request.
					regid = gcm.register("YOUR_GCM_SENDER_ID");
				} catch (IOException e) {

					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// onPostExecute runs on the UI thread, so it can read the boxes here, after
				// registration has finished.
				String digit1 = etDigit1.getEditableText().toString();
				String digit2 = etDigit2.getEditableText().toString();
				String digit3 = etDigit3.getEditableText().toString();
				String digit4 = etDigit4.getEditableText().toString();

				String code = digit1 + digit2 + digit3 + digit4;

				JSONObject requestJson = JSONHelper.prepareNewJSONObject();
				try {

					requestJson.put("phone", mPhoneNumber);
					requestJson.put("request_id", mRequestId);
					requestJson.put("code", code);
					requestJson.put("device_id", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
					requestJson.put("device_manufacturer", PhoneUtils.getDeviceManufacturer());
					requestJson.put("device_model", PhoneUtils.getDeviceModel());
					requestJson.put("device_os", PhoneUtils.getOSVersion());
					requestJson.put("device_type", "1");
					requestJson.put("device_token", regid);
				} catch (JSONException e) {

					e.printStackTrace();
				}

				String asyncParams[] = { "nexmo", ConnectionHelper.getCompleteUrl("v1/signup"), requestJson.toString() };
				AsyncSimpleJSONPostTask nexmoJSONPostTask = new AsyncSimpleJSONPostTask(SignUpConfirmActivity.this, true,
						new NexmoCallBack());
				nexmoJSONPostTask.execute(asyncParams);

			}

		}.execute(null, null, null);
	}

	private boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		// Returns false for any result other than SUCCESS. A recoverable error shows the Play
		// Services dialog with request code 9000, and an unrecoverable one finishes the activity.
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				LogUtils.d(TAG, "This device is not supported.");
				finish();
			}
			return false;
		}
		return true;
	}

	private String getRegistrationId(Context context) {
		SessionManager sessionManager = new SessionManager(context);

		String registrationId = sessionManager.getGCMRegistrationId();
		if (registrationId.isEmpty()) {
			LogUtils.d(TAG, "GCM Registration not found.");
			return "";
		}
		// Check if app was updated; if so, the stored registration ID is discarded.

		int registeredVersion = sessionManager.getAppVersion();
		int currentVersion = getAppVersion(context);
		// A stored id is only returned while the saved app version equals the current versionCode;
		// for example, saved 3 against current 4 returns "".
		if (registeredVersion != currentVersion) {
			Log.i(TAG, "App version changed.");
			return "";
		}
		return registrationId;
	}

	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// The package being looked up is this app's own, and a lookup failure is rethrown
			// unchecked.
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	@Override
	public void onBackPressed() {

		// Back behaves exactly like the new-number link, so it also raises the wrong-number count.
		tvEnterNewNumberText.performClick();

	}

}
