/*
 * Walks the Settings menu on a simulated phone for a signed-in user. Each of the three information
 * pages must open a web view on its server URL, and Back must return to Settings. Profile must
 * then push a back-stack entry holding the profile fragment, and Back must pop it and show the
 * tabbed Settings screen again.
 */
package com.alvalix.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;

import com.alvalix.Users;
import com.alvalix.main.WebviewActivity;
import com.alvalix.phone.Phone;
import com.alvalix.phone.PhoneDevice;
import com.alvalix.phone.PhoneRunner;
import com.alvalix.util.ServerConstants;

@RunWith(PhoneRunner.class)
public class SettingsMainFragmentTest {

	@Test
	public void menuOpensTheProfileAndThePages() throws Exception {
		Phone phone = new Phone(new PhoneDevice(new File("target/phone-media-j8")));
		// Creates the user on the stub server and signs the app in as that user, so launch goes
		// straight to the tabs and not to sign-up.
		String[] user = Users.create(phone.device, "+12125550401", "Ann", "Lee", "Finance", "Sales", 40.75, -73.99);
		Users.signIn(RuntimeEnvironment.getApplication(), user, "Ann", "Lee");
		phone.launch();
		phone.tap("Settings");
		// Each pair holds a menu label and the URL its web view must load; the screen dump is
		// expected to show the label immediately followed by that URL.
		String[][] pages = { { "Terms and Conditions", ServerConstants.TAC_URL },
				{ "Privacy Policy", ServerConstants.POLICY_URL }, { "About", ServerConstants.ABOUT_URL } };
		for (String[] page : pages) {
			phone.tap(page[0]);
			assertTrue(phone.top() instanceof WebviewActivity);
			assertTrue(phone.screen(), phone.screen().contains("text: " + page[0] + "\n[webview] web page: " + page[1]));
			phone.back();
			// After Back the web view is gone and the Settings activity must be in front again
			// before the next page is tapped.
			assertTrue(phone.foreground() instanceof SettingsActivity);
		}
		phone.tap("Profile");
		phone.waitScreen(10);
		Activity settings = phone.foreground();
		assertTrue(settings.getFragmentManager().findFragmentByTag("PROFILE") instanceof SettingsProfileFragment);
		// Opening Profile adds exactly one back-stack entry, and Back at 134 must pop it to zero.
		assertEquals(1, settings.getFragmentManager().getBackStackEntryCount());
		assertTrue(phone.screen().contains("[edit_profile_firstname] field: Ann"));
		phone.tap("Back");
		assertEquals(0, settings.getFragmentManager().getBackStackEntryCount());
		// The About button followed by the tab widget in the screen dump shows that the main
		// Settings list is visible again.
		assertTrue(phone.screen(), phone.screen().contains("[settings_about] button: About\n[tabs] TabWidget"));
	}
}
