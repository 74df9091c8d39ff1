/*
 * Drives the conversation detail screen under PhoneRunner. Each test creates users and a
 * conversation on the test servers, opens the conversation from the list and checks what the
 * screen shows. text, chats, at, chat and row read views and the chat list adapter by id or
 * position. vote, heard and hearing act on the servers and the Firebase connection from outside
 * the app. Topics carry random text so each one is unique in the list.
 */
package com.alvalix.conversation;

import static com.alvalix.conversation.ConversationHomefragmentTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.alvalix.main.MediaDisplayActivity;
import com.alvalix.main.SocialShareActivity;
import com.alvalix.phone.Phone;
import com.alvalix.phone.PhoneDevice;
import com.alvalix.phone.PhoneRunner;
import com.alvalix.util.ConnectionHelper;
import com.alvalix.util.DatabaseHelper;
import com.firebase.client.Firebase;

@RunWith(PhoneRunner.class)
public class ConversationDetailfragment1Test {

	/**
	 * The video test writes its generated clip into the same directory given to PhoneDevice.
	 */
	final Phone phone = new Phone(new PhoneDevice(new File("target/phone-media-j6")));

	/**
	 * An all-black 16x16 PNG, Base64-encoded, used as an image answer and as a profile photo.
	 */
	public static String png() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "png", out);
		return Base64.getEncoder().encodeToString(out.toByteArray());
	}

	/** Answers as the app's sendSelection does. */
	static void vote(String user, String id, int option) throws Exception {
		// The opinion id is the conversation id with the option number appended as text, so
		// conversation 42 with option 2 gives "422". The id must therefore parse as an integer.
		ConnectionHelper.simplePostRequest("https://backend.example:8080/angle/v1/home/profile/" + user + "/conversations/response",
				new JSONObject().put("conversationId", Integer.parseInt(id)).put("profileId", user)
						.put("opinions", new JSONArray().put(new JSONObject().put("opinionId", id + option))));
	}

	String text(String id) {
		return ((TextView) phone.find(id)).getText().toString();
	}

	ChatListAdapter chats() {
		return (ChatListAdapter) ((HeaderViewListAdapter) ((ListView) phone.find("message_chat_listView")).getAdapter())
				.getWrappedAdapter();
	}

	/**
	 * Negative positions count from the end: at(-1) is the last row and at(-2) the one before it.
	 */
	int at(int i) {
		return i < 0 ? chats().getCount() + i : i;
	}

	String chat(int i) {
		return ((Chat) chats().getItem(at(i))).getMessage();
	}

	/**
	 * Builds a fresh row view from the adapter with no parent, so the checks inspect the adapter's
	 * layout for that position.
	 */
	ViewGroup row(int i) {
		return (ViewGroup) chats().getView(at(i), null, null);
	}

	/**
	 * The wait ends once the view named by answer, found either by id or by its text, appears,
	 * within a limit of 10.
	 */
	void open(String topic, String answer) {
		showList(phone, topic);
		phone.tap(topic);
		phone.waitFor(() -> phone.find(answer) != null, 10);
	}

	@Test
	public void answersRefreshesSharesThenShowsFromCache() throws Exception {
		String topic = "Logo " + UUID.randomUUID().toString().substring(0, 8);
		String paul = user(phone, 3, "Paul", false), pia = user(phone, 4, "Pia", false);
		String id = post(user(phone, 1, "Olga", true), topic, "image/png", png(), png(), paul, pia);
		// One participant votes for option 2 before the screen opens, so the first load already
		// counts one vote.
		vote(paul, id, 2);
		open(topic, "image_answer1");
		assertTrue(phone.screen().contains("[image_answer2] image (shown)"));
		// The phone's user votes for option 1, giving one vote each, hence 50% and 50%.
		phone.tap("answer_slection1");
		phone.waitFor(() -> text("percentage_text1").equals("50%"), 10);
		assertEquals("50%", text("percentage_text2"));
		vote(pia, id, 1);
		// The other participant's vote for option 1 appears only after a pull to refresh. Two
		// votes to one rounds to 67% and 33%.
		phone.pull("conversation_detail_refresh");
		phone.waitFor(() -> text("percentage_text1").equals("67%"), 10);
		assertEquals("33%", text("percentage_text2"));
		// An image answer opens full screen, and back returns to the detail.
		phone.tap("answer_linear_layout1");
		assertTrue(phone.screen().contains("[media_image] image (shown)"));
		phone.back();
		phone.tap("con_share_image");
		assertTrue(phone.top() instanceof SocialShareActivity);
		phone.tap("mail_image");
		// The mail share puts the topic, in quotes, into the text that phone.news returns.
		assertTrue(phone.news().contains("\"" + topic + "\""));
		phone.tap("share_done");
		phone.tap("actionbar_previous_text");
		phone.tap(topic);
		// The reopened screen must still show the refreshed 67%.
		assertEquals("67%", text("percentage_text1"));
		assertTrue(phone.screen().contains("[image_answer1] image (shown)"));
		String log = new String(Files.readAllBytes(new File("stubs/server/tmp/server.log").toPath()));
		// split returns one more piece than there are matches, so 2 means exactly one request to
		// this path was logged across the open, the refresh and the reopen.
		assertEquals(2, log.split("/conversations/" + id + "/type/1 ").length);
	}

	@Test
	public void playsVideoAnswersAndChatsOwnRightOthersLeftInLocalTime() throws Exception {
		File mp4 = new File("target/phone-media-j6/clip.mp4");
		// ffmpeg's lavfi test source renders a one-second 32x32 clip, and waitFor blocks until
		// ffmpeg exits.
		new ProcessBuilder("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "testsrc=duration=1:size=32x32", mp4.getPath()).start().waitFor();
		String clip = Base64.getEncoder().encodeToString(Files.readAllBytes(mp4.toPath()));
		String topic = "Lunch " + UUID.randomUUID(), peer = user(phone, 3, "Paul", false), me = user(phone, 2, "Mia", true);
		String id = post(user(phone, 1, "Olga", false), topic, "video/mp4", clip, clip, me, peer);
		TimeZone zone = TimeZone.getDefault();
		// The default zone is moved off UTC so the shown time differs from the UTC stamps sent.
		// The finally block restores it.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
		try {
			// Truncated to whole seconds, the precision of the yyyyMMdd-HHmmss stamp.
			Date sent = new Date(System.currentTimeMillis() / 1000 * 1000);
			SimpleDateFormat utc = new SimpleDateFormat("yyyyMMdd-HHmmss");
			utc.setTimeZone(TimeZone.getTimeZone("UTC"));
			// Twenty-one messages from the peer are sent. The first load shows 20 of them, so "old
			// 1" appears only after the refresh.
			for (int i = 1; i <= 21; i++) {
				ConnectionHelper.simplePostRequest("https://backend.example:3016/message", new JSONObject().put("circleId", 0)
						.put("message", "old " + i).put("profileId", peer).put("profileName", "paul LEE").put("firstName", "paul")
						.put("lastName", "LEE").put("imageUrl", "").put("conversationId", id).put("timeStamp", utc.format(sent)));
			}
			open(topic, "old 21");
			assertEquals("old 2", chat(0));
			phone.tap("message_sendButton");
			phone.type("messageInput", "Hi all");
			phone.tap("message_sendButton");
			// The sent message becomes the last row, after the newest peer message.
			phone.waitFor(() -> chat(-1).equals("Hi all"), 10);
			assertEquals("old 21", chat(-2));
			// A row from someone else puts the avatar first, at child 0. The user's own row puts
			// it second, at child 1.
			assertTrue(row(-2).getChildAt(0) instanceof ImageView);
			assertTrue(row(-1).getChildAt(1) instanceof ImageView);
			// The author arrives as a lower-case first name and an upper-case last name and is
			// shown capitalised. The date reads Today plus the time in the phone's zone.
			assertTrue(phone.screen().contains("[message_author] text: Paul Lee\n    [message_received] text: old 21\n"
					+ "    [message_date] text: Today " + new SimpleDateFormat("hh:mm a").format(sent) + "\n"));
			phone.pull("conversation_detail_refresh");
			// 21 peer messages plus the one sent.
			phone.waitFor(() -> chats().getCount() == 22, 10);
			assertEquals("old 1", chat(0));
			// last: a screen over the tabs stops them, and the chat of one who has not answered stays still
			phone.tap("answer_linear_layout2");
			VideoView video = (VideoView) phone.find("media_video");
			// The second answer plays the stored file named con, then the conversation id, then
			// _2.mp4.
			assertTrue(shadowOf(video).getVideoPath().endsWith("/Angle/con" + id + "_2.mp4") && video.isPlaying());
			phone.back();
			// A profile row written straight into the local table gives the user's own avatar a
			// profile, with a photo, to open.
			new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL("insert into profile (user_id, "
					+ "first_name, last_name, city, country_code, user_photo_data) values (?, 'mia', 'LEE', 'Austin', 'US', ?)",
					new Object[] { me, png() });
			row(-1).getChildAt(1).performClick();
			phone.settle();
			assertTrue(phone.screen().contains("[profile_name] text: Mia Lee\n"));
			assertTrue(phone.screen().contains("[profile_city_state] text: Austin, US\n"));
			phone.tap("profile_detail_image");
			assertTrue(phone.screen().contains("[media_image] image (shown)"));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void messageOfThisDayLastYearShowsItsDateNotToday() throws Exception {
		String topic = "Tea " + UUID.randomUUID(), me = user(phone, 2, "Mia", true);
		String id = post(user(phone, 1, "Olga", false), topic, "text/plain", "Yes", "No", me);
		// A stamp exactly one year back has the same day and month, yet must print as dd/MM with
		// the time rather than as Today.
		Calendar sent = Calendar.getInstance();
		sent.add(Calendar.YEAR, -1);
		SimpleDateFormat utc = new SimpleDateFormat("yyyyMMdd-HHmmss");
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));
		ConnectionHelper.simplePostRequest("https://backend.example:3016/message", new JSONObject().put("message", "a year ago")
				.put("profileId", me).put("profileName", "mia LEE").put("conversationId", id).put("timeStamp", utc.format(sent.getTime())));
		open(topic, "a year ago");
		assertEquals(new SimpleDateFormat("dd/MM hh:mm a").format(sent.getTime()), text("message_date"));
	}

	@Test
	public void showsATextAnswerBesideAnImageAnswer() throws Exception {
		String topic = "Tea " + UUID.randomUUID(), me = user(phone, 2, "Mia", true);
		// Created directly on the opinions server with one text answer and one image answer,
		// instead of through post.
		ConnectionHelper.postHttpRequest("https://api.opinions.example:3012/conversation", new JSONObject().put("title", topic)
				.put("isPrivate", true).put("initiaterId", user(phone, 1, "Olga", false)).put("type", 1)
				.put("participants", new JSONArray().put(new JSONObject().put("profileId", me)))
				.put("answers", new JSONArray().put(new JSONObject().put("mimeType", "text/plain").put("value", "Green"))
						.put(new JSONObject().put("mimeType", "image/png").put("value", png()))));
		open(topic, "Green");
		assertTrue(phone.screen().contains("[image_answer2] image (shown)"));
		phone.tap("answer_linear_layout1");
		// A text answer has no media, so tapping it opens no MediaDisplayActivity.
		assertFalse(phone.top() instanceof MediaDisplayActivity);
		phone.tap("answer_linear_layout2");
		assertTrue(phone.screen().contains("[media_image] image (shown)"));
	}

	/**
	 * Counts the log lines in which the detail screen reports its Firebase connection state as the
	 * given value.
	 */
	long heard(String state) {
		return ShadowLog.getLogsForTag(ConversationDetailfragment1.TAG).stream()
				.filter(l -> l.msg.equals("Connected to firebase : " + state)).count();
	}

	/** How many chat screens hear the connection drop (then back). */
	long hearing() {
		// Clearing the log first means only reports caused by this drop are counted.
		ShadowLog.clear();
		Firebase.goOffline();
		// A fixed pause gives every live listener time to report the drop before counting.
		phone.sleep(0.5);
		long n = heard("false");
		Firebase.goOnline();
		// Waiting for at least as many reconnect reports as drops leaves the connection up before
		// the caller goes on.
		phone.waitFor(() -> heard("true") >= n, 10);
		return n;
	}

	@Test
	public void leftConversationHearsNoMore() throws Exception {
		String topic = "Tea " + UUID.randomUUID();
		post(user(phone, 1, "Olga", false), topic, "text/plain", "Green", "Black", user(phone, 2, "Mia", true));
		// Counted before opening, so any screens still listening from earlier are part of the
		// baseline.
		long before = hearing();
		open(topic, "Green");
		phone.waitFor(() -> heard("true") > 0, 10);
		phone.tap("actionbar_previous_text");
		// After leaving, the same number of screens hear the drop, so the closed screen no longer
		// listens.
		assertEquals(before, hearing());
	}

	@Test
	public void shareBeforeDetailsComeDoesNothing() throws Exception {
		user(phone, 2, "Mia", true);
		// The conversation exists only in the local table, so no details arrive for it.
		new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase()
				.execSQL("insert into conversation (conversation_id, topic, expiry_date) values (99999, 'Gone?', '')");
		phone.launch();
		phone.tap("Gone?");
		phone.tap("con_share_image");
		assertFalse(phone.top() instanceof SocialShareActivity);
	}
}
