/*
 * Tests the code entry screen of sign-up. A texted code must sign a new number up and open profile
 * setup, with a session and "profile" saved as the first page. A wrong code must show a toast and
 * keep the screen, and the correct code for an existing user must open the main tabs and store
 * that user's names.
 */
package com.alvalix.signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.alvalix.Users;
import com.alvalix.main.MainTabActivity;
import com.alvalix.model.LoginDetail;
import com.alvalix.phone.Phone;
import com.alvalix.phone.PhoneDevice;
import com.alvalix.phone.PhoneRunner;
import com.alvalix.util.SessionManager;

@RunWith(PhoneRunner.class)
public class SignUpConfirmActivityTest {

	Phone phone;
	SessionManager session;

	@Before
	public void setUp() {
		phone = new Phone(new PhoneDevice(new File("target/phone-media")));
		session = new SessionManager(RuntimeEnvironment.getApplication());
	}

	@Test
	public void theTextedCodeSignsANewUserUpAndOpensProfileSetup() throws Exception {
		// A number not yet seen by the verify service makes the server treat this as a new user.
		String number = SignUpActivityTest.freshNumber();
		SignUpActivityTest.toCodeScreen(phone, number);
		SignUpActivityTest.typeCode(phone, phone.device.sms(number));
		assertTrue(phone.waitFor(() -> phone.top() instanceof SignUpProfileActivity, 10));
		LoginDetail login = session.getSession();
		assertNotNull(login.getUserId());
		assertNotNull(login.getAuthToken());
		// The saved first page makes later launches open profile setup.
		assertEquals("profile", session.getFirstPage());
	}

	@Test
	public void wrongCodeIsToldAndAKnownUserOpensTheTabs() throws Exception {
		Users.create(phone.device, "+12125550192", "Bo", "Kim", "Retail", "Sales", 40.7, -74);
		SignUpActivityTest.toCodeScreen(phone, "+12125550193");
		String code = phone.device.sms("+12125550193");
		// Uses "0000" unless that is the texted code, so the typed code always differs from the
		// real one.
		SignUpActivityTest.typeCode(phone, code.equals("0000") ? "1111" : "0000");
		assertTrue(phone.waitFor(() -> "Wrong code, please try again".equals(ShadowToast.getTextOfLatestToast()), 10));
		assertTrue(phone.top() instanceof SignUpConfirmActivity);
		// Goes back to the number screen and switches to the user created at 454, who already has
		// a profile.
		phone.tap("Enter a new number");
		SignUpActivityTest.sendNumber(phone, "+12125550192");
		SignUpActivityTest.typeCode(phone, phone.device.sms("+12125550192"));
		assertTrue(phone.waitFor(() -> phone.top() instanceof MainTabActivity, 10));
		LoginDetail login = session.getSession();
		assertEquals("Bo", login.getFirstName());
		assertEquals("Kim", login.getLastName());
		// A known user skips profile setup, so the first page becomes "conversation".
		assertEquals("conversation", session.getFirstPage());
	}
}
