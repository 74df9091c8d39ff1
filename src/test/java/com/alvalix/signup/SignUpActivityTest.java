/*
 * Tests the phone number screen of sign-up on a simulated phone. Static helpers shared with the
 * other sign-up tests choose an unused number from the stub server log, swipe past the four intro
 * pages, submit a number and type a four-digit code. The tests cover the SIM number and the dial
 * code taken from the network country, empty and rejected numbers, and the block that follows two
 * wrong-number attempts.
 */
package com.alvalix.signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.alvalix.phone.Phone;
import com.alvalix.phone.PhoneDevice;
import com.alvalix.phone.PhoneRunner;
import com.alvalix.util.SessionManager;

@RunWith(PhoneRunner.class)
public class SignUpActivityTest {

	Phone phone;

	@Before
	public void setUp() {
		phone = new Phone(new PhoneDevice(new File("target/phone-media")));
	}

	/** A number of the tests' range that the verify service has not texted yet: a new user. */
	static String freshNumber() throws IOException {
		// Starts at suffix 100 and moves up while the log already holds that number followed by a
		// space. For example, if +12125550100 and +12125550101 were logged, the method returns
		// +12125550102.
		String log = new String(Files.readAllBytes(Paths.get("stubs/server/tmp/server.log")));
		int i = 100;
		while (log.contains("+12125550" + i + " ")) {
			i++;
		}
		return "+12125550" + i;
	}

	/** From the intro to the code screen, the number typed. */
	static void toCodeScreen(Phone phone, String number) {
		phone.launch();
		for (int i = 0; i < 4; i++) {
			phone.swipe(true);
		}
		sendNumber(phone, number);
	}

	static void sendNumber(Phone phone, String number) {
		// Drops the leading "+1" because the prefix field already holds the dial code; the helper
		// assumes a two-character prefix.
		phone.type("phone_number", number.substring(2));
		phone.tap("signup_next_button");
		// The wait's result is not checked here, so callers assert the screen they expect.
		phone.waitFor(() -> phone.top() instanceof SignUpConfirmActivity, 10);
	}

	static void typeCode(Phone phone, String code) {
		for (int i = 0; i < 4; i++) {
			// Types one character into each of code_1 to code_4; the code must have at least four
			// characters.
			phone.type("code_" + (i + 1), code.substring(i, i + 1));
		}
	}

	@Test
	public void simNumberIsSentToTheVerifyServiceAndOpensTheCodeScreen() throws Exception {
		phone.device.sim("+12125550190");
		phone.launch();
		for (int i = 0; i < 4; i++) {
			phone.swipe(true);
		}
		// The SIM number is shown without its prefix, split into groups, and the prefix field is
		// locked.
		assertTrue(phone.screen().contains("[country_prefix] field: +1 (disabled)\n[phone_number] field: 212 555 0190\n"));
		phone.tap("signup_next_button");
		assertTrue(phone.waitFor(() -> phone.top() instanceof SignUpConfirmActivity, 10));
		assertEquals("+12125550190", phone.top().getIntent().getStringExtra("phoneNumber"));
		// The request id from the verify service is passed on to the code screen.
		assertNotNull(phone.top().getIntent().getStringExtra("nexmoRequestId"));
		assertNotNull(phone.device.sms("+12125550190"));
	}

	@Test
	public void dialCodeFollowsTheNetworkCountry() {
		phone.device.country("gb");
		phone.launch();
		for (int i = 0; i < 4; i++) {
			phone.swipe(true);
		}
		assertTrue(phone.screen().contains("[country_prefix] field: +44 (disabled)"));
		// After the switch to "sx", the prefix must show +1 and must not carry the disabled mark.
		phone.device.country("sx");
		phone.restart();
		for (int i = 0; i < 4; i++) {
			phone.swipe(true);
		}
		assertTrue(phone.screen().contains("[country_prefix] field: +1\n"));
	}

	@Test
	public void emptyAndRejectedNumbersStayWithAMessage() {
		phone.launch();
		for (int i = 0; i < 4; i++) {
			phone.swipe(true);
		}
		phone.tap("signup_next_button");
		assertEquals("toast: Please enter your phone number\n", phone.news());
		phone.type("phone_number", "123");
		phone.tap("signup_next_button");
		// A three-digit number is sent and the service's error text comes back as a toast, while
		// the number screen stays in front.
		assertTrue(phone.waitFor(() -> "Invalid value for param: number".equals(ShadowToast.getTextOfLatestToast()), 10));
		assertTrue(phone.top() instanceof SignUpActivity);
	}

	@Test
	public void twoNewNumbersBlockSignUpAndOfferTheContactMail() {
		toCodeScreen(phone, "+12125550191");
		phone.tap("Enter a new number");
		sendNumber(phone, "+12125550191");
		phone.back();
		// Entering a number twice from the code screen counts two wrong-number attempts.
		assertEquals(2, new SessionManager(RuntimeEnvironment.getApplication()).getWrongNumberCount());
		// Discards the news gathered so far, so the check below sees only what the third attempt
		// produced.
		phone.news();
		phone.type("phone_number", "2125550191");
		phone.tap("signup_next_button");
		assertTrue(phone.top() instanceof SignUpActivity);
		String news = phone.news();
		assertTrue(news, news.contains("toast: Too many attempts with a wrong number. Please contact us."));
		assertTrue(news, news.contains("chooser \"Choose to Contact us\" for android.intent.action.SEND type=text/email package=com.example.mail"));
	}
}
