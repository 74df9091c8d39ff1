/*
 * Signs a user in with a placed location and launches into the three-tab screen, where each tab
 * shows its own activity. It then opens the profile screen from Settings and checks that the tab
 * widget is hidden while that child screen is up. Done returns to the Live Now conversation screen
 * with the tabs visible again.
 */
package com.alvalix.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import android.view.View;

import com.alvalix.Users;
import com.alvalix.conversation.ConversationActivity;
import com.alvalix.opinions.OpinionActivity;
import com.alvalix.phone.Phone;
import com.alvalix.phone.PhoneDevice;
import com.alvalix.phone.PhoneRunner;
import com.alvalix.settings.SettingsActivity;

@RunWith(PhoneRunner.class)
public class MainTabActivityTest {

	@Test
	public void tabsShowTheirScreensAndChildrenHideAndSwitchThem() throws Exception {
		Phone phone = new Phone(new PhoneDevice(new File("target/phone-media")));
		String[] user = Users.create(phone.device, "+12125550194", "Cy", "Doe", "Finance", "Sales", 40.75, -73.99);
		Users.signIn(RuntimeEnvironment.getApplication(), user, "Cy", "Doe");
		// Gives the device a postal code, coordinates, city and country before launch.
		phone.device.place("10001", 40.75, -73.99, "New York", "US");
		phone.launch();
		// The "*" marks the selected tab, so the app opens on Live Now.
		assertTrue(phone.screen().contains("tabs: [*Live Now] [Opinion] [Settings]"));
		assertTrue(phone.foreground() instanceof ConversationActivity);
		phone.tap("Opinion");
		assertTrue(phone.foreground() instanceof OpinionActivity);
		phone.tap("Settings");
		assertTrue(phone.foreground() instanceof SettingsActivity);
		// The widget is captured while the tabs screen is on top, so its visibility can still be
		// read after Profile covers it.
		View tabs = ((MainTabActivity) phone.top()).getTabWidget();
		phone.tap("Profile");
		phone.waitFor(() -> phone.screen().contains("field: Cy"), 10);
		assertEquals(View.INVISIBLE, tabs.getVisibility());
		phone.tap("Done");
		// Done must lead back to the conversation screen, and the tabs must be visible again.
		assertTrue(phone.waitFor(() -> phone.foreground() instanceof ConversationActivity, 10));
		assertEquals(View.VISIBLE, tabs.getVisibility());
	}
}
