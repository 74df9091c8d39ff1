/*
 * Tests the profile editing screen reached from Settings. A helper signs a new user in, either
 * with the real token or with a token the server refuses, and opens the fragment. The tests then
 * edit fields, spinners, the interest dialog and the photo. They check what the stub server and
 * the local profile table store, the single dialog that lists every validation error, and that a
 * refused save changes neither the screen nor the stored row.
 */
package com.alvalix.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.widget.TextView;

import com.alvalix.Users;
import com.alvalix.conversation.ConversationActivity;
import com.alvalix.phone.Phone;
import com.alvalix.phone.PhoneDevice;
import com.alvalix.phone.PhoneRunner;
import com.alvalix.util.ConnectionHelper;
import com.alvalix.util.DatabaseHelper;

@RunWith(PhoneRunner.class)
public class SettingsProfileFragmentTest {

	Phone phone;
	String[] user;

	/** A signed-up Ann Lee (Finance, Sales, interest Finance, zip 10001) on the profile screen. */
	SettingsProfileFragment open(String number, String token) throws Exception {
		// Each call builds a new phone with its own media folder; tests that place files in that
		// folder before picking from the gallery depend on this path.
		phone = new Phone(new PhoneDevice(new File("target/phone-media-j8")));
		user = Users.create(phone.device, number, "Ann", "Lee", "Finance", "Sales", 40.75, -73.99);
		// With a token, the user id is kept and the token is replaced, so the app is signed in as
		// a real user whose requests the server rejects.
		Users.signIn(RuntimeEnvironment.getApplication(), token == null ? user : new String[] { user[0], token }, "Ann", "Lee");
		phone.launch();
		phone.tap("Settings");
		phone.tap("Profile");
		phone.waitScreen(10);
		// The fragment is found by its tag in the foreground activity; tests read its bitmap and
		// spinners directly.
		return (SettingsProfileFragment) phone.foreground().getFragmentManager().findFragmentByTag("PROFILE");
	}

