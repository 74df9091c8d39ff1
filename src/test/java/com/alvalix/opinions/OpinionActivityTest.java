/*
 * Provides shared helpers and tests for creating opinions. signedUp renders pictures and clips
 * with ffmpeg into a media folder, signs a user in and launches the phone. filters, toCreate,
 * send, position and tap then drive the opinion screens in that order, and other test classes
 * reuse them. The tests check the participant count against the server, text, picture, camera and
 * video answers, the open-conversation prompt, when filters count as set, surviving rotation and
 * recreation, and back from the participant list.
 */
package com.alvalix.opinions;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.app.Application;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.*;
import android.widget.*;

import androidx.test.platform.app.InstrumentationRegistry;

import com.alvalix.Users;
import com.alvalix.main.*;
import com.alvalix.model.GalleryItem;
import com.alvalix.model.OpinionAnswer;
import com.alvalix.phone.*;
import com.alvalix.util.*;

@RunWith(PhoneRunner.class)
public class OpinionActivityTest {

	public static final File MEDIA = new File("target/phone-media-j7");
	/**
	 * The suffix is fixed once per JVM run and appended to questions, so each run posts distinct
	 * questions.
	 */
	static final String RUN = " #" + System.nanoTime();

	/** Olga on the home tabs, with pictures and clips on her phone. */
	public static Phone signedUp() throws Exception {
		Phone phone = new Phone(new PhoneDevice(MEDIA));
		// Two one-frame pictures, then a 3 s and a 10 s clip at 10 frames per second, 64x48, with
		// "-g 10" giving a keyframe every 10 frames.
		ffmpeg("color=c=red -frames:v 1", new File(MEDIA, "img1.jpg"));
		ffmpeg("color=c=blue -frames:v 1", new File(MEDIA, "img2.jpg"));
		ffmpeg("testsrc=s=64x48:r=10:d=3 -g 10 -pix_fmt yuv420p", new File(MEDIA, "short.mp4"));
		ffmpeg("testsrc=s=64x48:r=10:d=10 -g 10 -pix_fmt yuv420p", new File(MEDIA, "long.mp4"));
		Users.signIn(RuntimeEnvironment.getApplication(), Users.create(phone.device, "+12125550301", "Olga", "Owner",
				"Manufacturing", "Operations", 40.75, -73.99), "Olga", "Owner");
		phone.launch();
		return phone;
	}

	public static void ffmpeg(String args, File out) throws Exception {
		// The command is split on single spaces, so neither args nor the output path may contain a
		// space. -y overwrites an existing file, and the call blocks until the process ends.
		new ProcessBuilder(("ffmpeg -y -v error -f lavfi -i " + args + " " + out).split(" ")).inheritIO().start().waitFor();
	}

	/** Manufacturing, Operations, All, 1 day; waits for the count. */
	static String filters(Phone phone) {
		phone.tap("Opinion");
		phone.waitFor(() -> phone.find("Open for") != null, 10);
		for (int i = 0; i < 4; i++) {
			((Spinner) ((ViewGroup) phone.find("spinner_layout")).getChildAt(i)).setSelection(i < 2 ? 5 : i - 2);
			phone.settle();
		}
		// The count button becomes enabled only when a count is shown, so the returned screen
		// holds it.
		phone.waitFor(() -> phone.find("filter_no_of_conn").isEnabled(), 10);
		return phone.screen();
	}

	/** To the create screen without participants. */
	public static void toCreate(Phone phone) {
		filters(phone);
		phone.tap("filter_no_of_conn");
		phone.tap("actionbar_next_text");
		// No participant was picked, so the screen asks before moving on.
		assertTrue(phone.screen().contains("You have not selected any participants. Continue anyway?"));
		phone.tap("Continue");
	}

	/** Sends (an open question confirmed) until posted; the screen after send. */
	public static String send(Phone phone, String question) {
		phone.type("opnion_question", question);
		phone.tap("send_text");
		String screen = phone.screen();
		// With no answers the screen asks whether to send an open question, and OK accepts.
		if (screen.contains("open conversation?"))
			phone.tap("OK");
		// Waits up to 30 for the "Posted" toast and the share screen on top. The screen returned
		// is the one from just after send was tapped, so callers can check the prompt text.
		assertTrue(phone.waitFor(() -> phone.news().contains("toast: Posted"), 30) && phone.top() instanceof SocialShareActivity);
		return screen;
	}

	/** The place of a file's tile in the create screen's grid ("null": the camera's tile). */
	public static int position(Phone phone, String name) {
		GridView grid = (GridView) phone.find("albums");
		// The loop has no bound, so the name must match some tile. String.valueOf turns the camera
		// tile's null path into "null", which is why "null" finds that tile.
		for (int i = 0;; i++)
			if (String.valueOf(((GalleryItem) grid.getItemAtPosition(i)).getPath()).endsWith(name))
				return i;
	}

