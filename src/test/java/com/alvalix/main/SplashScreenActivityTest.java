/*
 * Checks where the splash screen leads. With no session it shows a five-page intro whose links
 * open the terms and privacy pages in a web view, and swiping past the intro opens sign-up once. A
 * stored session goes straight to the tabs or to profile setup, depending on the stored first
 * page, and the profile path carries the user id and token as extras.
 */
package com.alvalix.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

import com.alvalix.phone.Phone;
import com.alvalix.phone.PhoneDevice;
import com.alvalix.phone.PhoneRunner;
import com.alvalix.signup.SignUpActivity;
import com.alvalix.signup.SignUpProfileActivity;
import com.alvalix.util.SessionManager;

@RunWith(PhoneRunner.class)
public class SplashScreenActivityTest {

	Phone phone;

	@Before
	public void setUp() {
		// A new phone is made before each test so no activity stack carries over.
		phone = new Phone(new PhoneDevice(new File("target/phone-media")));
	}

	@Test
	public void withoutSessionShowsTheFivePageIntro() {
		phone.launch();
		assertTrue(phone.top() instanceof SplashScreenActivity);
		ViewPager pager = (ViewPager) phone.find("view_pager");
		assertEquals(5, pager.getAdapter().getCount());
		assertTrue(phone.screen().contains("Swipe on to get started. You accept our T&C and Privacy Policy."));
	}

	@Test
	public void storedSessionOnConversationOpensTheTabs() {
		SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
		// A stored session whose first page is "conversation" skips the intro.
		session.setSession("7", "token", null, "Ann", "Lee");
		session.setFirstPage("conversation");
		phone.launch();
		assertTrue(phone.top() instanceof MainTabActivity);
	}

	@Test
	public void linksOpenTheDocumentsAndTheLastPageOpensSignUpOnce() {
		phone.launch();
		phone.tap("T&C");
		assertTrue(phone.screen().contains("[webview_title] text: Terms and Conditions\n"
				+ "[webview] web page: http://www.app.example/wp-content/uploads/2015/05/TandC.txt"));
		phone.back();
		phone.tap("Privacy Policy");
		assertTrue(phone.screen().contains("[webview_title] text: Privacy Policy\n"
				+ "[webview] web page: http://www.app.example/wp-content/uploads/2015/05/Privacy-Policy.txt"));
		phone.back();
		// Four swipes move from page 0 to the fifth page, index 4, and that opens sign-up. Back
		// then returns to the splash screen.
		for (int i = 0; i < 4; i++) {
			phone.swipe(true);
		}
		assertTrue(phone.top() instanceof SignUpActivity);
		phone.back();
		assertTrue(phone.top() instanceof SplashScreenActivity);
	}

	@Test
	public void aQuickSwipeOnFromTheLastPageOpensSignUpOnce() {
		phone.launch();
		for (int i = 0; i < 3; i++) {
			phone.swipe(true);
		}
		ViewPager pager = (ViewPager) phone.find("view_pager");
		long t = SystemClock.uptimeMillis();
		// Each swipe's down time is 100 ms after the previous one, and its events span 90 ms. The
		// second drag therefore begins 10 ms after the first ends.
		for (int n = 0; n < 2; n++, t += 100) { // the second swipe starts before the first settles
			for (int i = 0; i <= 9; i++) {
				// Ten events per swipe, 10 ms apart: down at i = 0, up at i = 9, and moves
				// between. x starts at 90% of the pager's width and falls 4.5% a step, ending at
				// 49.5%.
				pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, i == 0 ? 0 : i == 9 ? 1 : 2, pager.getWidth() * (0.9f - i * 0.045f), 10, 0));
			}
		}
		// 40 steps of 25 ms give a second of looper time. computeScroll is called by hand each
		// step to push the pager's settling scroll forward.
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
			pager.computeScroll();
		}
		// The first call takes the one started activity and the second must find none, so sign-up
		// was started exactly once.
		assertTrue(shadowOf(phone.top()).getNextStartedActivity() != null && shadowOf(phone.top()).getNextStartedActivity() == null);
	}

	@Test
	public void storedSessionOnProfileOpensProfileSetup() {
		SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
		// With first page "profile", the session's id and token must reach the profile setup
		// screen as "userId" and "authToken" extras.
		session.setSession("7", "token", null, null, null);
		session.setFirstPage("profile");
		phone.launch();
		assertTrue(phone.top() instanceof SignUpProfileActivity);
		assertEquals("7", phone.top().getIntent().getStringExtra("userId"));
		assertEquals("token", phone.top().getIntent().getStringExtra("authToken"));
	}
}
