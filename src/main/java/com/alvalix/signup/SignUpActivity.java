/*
 * Runs the phone-number sign-up screen. On creation it picks the user's country by matching the
 * network country ISO code against a country list read from a raw CSV resource. It then fills in
 * the dial prefix, the flag and, when the SIM reports one, the line number. Pressing next checks
 * for a SIM and a stored wrong-number count, strips the typed number down to digits and passes it
 * to sendPhoneNumberToNexmo, which builds an E.164 number and starts an HTTPS verification
 * request. NexmoCallBack reads the E.164 number saved in a field and, on status "0", opens the
 * confirmation screen with the returned request id.
 */
package com.alvalix.signup;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alvalix.main.MyApplication;
import com.alvalix.main.R;
import com.alvalix.main.SplashScreenActivity;
import com.alvalix.model.Country;
import com.alvalix.task.AsyncJSONTaskForHttps;
import com.alvalix.task.TaskCallback;
import com.alvalix.util.CSVFile;
import com.alvalix.util.LogUtils;
import com.alvalix.util.SessionManager;
import com.alvalix.widget.MaskedEditText;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SignUpActivity extends Activity implements View.OnClickListener {

	public final String TAG = SignUpActivity.class.getName();
	private Button btnNextButton;
	private TextView tvBackToTutorial;
	private EditText etCountryCodeEditText;
	private MaskedEditText etPhoneNumber;
	private ImageView countryflagImage;
	/**
	 * Chosen in onCreate and never null after it; its ISO code is the fallback region when the
	 * typed number is parsed.
	 */
	private Country mCurrentCountry;
	/**
	 * E.164 form of the last number sent; it is written before the request starts so NexmoCallBack
	 * can forward it.
	 */
	private String mE164PhoneNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_up);

		btnNextButton = (Button) findViewById(R.id.signup_next_button);
		btnNextButton.setOnClickListener(this);

		tvBackToTutorial = (TextView) findViewById(R.id.back_to_tutorial);
		tvBackToTutorial.setOnClickListener(this);

		etCountryCodeEditText = (EditText) findViewById(R.id.country_prefix);
		etPhoneNumber = (MaskedEditText) findViewById(R.id.phone_number);
		countryflagImage = (ImageView) findViewById(R.id.country_flag);

		/* Read country codes from the raw resources */
		InputStream inputStream = getResources().openRawResource(
				R.raw.country_codes);
		// The parsed list supplies the name, ISO code and dial prefix of each country; the first
		// entry whose code matches wins, because the loop breaks there.
		CSVFile csvFile = new CSVFile(inputStream);
		ArrayList<Country> countryList = csvFile.readCountry();

		/* Get the Country code from the network */
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String countryCode = tm.getNetworkCountryIso();

		LogUtils.d(TAG, countryCode);

		for (Country country : countryList) {

			// The network ISO code is upper-cased to match the CSV codes; an empty code (no
			// network) matches none.
			if (country.getCountryCode().equals(
					countryCode.toUpperCase(Locale.ENGLISH))) {
				mCurrentCountry = country;
				break;
			}
		}
		if (mCurrentCountry == null) {
			// No listed network country: the United States is assumed, and the prefix field is
			// left open below for the user's own dial code.
			mCurrentCountry = new Country("United States", "US", "1");
		}

		// The prefix is shown with a leading plus, for example "+1" for the fallback country, and
		// sendPhoneNumberToNexmo prepends this text unchanged to the number.
		etCountryCodeEditText.setText("+" + mCurrentCountry.getPrifix());

		// Set country flag image
		String imageNameLowerCase = mCurrentCountry.getCountryName()
				.toLowerCase(Locale.ENGLISH);
		// remove white space
		String imageNameNoSpace = imageNameLowerCase.replace(" ", "");

		// Flag drawables are named after the country name in lower case, with spaces and dashes
		// removed and "2x" appended; for example "United States" becomes "unitedstates2x".
		String imageNameNoDash = imageNameNoSpace.replace("-", "");
		String finalimageName = imageNameNoDash + "2x";

		// getIdentifier returns 0 when no drawable has that name.
		int imageId = getResources().getIdentifier(
				getPackageName() + ":drawable/" + finalimageName, null, null);
		countryflagImage.setImageResource(imageId);

		/*
		 * Read phone number from sim card, If the phone number is not available
		 * ignore it
		 */
		TelephonyManager telephonyManager = (TelephonyManager) getApplicationContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		String phoneNumber = telephonyManager.getLine1Number();
		if (phoneNumber != null) {
			// Numbers longer than ten characters are taken to carry the international prefix,
			// with or without its plus, which is stripped. For example, "+15551234567" or
			// "15551234567" with prefix "1" becomes "5551234567".
			if (phoneNumber.length() > 10) {
				etPhoneNumber.setText(phoneNumber.replaceFirst("^\\+?"
						+ mCurrentCountry.getPrifix(), ""));
			} else {
				etPhoneNumber.setText(phoneNumber);
			}
		}

		/*
		 * Mask for the phone number input; both branches currently apply the
		 * same 10 digit mask
		 */
		if (mCurrentCountry.getCountryCode().equalsIgnoreCase("US")
				|| mCurrentCountry.getCountryCode().equalsIgnoreCase("CA")) {
			etPhoneNumber.setMask("999 999 9999");
		} else
			etPhoneNumber.setMask("999 999 9999");

		// The prefix field is locked when the network country was found, so the dial code comes
		// from it; sendPhoneNumberToNexmo reads it back from this field.
		etCountryCodeEditText.setEnabled(!mCurrentCountry.getCountryCode()
				.equalsIgnoreCase(countryCode));
		etPhoneNumber.setEnabled(true);

		// Sends an analytics event for this screen, labelled with the activity's local class name.
		Tracker t = ((MyApplication) getApplication())
				.getTracker(MyApplication.TrackerName.APP_TRACKER);
		t.setScreenName("Signup Screen");
		t.send(new HitBuilders.EventBuilder()
		.setLabel(getLocalClassName())
		.build());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.signup_next_button:
			TelephonyManager telephonyManager = (TelephonyManager) getApplicationContext()
					.getSystemService(Context.TELEPHONY_SERVICE);
			// Only an absent SIM blocks sign-up here; any other state, including unknown or
			// locked, lets the number through.
			int simState = telephonyManager.getSimState();
			if (simState != TelephonyManager.SIM_STATE_ABSENT) {

				String mobNo = etPhoneNumber.getText(true).toString();
				// Mask punctuation is stripped so that only digits remain, for example "(555)
				// 123-4567" becomes "5551234567".
				mobNo = mobNo.replace("(", "");
				mobNo = mobNo.replace(")", "");
				mobNo = mobNo.replace("-", "");
				mobNo = mobNo.replace(" ", "");

				if (mobNo != null && !mobNo.equals("")) {
					SessionManager manager = new SessionManager(this);
					int smsCount = manager.getWrongNumberCount();
					// A stored count of 0 or 1 still allows a request; from 2 on, the user is told
					// they are blocked and is offered the support e-mail chooser.
					if (smsCount < 2) {
						sendPhoneNumberToNexmo(mobNo);

						System.out.println(mobNo);
					} else {
						Toast.makeText(this,
								getResources().getString(R.string.blocked_error),
								Toast.LENGTH_LONG).show();
						ContactOnTrouble();
					}
				} else
					Toast.makeText(this,
							getResources().getString(R.string.phone_no_empty),
							Toast.LENGTH_LONG).show();

			} else {
				Toast.makeText(this,
						"Angle requires a valid SIM card to operate",
						Toast.LENGTH_LONG).show();
				return;
			}
			break;

		case R.id.back_to_tutorial:
			// Returns to the splash screen and closes this one, sliding the transition the
			// opposite way.
			Intent intent = new Intent(this, SplashScreenActivity.class);
			startActivity(intent);
			finish();
			overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
			break;

		default:
			break;
		}
	}

	public void sendPhoneNumberToNexmo(String number) {

		PhoneNumberUtil phoneNumberUtils = PhoneNumberUtil.getInstance();
		// The prefix field holds "+" and the dial code, so "+1" and "5551234567" join to
		// "+15551234567"; the country's ISO code only matters as the region if the user removed
		// the plus.
		String dialCode = etCountryCodeEditText.getEditableText().toString();
		Phonenumber.PhoneNumber phoneNumberObject = null;
		try {
			phoneNumberObject = phoneNumberUtils.parse(
					dialCode.concat(number), mCurrentCountry.getCountryCode());
		} catch (NumberParseException e) {
			e.printStackTrace();
			// A parse failure ends the method with a message, and nothing is sent.
			Toast.makeText(this, "Please enter a valid phone number",
					Toast.LENGTH_LONG).show();
			return;
		}

		try {
			// The field is set here, before the task starts, because the callback reads it when
			// the reply arrives.
			mE164PhoneNumber = phoneNumberUtils.format(phoneNumberObject,
					PhoneNumberUtil.PhoneNumberFormat.E164);
		LogUtils.d(TAG, mE164PhoneNumber);
		List<NameValuePair> paramList = new LinkedList<NameValuePair>();

		paramList.add(new BasicNameValuePair("api_key", "YOUR_NEXMO_API_KEY"));
		paramList.add(new BasicNameValuePair("api_secret", "YOUR_NEXMO_API_SECRET"));
		paramList.add(new BasicNameValuePair("number", mE164PhoneNumber));
		paramList.add(new BasicNameValuePair("brand", "Angle"));
		paramList.add(new BasicNameValuePair("sender_id", "VERIFY"));
		paramList.add(new BasicNameValuePair("require_type", "mobile"));

		// Form encoding turns the leading plus of the E.164 number into %2B, so it reaches the
		// server as a plus rather than a space.
		String paramString = URLEncodedUtils.format(paramList, "utf-8");

		String taskParam[] = {
				"nexmo",
				"https://api.nexmo.com/verify/json?" + paramString };

		AsyncJSONTaskForHttps nexmoJSONTask = new AsyncJSONTaskForHttps(
				SignUpActivity.this, true, new NexmoCallBack());

		nexmoJSONTask.execute(taskParam);
	}catch (NullPointerException e){
		e.printStackTrace();
		Toast.makeText(this,
				"Angle requires a valid SIM card to operate",
				Toast.LENGTH_SHORT).show();
	}
	}

	/*
	 * Nexmo Call back class for process Nexmo JSON response
	 */
	class NexmoCallBack implements TaskCallback {
		@Override
		public void process(JSONObject returnResult) {

			LogUtils.d(TAG, returnResult.toString());
			try {
				// Status is compared as the string "0"; any other status, or a missing field, leaves
				// the user on this screen with the server error message.
				if (returnResult.getString("status").equals("0")) { // Success

					// On success the request id and the saved E.164 number go to the confirmation
					// screen, and finish keeps back from returning here; the return skips the
					// error toast.
					String requestId = returnResult.getString("request_id");

					Intent intent = new Intent(SignUpActivity.this,
							SignUpConfirmActivity.class);
					intent.putExtra("nexmoRequestId", requestId);
					intent.putExtra("phoneNumber", mE164PhoneNumber);
					startActivity(intent);
					finish();
					return;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Reached on any non-zero status and whenever a field is missing or unreadable.
			Toast.makeText(SignUpActivity.this, getResources().getString(R.string.server_error),
					Toast.LENGTH_LONG).show();
		}

	}

	TextWatcher phoneNumberFormatWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * Opens a chooser with the installed e-mail apps to contact support.
	 */
	public void ContactOnTrouble() {
		List<Intent> targetedShareIntents = new ArrayList<Intent>();
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		// Collects every activity that accepts a plain-text ACTION_SEND, then keeps those whose
		// package name contains "email", "mail" or "gm".
		List<ResolveInfo> activityList = getPackageManager()
				.queryIntentActivities(shareIntent, 0);
		// With no ACTION_SEND handler at all, the method does nothing, not even the toast below.
		if (!activityList.isEmpty()) {
			for (final ResolveInfo app : activityList) {
				String packageName = app.activityInfo.packageName;
				if (packageName.contains("email")
						|| packageName.contains("mail")
						|| packageName.contains("gm")) {
					Intent targetedShareIntent = new Intent();
					// The component and package pin each intent to a single app, and each is
					// addressed to the feedback e-mail with the contact subject.
					targetedShareIntent.setComponent(new ComponentName(
							packageName, app.activityInfo.name));
					targetedShareIntent.setAction(Intent.ACTION_SEND);
					targetedShareIntent.setType("text/email");

					targetedShareIntent.putExtra(Intent.EXTRA_EMAIL,
							new String[] { getResources().getString(
									R.string.feedback_email) });
					String subject = getResources().getString(
							R.string.contact_us);
					targetedShareIntent
							.putExtra(Intent.EXTRA_SUBJECT, subject);

					targetedShareIntent.setPackage(packageName);

					targetedShareIntents.add(targetedShareIntent);

				}

			}
			if (!targetedShareIntents.isEmpty()) {

				// The first targeted intent becomes the chooser's main entry and the rest are
				// added as initial intents; with a single match the extra array is empty.
				Intent chooserIntent = Intent.createChooser(
						targetedShareIntents.remove(0), "Choose to Contact us");
				chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
						targetedShareIntents
								.toArray(new Parcelable[] {}));
				startActivity(chooserIntent);
			} else {
				// Shown when apps handle ACTION_SEND but none has a matching package name.
				Toast.makeText(this,
						getResources().getString(R.string.no_app), Toast.LENGTH_LONG).show();
			}

		}
	}

	@Override
	public void onBackPressed() {
		// Also finishes explicitly and plays the same slide animation as the back-to-tutorial
		// link.
		super.onBackPressed();
		finish();
		overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
	}
}