	/**
	 * Clicks a view that phone.tap cannot reach by name, then lets queued work run.
	 */
	public static void tap(Phone phone, View v) {
		v.performClick();
		phone.settle();
	}

	@Test
	public void createsAnOpinionWithTextAnswersThatItsParticipantSees() throws Exception {
		Phone phone = signedUp();
		// The suffix is 310 plus 0 to 89, so this user's number falls between +12125550310 and
		// +12125550399.
		String[] paul = Users.create(phone.device, "+12125550" + (310 + (int) (Math.random() * 90)), "Paul", "Pick",
				"Manufacturing", "Operations", 40.76, -73.98);
		String screen = filters(phone);
		// Asks the criteria endpoint directly with the same four filters the spinners set, and
		// counts the returned values. The screen must show that same number.
		int n = ConnectionHelper.simplePostRequest(ConnectionHelper.getCompleteUrl("v1/home/conversations/profiles/criteria"),
				new JSONObject("{profileId:'" + new SessionManager(phone.top()).getSession().getUserId() + "',criteriaList:["
						+ "{filterName:industry,filterValue:Manufacturing},{filterName:department,filterValue:Operations},"
						+ "{filterName:location,filterValue:All},{filterName:time,filterValue:'1 day'}]}")).getJSONArray("values").length();
		assertTrue(screen.contains("[filter_no_of_conn] button: " + n + " connections match"));
		phone.tap("filter_no_of_conn");
		int i = 0;
		// Finds the created user's index in allParticipants, and that index is used for the list
		// view too.
		while (!((OpinionActivity) phone.foreground()).allParticipants.get(i).getProfileId().equals(paul[0]))
			i++;
		ListView list = (ListView) phone.find("participant_list");
		// Tapping a row's picture must open that user's profile.
		tap(phone, list.getAdapter().getView(i, null, list).findViewById(R.id.participant_dp));
		assertTrue(phone.top() instanceof ProfileDetailActivity && phone.screen().contains("Paul Pick"));
		phone.back();
		phone.pick("participant_list", i);
		assertTrue(phone.screen().contains("[participants_header_text] text: 1/9"));
		phone.tap("actionbar_next_text");
		// text1 opens a dialog for typed choices, and its two fields are filled by their hints.
		tap(phone, phone.foreground().findViewById(R.id.text1));
		phone.type("Enter Choice #1", "Fridays");
		phone.type("Enter Choice #2", "Mondays");
		phone.tap("OK");
		phone.type("opnion_question", "Fridays?");
		phone.tap("send_text");
		// "Fridays?" is 8 characters, below the 10-character minimum, so nothing is posted.
		assertTrue(phone.news().contains("toast: The question must be at least 10 characters long"));
		String q = "Fridays or Mondays?" + RUN;
		send(phone, q);
		phone.back();
		Application app = RuntimeEnvironment.getApplication();
		// Clearing the database and the page count makes the second user's list load from the
		// server instead of showing rows cached during the first user's session.
		app.deleteDatabase("alvalix.db");
		new SessionManager(app).setConversationPageCount(0);
		Users.signIn(app, paul, "Paul", "Pick");
		phone.restart();
		assertTrue(phone.waitFor(() -> phone.screen().contains("[conversation_text] text: " + q), 10));
	}

	@Test
	public void sendsPicturesOneAnswerAndAnOpenConversation() throws Exception {
		Phone phone = signedUp();
		toCreate(phone);
		phone.tap("media1");
		phone.pick("albums", position(phone, "img1.jpg"));
		phone.pick("albums", position(phone, "img2.jpg"));
		phone.pick("albums", position(phone, "img1.jpg"));
		// Three picks, with the first picture repeated, leave one answer.
		assertEquals(1, ((OpinionActivity) phone.foreground()).opinionAnswers.size());
		// The camera tile sends an image-capture intent. The result hands back an existing
		// picture's path as the taken photo.
		phone.pick("albums", position(phone, "null"));
		assertEquals("intent to another app: android.media.action.IMAGE_CAPTURE\n", phone.news());
		phone.result(new File(MEDIA, "img1.jpg").getPath());
		send(phone, "Which picture?" + RUN);
		phone.back();
		toCreate(phone);
		tap(phone, phone.foreground().findViewById(R.id.text1));
		phone.type("Enter Choice #1", "Only this");
		phone.tap("OK");
		send(phone, "One answer only" + RUN);
		phone.back();
		toCreate(phone);
		// With no answers, send's captured screen must hold the open-conversation prompt.
		assertTrue(send(phone, "What do you think?" + RUN).contains("Do you want to send an open conversation?"));
	}