	/**
	 * Runs ffmpeg to render one frame of a solid colour as a square image of the given side
	 * length, and waits for it to finish so the file exists when the method returns.
	 */
	static File jpeg(String path, String colour, int side) throws Exception {
		new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "color=c=" + colour + ":s=" + side + "x" + side,
				"-frames:v", "1", path).inheritIO().start().waitFor();
		return new File(path);
	}

	/**
	 * Reads column 0 of the first row of the local profile table; the column may be an SQL
	 * expression, as the concatenation at 234 shows. The test setup leaves a single profile row,
	 * which is what the assertions rely on.
	 */
	static String stored(String column) {
		Cursor c = new DatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase()
				.rawQuery("select " + column + " from profile", null);
		c.moveToFirst();
		return c.getString(0);
	}

	@Test
	public void editedProfileIsSavedAndShownNextTime() throws Exception {
		SettingsProfileFragment profile = open("+12125550402", null);
		// Placed in the phone's media folder so it appears in the gallery grid; the 64 px side
		// tells it apart from the 32 px camera shot.
		jpeg("target/phone-media-j8/j8-me.jpg", "red", 64);
		File shot = jpeg("target/j8-camera.jpg", "blue", 32);
		// Makes the device resolve zip 94105 to San Francisco, which the server copy and the local
		// row must then show as the city.
		phone.device.place("94105", 37.79, -122.39, "San Francisco", "US");
		phone.type("edit_profile_firstname", "Bob");
		phone.type("edit_profile_lastname", "Stone");
		phone.type("edit_profile_zipcode", "94105");
		phone.pick("edit_profile_industry", 2);
		phone.pick("edit_profile_function", 2);
		phone.tap("edit_profile_industry_interests");
		// A null id picks from the open dialog, the multi-choice interest list; these taps toggle
		// items until only Technology and Media are chosen, so no third interest is saved.
		phone.pick(null, 0);
		phone.pick(null, 1);
		phone.pick(null, 6);
		phone.tap("OK");
		phone.tap("edit_profile_image");
		phone.pick("gallery_grid", 0);
		// Picking from the gallery loads the 64 px red image; the camera result at 219 must then
		// replace it with the 32 px blue one.
		assertEquals(64, profile.profileBitmap.getWidth());
		phone.tap("edit_profile_image");
		phone.tap("Take a photo");
		assertTrue(phone.news().contains("intent to another app: android.media.action.IMAGE_CAPTURE"));
		// Answers the pending camera intent with the prepared file, as the camera app would.
		phone.result(shot.getPath());
		assertEquals(32, profile.profileBitmap.getWidth());
		phone.tap("Done");
		assertTrue(phone.waitFor(() -> phone.foreground() instanceof ConversationActivity, 20));
		assertTrue(phone.news().contains("toast: Profile updated"));

		JSONObject saved = ConnectionHelper.getRequest(ConnectionHelper.getCompleteUrl("v1/home/profile/" + user[0] + "/1"))
				.getJSONObject("userProfileInfo");
		assertEquals("Bob Stone 94105 San Francisco Healthcare Marketing Technology Media", saved.getString("first_name") + " "
				+ saved.getString("last_name") + " " + saved.getString("zip_code") + " " + saved.getString("city") + " "
				+ saved.getString("industry") + " " + saved.getString("department") + " " + saved.getString("industry1")
				+ " " + saved.getString("industry2"));
		assertFalse(saved.has("industry3"));
		// The server's photo must decode to the 32 px camera shot, which shows that the last image
		// chosen is the one uploaded.
		byte[] photo = Base64.decode(saved.getString("user_photo_data"), Base64.DEFAULT);
		assertEquals(32, BitmapFactory.decodeByteArray(photo, 0, photo.length).getWidth());
		// The local row is also updated, with one SQL concatenation reading four columns at once.
		assertEquals("Bob|94105|San Francisco|Media", stored("first_name||'|'||zip_code||'|'||city||'|'||industry2"));

		phone.tap("Settings");
		phone.tap("Profile");
		phone.waitScreen(10);
		String screen = phone.screen();
		// Reopening the profile must fill the fields from the saved values, not from the sign-up
		// data.
		assertTrue(screen, screen.contains("field: Bob\n[edit_profile_lastname] field: Stone\n[edit_profile_zipcode] field: 94105"));
		assertTrue(screen, screen.contains("spinner: Healthcare |"));
		assertTrue(screen, screen.contains("spinner: Marketing |"));
		// The interest spinner shows both chosen interests as one comma-joined label.
		assertTrue(screen, screen.contains("spinner: Technology,Media |"));
	}

	@Test
	public void invalidFieldsAreListedInOneDialog() throws Exception {
		SettingsProfileFragment profile = open("+12125550403", null);
		phone.type("edit_profile_firstname", "B");
		phone.tap("Done");
		// A single invalid field still produces the dialog, with one starred line that ends in a
		// newline.
		assertEquals("* First name must have at least 2 letters\n", ((TextView) phone.find("message")).getText().toString());
		phone.tap("OK");
		// Empties both names and unticks the preset interest, so every check can fail at once.
		phone.type("edit_profile_firstname", "");
		phone.type("edit_profile_lastname", "");
		phone.tap("edit_profile_industry_interests");
		phone.pick(null, 1);
		phone.tap("OK");
		// the hint entries, where populateSpinnerData leaves the lists
		profile.industrySpinner.setSelection(profile.industrySpinner.getCount());
		profile.functionSpinner.setSelection(profile.functionSpinner.getCount());
		phone.tap("Done");
		// All five errors appear in one message, in form order, and no trailing newline follows
		// the last line.
		assertEquals("* First name is required\n* Last name is required\n* Choose the industry you belong to\n"
				+ "* Choose your current function\n* Choose at least one industry interest",
				((TextView) phone.find("message")).getText().toString());
		// Nothing else, such as a toast or an intent, may have happened while validation failed.
		assertEquals("", phone.news());
	}

	@Test
	public void refusedSaveKeepsTheScreenAndTheRow() throws Exception {
		// The stale token makes the server refuse the update.
		open("+12125550404", "stale-token");
		phone.device.place("10001", 40.75, -73.99, "New York", "US");
		phone.type("edit_profile_firstname", "Bobby");
		phone.tap("Done");
		// The save runs in the background, so the test waits up to 20 for a toast before checking
		// it.
		assertTrue(phone.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 20));
		assertEquals("toast: failed to update profile\n", phone.news());
		assertTrue(phone.foreground().getFragmentManager().findFragmentByTag("PROFILE").isVisible());
		// The local row keeps the first name "Ann" because the refused save must not write
		// "Bobby".
		assertEquals("Ann", stored("first_name"));
	}
}
