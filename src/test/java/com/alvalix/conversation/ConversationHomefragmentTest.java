/*
 * Runs the conversation home list end to end on a simulated phone. The helpers create users on the
 * phone's device, post a private two-choice opinion over HTTP, launch the app, and pull to refresh
 * until the posted topic appears. The tests check newest-first order and the local conversation
 * table across a restart, the video popup and the empty-list path into the opinion screen, paging
 * and expiry pruning fed straight into the fragment, and a restart during a refresh. The helpers
 * are public static so other test classes reuse them.
 */
package com.alvalix.conversation;

import static org.junit.Assert.*;

import java.io.File;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import com.alvalix.Users;
import com.alvalix.main.R;
import com.alvalix.main.VideoDialogActivity;
import com.alvalix.model.Conversation;
import com.alvalix.opinions.OpinionActivity;
import com.alvalix.phone.Phone;
import com.alvalix.phone.PhoneDevice;
import com.alvalix.phone.PhoneRunner;
import com.alvalix.util.ConnectionHelper;
import com.alvalix.util.DatabaseHelper;
import com.alvalix.util.SessionManager;

@RunWith(PhoneRunner.class)
public class ConversationHomefragmentTest {

	/**
	 * JUnit builds a new instance for each test method, so each test gets a fresh Phone over the
	 * same media folder.
	 */
	final Phone phone = new Phone(new PhoneDevice(new File("target/phone-media-j6")));
	final Application app = RuntimeEnvironment.getApplication();

	/** User "first Lee", number n of this test's range; signed in on the phone if asked. */
	public static String user(Phone phone, int n, String first, boolean signIn) throws Exception {
		// The phone number is a fixed prefix with n appended, so n picks one of this test's users:
		// n = 1 gives "+12125550201". Element 0 of the returned array is what callers use as the
		// user id.
		String[] u = Users.create(phone.device, "+1212555020" + n, first, "Lee", "Technology", "Sales", 40.7, -74);
		if (signIn) {
			Users.signIn(RuntimeEnvironment.getApplication(), u, first, "Lee");
		}
		// Callers pass the returned id on as an opinion owner or a participant profileId.
		return u[0];
	}

	/** Posts a private two-choice opinion as SendOpinionData does; answers its id. */
	public static String post(String owner, String title, String mime, String a1, String a2, String... participants)
			throws Exception {
		// Each participant is sent as a profileId with userType 1.
		JSONArray people = new JSONArray();
		for (String p : participants) {
			people.put(new JSONObject().put("profileId", p).put("userType", 1));
		}
		JSONObject body = new JSONObject().put("title", title).put("isPrivate", true).put("initiaterId", owner).put("type", 1)
				.put("participants", people).put("answers", new JSONArray().put(new JSONObject().put("mimeType", mime).put("value", a1))
						.put(new JSONObject().put("mimeType", mime).put("value", a2)));
		// The endpoint is chosen by mime type. Any "video..." type goes to port 3020 and the
		// videoconversation path, and everything else goes to 3012 and conversation. The caller
		// gets back the conversationId from the response.
		return ConnectionHelper.postHttpRequest("https://api.opinions.example:"
				+ (mime.startsWith("video") ? "3020/videoconversation" : "3012/conversation"), body).getString("conversationId");
	}

	static void loaded(Phone phone) {
		// Waits, with a limit of 10 in the Phone's units, until the progressBar1 view is gone,
		// which marks the end of a load.
		phone.waitFor(() -> phone.find("progressBar1") == null, 10);
	}

	/** Opens the app on the list and pulls it until the topic shows. */
	public static void showList(Phone phone, String topic) {
		phone.launch();
		// Allows at most 20 pulls. Each pull first waits for the previous load, so no refresh
		// starts on top of a running one, and the final loaded call lets the last refresh finish.
		for (int i = 0; i < 20 && phone.find(topic) == null; i++) {
			loaded(phone);
			phone.pull("conversation_refresh");
		}
		loaded(phone);
	}