	@Test
	public void sendsAVideoFromTheCameraWithItsPicture() throws Exception {
		Phone phone = signedUp();
		toCreate(phone);
		phone.tap("video_image");
		phone.pick("albums", position(phone, "null"));
		// In video mode the camera tile sends a video-capture intent instead.
		assertTrue(phone.news().startsWith("intent to another app: android.media.action.VIDEO_CAPTURE"));
		File take = new File("target/phone-takes-j7/take.mp4");
		take.getParentFile().mkdirs();
		ffmpeg("testsrc=s=64x48:r=10:d=3 -g 10 -pix_fmt yuv420p", take);
		phone.result(take.getPath());
		OpinionAnswer answer = ((OpinionActivity) phone.foreground()).opinionAnswers.get(0);
		// The answer must have type 3 and a picture.
		assertTrue(answer.getAnswerType() == 3 && answer.getImage() != null);
		// The recorded clip comes from a separate folder, but the answer's video path must point
		// into the media folder.
		assertEquals(MEDIA.getAbsoluteFile(), new File(answer.getVideoPath()).getParentFile());
		send(phone, "Is this clip good?" + RUN);
	}

	@Test
	public void filtersAreSetOnlyWhenEachCriterionHasAValue() {
		// Built without a lifecycle, so only the filter map is used.
		OpinionActivity a = new OpinionActivity();
		assertFalse(a.areFiltersSet());
		a.filterCriterias.put("industry", "All");
		// A criterion stored with null counts as unset, just like an absent one.
		a.filterCriterias.put("time", null);
		assertFalse(a.areFiltersSet());
		a.filterCriterias.put("time", "1 day");
		assertTrue(a.areFiltersSet());
	}

	/** Turns the phone: the opinion tab's screen is made again from its saved state, the tabs as its parent. */
	static void rotate(Phone phone) {
		Activity tabs = phone.top();
		Application.ActivityLifecycleCallbacks parent = (Application.ActivityLifecycleCallbacks) Proxy.newProxyInstance(
				Phone.class.getClassLoader(), new Class<?>[] { Application.ActivityLifecycleCallbacks.class }, (p, m, a) -> {
					if (m.getName().equals("onActivityPreCreated"))
						shadowOf((Activity) a[0]).setParent(tabs);
					return m.getName().equals("equals") ? p == a[0] : null;
				});
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(parent);
		phone.foreground().recreate();
		phone.settle();
		RuntimeEnvironment.getApplication().unregisterActivityLifecycleCallbacks(parent);
	}

	@Test
	public void theScreensOutliveARotationAndVideoTilesReleaseTheirPlayers() throws Exception {
		Phone phone = signedUp();
		toCreate(phone);
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Records every MediaPlayer created, so the tile's player can be inspected.
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.add(mp));
		phone.tap("video_image");
		phone.pick("albums", position(phone, "short.mp4"));
		assertEquals(1, ((OpinionActivity) phone.foreground()).opinionAnswers.size());
		// The video tile's player must have reached END, which means it was released.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
		List<Runnable> held = new ArrayList<Runnable>();
		// Async tasks are held during the two rotations and run afterwards. Work started by an
		// earlier screen instance therefore finishes only after that instance is gone, and the new
		// screen must still handle a send.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		rotate(phone);
		rotate(phone);
		ShadowPausedAsyncTask.overrideExecutor(null);
		held.forEach(Runnable::run);
		phone.settle();
		((TextView) phone.foreground().findViewById(R.id.opnion_question)).setText("Why?");
		tap(phone, phone.foreground().findViewById(R.id.send_text));
		assertTrue(phone.news().contains("toast: The question must be at least 10 characters long"));
	}

	@Test
	public void backLeavesTheParticipantsAfterTheScreenIsRecreated() throws Exception {
		Phone phone = signedUp();
		filters(phone);
		phone.tap("filter_no_of_conn");
		Bundle state = new Bundle();
		// Saves the screen's state, builds a new OpinionActivity from the same intent under the
		// tabs, and creates it from that state. The participant list must come back, and previous
		// must still remove it.
		InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(phone.foreground(), state);
		ActivityController<OpinionActivity> again = Robolectric.buildActivity(OpinionActivity.class, phone.foreground().getIntent());
		shadowOf(again.get()).setParent(phone.top());
		OpinionActivity a = again.create(state).start().postCreate(state).resume().get();
		assertNotNull(a.findViewById(R.id.participant_list));
		a.findViewById(R.id.actionbar_previous_text).performClick();
		assertNull(a.findViewById(R.id.participant_list));
	}
}
