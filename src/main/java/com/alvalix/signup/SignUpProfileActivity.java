/*
 * Collects a new user's profile and submits it. onCreate reads the user id and auth token from the
 * stored session, attaches the settings profile layout and requests the field lists.
 * FieldValuesCallBack fills the three spinners from the reply and sets mListsLoaded. onClickNext
 * checks the lists, then the fields, then the zip code, builds mProfileValues and posts them as
 * JSON. ProfileCallBack reads that same mProfileValues to rewrite the local profile row and the
 * session, so it stores what the latest tap on next built.
 */
package com.alvalix.signup;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.alvalix.main.BaseActivity;
import com.alvalix.main.MainTabActivity;
import com.alvalix.main.R;
import com.alvalix.main.SpinnerAdapter;
import com.alvalix.model.LoginDetail;
import com.alvalix.settings.ProfileContract.ProfileEntry;
import com.alvalix.task.AsyncJSONTask;
import com.alvalix.task.AsyncSimpleJSONPostTask;
import com.alvalix.task.TaskCallback;
import com.alvalix.util.ConnectionHelper;
import com.alvalix.util.DatabaseHelper;
import com.alvalix.util.JSONHelper;
import com.alvalix.util.ServerConstants;
import com.alvalix.util.SessionManager;
import com.alvalix.widget.CustomSpinner;
import com.alvalix.widget.MultiSelectionSpinner1;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Profile setup of a new user, on the settings profile layout. The lists come from the server;
 * next posts the profile and, on status "S", stores it and opens the home tabs.
 */
public class SignUpProfileActivity extends BaseActivity {

	private EditText etFirstName, etLastName, etZipcode;
	private CustomSpinner industrySpinner, functionSpinner;
	private MultiSelectionSpinner1 industryInterestsSpinner;
	private String mUserId, mAuthToken;
	/**
	 * False until a reply has been parsed without a JSONException; after a failed parse it stays
	 * false and next keeps refusing.
	 */
	private boolean mListsLoaded;
	/**
	 * Built in onClickNext and read in ProfileCallBack; each tap on next builds it anew.
	 */
	private ContentValues mProfileValues;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// attachToRoot is true, so the fields of the settings profile layout become children of
		// opContainer and the findViewById calls below find them.
		getLayoutInflater().inflate(R.layout.settings_profile_fragment, (ViewGroup) findViewById(R.id.opContainer), true);
		setActionbarTexts(getString(R.string.profile), null, getString(R.string.next));

		// Both ways here (code confirmation, a stored session) have saved the session first.
		LoginDetail loginDetail = new SessionManager(this).getSession();
		mUserId = loginDetail.getUserId();
		mAuthToken = loginDetail.getAuthToken();

		etFirstName = (EditText) findViewById(R.id.edit_profile_firstname);
		etLastName = (EditText) findViewById(R.id.edit_profile_lastname);
		etZipcode = (EditText) findViewById(R.id.edit_profile_zipcode);
		industrySpinner = (CustomSpinner) findViewById(R.id.edit_profile_industry);
		functionSpinner = (CustomSpinner) findViewById(R.id.edit_profile_function);
		industryInterestsSpinner = (MultiSelectionSpinner1) findViewById(R.id.edit_profile_industry_interests);