	@Test
	public void listsConversationsNewestFirstAndCachesThem() throws Exception {
		// The random UUID makes the topic unique, so finding it on screen proves this run's post
		// arrived even when the server holds older data.
		String topic = "Coffee or tea " + UUID.randomUUID();
		// The owner is created without signing in and the participant is signed in, so the list
		// shown is the participant's view of the opinion.
		String id = post(user(phone, 1, "Olga", false), topic, "text/plain", "Coffee", "Tea", user(phone, 2, "Mia", true));
		showList(phone, topic);
		assertTrue(phone.screen().contains("[originator_name] text: Olga Lee\n    [conversation_text] text: " + topic));
		// The just-posted opinion must be at position 0, which is how newest-first is checked.
		assertEquals(id, ((Conversation) ((ListView) phone.find("conersation_list")).getItemAtPosition(0)).getId());
		// After the restart the list is rebuilt, and the later query shows that the opinion was
		// stored in the local conversation table.
		phone.restart();
		phone.tap(topic);
		phone.waitFor(() -> phone.find("Coffee") != null, 10);
		assertTrue(phone.screen().contains("[text_answer2] text: Tea"));
		assertTrue(new DatabaseHelper(app).getReadableDatabase()
				.rawQuery("select * from conversation where conversation_id = ?", new String[] { id }).moveToFirst());
	}

	@Test
	public void videoPopupThenEmptyListOffersCreate() throws Exception {
		user(phone, 9, "Nia", true);
		// Both session flags are set before launch so that the video popup appears at start. User
		// 9 has no conversations, so the list behind the popup is empty.
		new SessionManager(app).setConversationHomeRefresh(true);
		new SessionManager(app).setVideoConversation(true);
		phone.launch();
		assertTrue(phone.top() instanceof VideoDialogActivity);
		assertTrue(phone.screen().contains(app.getString(R.string.video_conversation_popup)));
		phone.tap("video_dialog_ok");
		loaded(phone);
		phone.tap("no_conversation_layout");
		assertTrue(phone.foreground() instanceof OpinionActivity);
	}

	@Test
	public void fullPageAdvancesPageCountAndExpiredRowsAreDropped() throws Exception {
		user(phone, 9, "Nia", true);
		phone.launch();
		loaded(phone);
		SQLiteDatabase db = new DatabaseHelper(app).getWritableDatabase();
		// Seeds a detail row for 9001. That id is page 0's first item, and it is the expired one,
		// so its removal shows that expiry also clears detail rows.
		db.execSQL("insert into conversation_detail (conversation_id) values (9001)");
		ConversationHomefragment home = (ConversationHomefragment) phone.foreground().getFragmentManager()
				.findFragmentByTag(app.getString(R.string.home));
		for (int page = 0; page < 2; page++) {
			JSONArray values = new JSONArray();
			// Page 0 has 15 rows (9001 to 9015) and page 1 has 14 rows (9101 to 9114). In each
			// page, row i = 1 carries a past expiry time and the rest a far-future one.
			for (int i = 1; i <= 15 - page; i++) {
				values.put(new JSONObject().put("conversationId", String.valueOf(9000 + page * 100 + i))
						.put("conversationExpiryTime", i == 1 ? "20200101-000000" : "29990101-000000"));
			}
			home.createConversationList(new JSONObject().put("values", values));
			// The count reads 1 after the full 15-row page and stays 1 after the 14-row page.
			assertEquals(1, new SessionManager(app).getConversationPageCount());
		}
		// A response without "values" must leave the list as it was.
		home.createConversationList(new JSONObject().put("code", "error"));
		// 27 = 15 + 14 minus the two expired rows, 9001 and 9101.
		assertEquals(27, home.converstions.size());
		assertFalse(db.rawQuery("select * from conversation where conversation_id = 9001", null).moveToFirst());
		assertFalse(db.rawQuery("select * from conversation_detail where conversation_id = 9001", null).moveToFirst());
	}

	@Test
	public void closingWhileTheListLoadsIsQuiet() throws Exception {
		String topic = "Tea " + UUID.randomUUID();
		post(user(phone, 1, "Olga", false), topic, "text/plain", "Green", "Black", user(phone, 2, "Mia", true));
		showList(phone, topic);
		// The pull starts a refresh and the restart closes the screen while it runs. The one-unit
		// sleep lets the load end, and the topic must still be shown.
		phone.pull("conversation_refresh");
		phone.restart();
		phone.sleep(1);
		assertTrue(phone.screen().contains(topic));
	}
}
