/*
 * Tests profile setup, the step that follows the code screen. A new user fills in the form, and
 * the profile must be posted to the server, written to the local profile table and followed by the
 * main tabs. A session that starts on this page with empty fields must be refused with the name
 * errors.
 */
package com.alvalix.signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import android.database.Cursor;

import com.alvalix.main.MainTabActivity;
import com.alvalix.phone.Phone;
import com.alvalix.phone.PhoneDevice;
import com.alvalix.phone.PhoneRunner;
import com.alvalix.util.ConnectionHelper;
import com.alvalix.util.DatabaseHelper;
import com.alvalix.util.SessionManager;

@RunWith(PhoneRunner.class)
public class SignUpProfileActivityTest {

	Phone phone;

	@Before
	public void setUp() {
		phone = new Phone(new PhoneDevice(new File("target/phone-media")));
	}

	@Test
	public void aNewUsersProfileIsPostedStoredAndOpensTheTabs() throws Exception {
		String number = SignUpActivityTest.freshNumber();
		SignUpActivityTest.toCodeScreen(phone, number);
		SignUpActivityTest.typeCode(phone, phone.device.sms(number));
		// The spinner lists load from the server; seeing "6=Management" in the screen dump shows
		// the lists are filled before picks are made.
		assertTrue(phone.waitFor(() -> phone.screen().contains("6=Management"), 10));
		// Makes the device resolve zip 10001 to New York and latitude 40.75, which both copies of
		// the profile must store.
		phone.device.place("10001", 40.75, -73.99, "New York", "US");
		phone.type("edit_profile_firstname", "Ann");
		phone.type("edit_profile_lastname", "Lee");
		phone.type("edit_profile_zipcode", "10001");
		phone.pick("edit_profile_industry", 0);
		phone.pick("edit_profile_function", 1);
		phone.tap("edit_profile_industry_interests");
		// These two picks in the interest dialog become industry1 and industry2, Technology and
		// Healthcare in the row below.
		phone.pick(null, 0);
		phone.pick(null, 2);
		phone.tap("OK");
		phone.tap("Next");
		assertTrue(phone.waitFor(() -> phone.top() instanceof MainTabActivity, 10));
		SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
		assertEquals("conversation", session.getFirstPage());
		assertEquals("Ann Lee", session.getSession().getFirstName() + " " + session.getSession().getLastName());
		String id = session.getSession().getUserId();
		// The local row is selected by the session's user id; moveToFirst is false when no row was
		// written.
		Cursor row = new DatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery(
				"select first_name, city, industry, department, industry1, industry2 from profile where user_id = ?",
				new String[] { id });
		assertTrue(row.moveToFirst());
		assertEquals("Ann New York Technology Sales Technology Healthcare", row.getString(0) + " " + row.getString(1)
				+ " " + row.getString(2) + " " + row.getString(3) + " " + row.getString(4) + " " + row.getString(5));
		row.close();
		// The server copy is read back through the profile endpoint and must hold the located
		// latitude.
		JSONObject stored = ConnectionHelper.getRequest(ConnectionHelper.getCompleteUrl("v1/home/profile/" + id + "/1"))
				.getJSONObject("userProfileInfo");
		assertEquals("Lee 10001 40.75", stored.getString("last_name") + " " + stored.getString("zip_code") + " "
				+ stored.getString("location_lat"));
	}

	@Test
	public void emptyFieldsAreRefused() {
		SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
		// Builds a session with only a user id and token and sets the first page to "profile", so
		// launch opens profile setup directly without going through sign-up.
		session.setSession("7", "token", null, null, null);
		session.setFirstPage("profile");
		phone.launch();
		assertTrue(phone.waitFor(() -> phone.screen().contains("6=Management"), 10));
		phone.tap("Next");
		// With nothing filled in, both name errors are shown and the screen stays put.
		assertTrue(phone.screen().contains("[message] text: * First name is required\n* Last name is required\n"));
		assertTrue(phone.top() instanceof SignUpProfileActivity);
	}
}