		String[] params = new String[2];
		params[0] = ServerConstants.PROFILE_COMMAND;
		params[1] = ConnectionHelper.getCompleteUrl(ServerConstants.GET_PROFILE_FIELD_VALUES);
		// The reply goes to FieldValuesCallBack; next is refused until it has been parsed.
		new AsyncJSONTask(this, true, new FieldValuesCallBack()).execute(params);
	}

	/**
	 * Empty: the back action does nothing on this screen.
	 */
	@Override
	public void onClickBack() {
	}

	@Override
	public void onClickNext() {
		// Without the lists nothing can be chosen, as in the settings screen.
		if (!mListsLoaded) {
			Toast.makeText(this, "Please try again", Toast.LENGTH_SHORT).show();
			return;
		}
		// The fields are checked before the zip lookup, so no geocoding is done for a form that
		// would be refused anyway.
		if (!areFieldsValid()) {
			return;
		}
		Address address = getAddressFromZip();
		if (address == null) {
			return;
		}

		// The first three comma-separated interests are kept, as in the settings screen.
		String[] interests = industryInterestsSpinner.getSelectedItemsAsString().split(",");
		String[] industries = new String[3];
		// With "Retail,Banking,Energy,Travel" the slots get Retail, Banking and Energy, and Travel
		// is dropped; with only "Retail", slots 1 and 2 stay null.
		for (int i = 0; i < interests.length && i < 3; i++) {
			industries[i] = interests[i];
		}

		mProfileValues = new ContentValues();
		mProfileValues.put(ProfileEntry.COLUMN_NAME_USER_ID, mUserId);
		mProfileValues.put(ProfileEntry.COLUMN_NAME_FIRST_NAME, etFirstName.getText().toString());
		mProfileValues.put(ProfileEntry.COLUMN_NAME_LAST_NAME, etLastName.getText().toString());
		mProfileValues.put(ProfileEntry.COLUMN_NAME_ZIP_CODE, etZipcode.getText().toString());
		// Coordinates, city and country code come from the geocoded zip, not from the user.
		mProfileValues.put(ProfileEntry.COLUMN_NAME_LOCATION_LAT, String.valueOf(address.getLatitude()));
		mProfileValues.put(ProfileEntry.COLUMN_NAME_LOCATION_LON, String.valueOf(address.getLongitude()));
		mProfileValues.put(ProfileEntry.COLUMN_NAME_CITY, address.getLocality());
		mProfileValues.put(ProfileEntry.COLUMN_NAME_COUNTRY_CODE, address.getCountryCode());
		mProfileValues.put(ProfileEntry.COLUMN_NAME_INDUSTRY, (String) industrySpinner.getSelectedItem());
		mProfileValues.put(ProfileEntry.COLUMN_NAME_DEPARTMENT, (String) functionSpinner.getSelectedItem());
		// Company size is not asked for here, so it is stored and posted as an empty string.
		mProfileValues.put(ProfileEntry.COLUMN_NAME_CURRENT_COMPANY_SIZE, "");
		mProfileValues.put(ProfileEntry.COLUMN_NAME_INDUSTRY1, industries[0]);
		mProfileValues.put(ProfileEntry.COLUMN_NAME_INDUSTRY2, industries[1]);
		mProfileValues.put(ProfileEntry.COLUMN_NAME_INDUSTRY3, industries[2]);

		// The profile table's column names are the keys of the profile post.
		JSONObject profileJson = JSONHelper.prepareNewJSONObject();
		for (String key : mProfileValues.keySet()) {
			JSONHelper.putProperty(profileJson, key, mProfileValues.getAsString(key));
		}
		// These three keys go only to the server; they are not in mProfileValues and so never
		// reach the local table.
		JSONHelper.putProperty(profileJson, "auth_token", mAuthToken);
		// May be null when no non-loopback IPv4 address is found.
		JSONHelper.putProperty(profileJson, "ip_address", getLocalIpAddress());
		JSONHelper.putProperty(profileJson, "user_photo_type", "JPG");

		String[] params = new String[3];
		params[0] = ServerConstants.NEXMO_COMMAND;
		params[1] = ConnectionHelper.getCompleteUrl(ServerConstants.SEND_PROFILE);
		params[2] = profileJson.toString();
		new AsyncSimpleJSONPostTask(this, true, new ProfileCallBack()).execute(params);
	}

	/**
	 * Same rules and messages as the settings screen; all failures in one dialog.
	 */
	private boolean areFieldsValid() {
		// Each failure adds one line: a one-letter first name and an empty last name give two
		// lines, first_name_invalid then last_name_invalid.
		String errorString = "";
		String firstName = etFirstName.getText().toString();
		if (firstName.length() == 0) {
			errorString = "* " + getString(R.string.first_name_empty) + "\n";
		} else if (firstName.length() < 2) {
			errorString = "* " + getString(R.string.first_name_invalid) + "\n";
		}
		if (etLastName.getText().length() < 1) {
			errorString += "* " + getString(R.string.last_name_invalid) + "\n";
		}
		// The compared text must equal the hint FieldValuesCallBack appends; that hint stays
		// selected until the user picks a value.
		if (industrySpinner.getSelectedItem().equals("INDUSTRY YOU BELONG")) {
			errorString += "* " + getString(R.string.industry_invalid) + "\n";
		}
		if (functionSpinner.getSelectedItem().equals("FUNCTION")) {
			errorString += "* " + getString(R.string.function_invalid) + "\n";
		}
		if (industryInterestsSpinner.getSelectedItem().equals("INDUSTRY INTERESTS")) {
			errorString += "* " + getString(R.string.industry_interest_invalid);
		}
		if (errorString.length() > 0) {
			new AlertDialog.Builder(this).setMessage(errorString).setPositiveButton(R.string.ok, null).show();
			return false;
		}
		return true;
	}

	/**
	 * The zip's first match, accepted only in the network's country.
	 */
	private Address getAddressFromZip() {
		try {
			// At most one match is asked for, so only the first result is checked.
			List<Address> addresses = new Geocoder(this).getFromLocationName(etZipcode.getText().toString(), 1);
			// getNetworkCountryIso gives a lowercase code such as "us" while the address has "US",
			// hence equalsIgnoreCase.
			String countryCode = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getNetworkCountryIso();
			if (addresses.size() > 0 && addresses.get(0).getCountryCode().equalsIgnoreCase(countryCode)) {
				return addresses.get(0);
			}
			// Reached with no match or with a match in another country; the null return stops
			// onClickNext without a further message.
			Toast.makeText(this, getString(R.string.zipcode_invalid), Toast.LENGTH_SHORT).show();
		} catch (IOException e) {
			// A failed lookup, such as one with no network, also returns null after its own toast.
			Toast.makeText(this, "Server error", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Walks every interface and address in enumeration order and returns the first IPv4 address
	 * that isn't loopback. IPv6 addresses are skipped. Null comes back when none is found or
	 * enumeration throws.
	 */
	private String getLocalIpAddress() {
		try {
			for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress inetAddress : Collections.list(intf.getInetAddresses())) {
					if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
						return inetAddress.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Fills the spinners; each list's last item is its hint, selected until a value is chosen.
	 */
	class FieldValuesCallBack implements TaskCallback {

		@Override
		public void process(JSONObject json) {
			try {
				// The reply holds a values array of fields, each with a name and its own values
				// array; a field with any other name is read but fills no spinner.
				JSONArray fields = json.getJSONArray("values");
				for (int i = 0; i < fields.length(); i++) {
					JSONObject field = fields.getJSONObject(i);
					JSONArray values = field.getJSONArray("values");
					String fieldName = field.getString("name");
					ArrayList<String> valuesList = new ArrayList<String>();
					for (int j = 0; j < values.length(); j++) {
						valuesList.add(values.getString(j));
					}
					SpinnerAdapter adapter = new SpinnerAdapter(SignUpProfileActivity.this);
					adapter.setDropDownViewResource(R.layout.opinin_spinner_layout1);
					adapter.addAll(valuesList);
					if (fieldName.equals("INDUSTRY YOU BELONG TO")) {
						// The hint goes last so SpinnerAdapter hides it: 5 industries plus the
						// hint make 6 items, getCount() is 5, and setSelection(5) shows the hint.
						adapter.add("INDUSTRY YOU BELONG");
						industrySpinner.setAdapter(adapter);
						industrySpinner.setSelection(adapter.getCount());
					} else if (fieldName.equals("CURRENT FUNCTION")) {
						adapter.add("FUNCTION");
						functionSpinner.setAdapter(adapter);
						functionSpinner.setSelection(adapter.getCount());
					} else if (fieldName.equals("INDUSTRY INTERESTS")) {
						// The multi-selection spinner takes the plain list with the hint appended,
						// without a SpinnerAdapter.
						valuesList.add("INDUSTRY INTERESTS");
						industryInterestsSpinner.setItems(valuesList);
					}
				}
				// Only reached when the whole loop has parsed; a JSONException midway can leave
				// earlier spinners filled while the flag stays false.
				mListsLoaded = true;
			} catch (JSONException e) {
				Toast.makeText(SignUpProfileActivity.this, getString(R.string.error_get_data), Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}
		}
	}

	/**
	 * On "S" the profile row is stored, the home tabs become the first page and open.
	 */
	class ProfileCallBack implements TaskCallback {

		@Override
		public void process(JSONObject json) {
			// A null reply or any status other than "S" keeps the user on this screen with a
			// toast, and next can be tapped again.
			if (json != null && "S".equals(json.optString("status_code"))) {
				SQLiteDatabase db = new DatabaseHelper(SignUpProfileActivity.this).getWritableDatabase();
				// The table holds one profile: an earlier user's row must not stay first.
				db.delete(ProfileEntry.TABLE_NAME, null, null);
				// Inserts the values built in the last onClickNext, so the row holds what was
				// posted.
				db.insert(ProfileEntry.TABLE_NAME, null, mProfileValues);
				// The image URL is read from the current session and kept as it was.
				SessionManager session = new SessionManager(SignUpProfileActivity.this);
				// The chat and new opinions take the user's names from the session.
				session.setSession(mUserId, mAuthToken, session.getSession().getImageURL(),
						mProfileValues.getAsString(ProfileEntry.COLUMN_NAME_FIRST_NAME),
						mProfileValues.getAsString(ProfileEntry.COLUMN_NAME_LAST_NAME));
				session.setFirstPage("conversation");
				startActivity(new Intent(SignUpProfileActivity.this, MainTabActivity.class));
				// Finishing removes this screen, so going back from the home tabs doesn't return
				// here.
				finish();
			} else {
				Toast.makeText(SignUpProfileActivity.this, getString(R.string.error_try_again), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
