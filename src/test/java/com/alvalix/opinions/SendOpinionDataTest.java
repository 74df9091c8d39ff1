/*
 * Drives the opinion upload task directly against the stub servers and checks what it sends. The
 * first test sends four answer sets and reads the server log and the stored conversation to check,
 * for each set, which port and path were posted to, which conversation type was stored, and what
 * the first option holds. The second test makes a trimmed clip impossible to cut and checks that
 * the upload is abandoned and its media player is released.
 */
package com.alvalix.opinions;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.*;
import java.text.SimpleDateFormat;
import java.util.*;

import org.json.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import android.media.MediaPlayer;
import android.net.Uri;

import com.alvalix.model.*;
import com.alvalix.phone.PhoneRunner;
import com.alvalix.util.*;

@RunWith(PhoneRunner.class)
public class SendOpinionDataTest {

	/**
	 * Builds one answer whose text is the value and whose image and video paths both point at that
	 * name inside the test media folder, so a single helper serves text, image and video cases.
	 */
	static OpinionAnswer answer(int type, String value) {
		OpinionAnswer a = new OpinionAnswer();
		a.setAnswerType(type);
		a.setText(value);
		a.setImagePath(new File(OpinionActivityTest.MEDIA, value).getPath());
		a.setVideoPath(a.getImagePath());
		return a;
	}

	@Test
	public void postsToTheUrlAndTypeThatItsAnswersChoose() throws Exception {
		OpinionActivityTest.signedUp();
		String owner = new SessionManager(RuntimeEnvironment.getApplication()).getSession().getUserId();
		HashMap<String, String> criteria = new HashMap<String, String>();
		criteria.put("industry", "All");
		criteria.put("time", "1 day");
		// A video answer with a start time of 2000 and a duration of 4, so the posted clip is cut;
		// the fourth case checks that the cut clip plays for about 4000 ms.
		OpinionAnswer trimmed = answer(3, "long.mp4");
		trimmed.setStartTime(2000);
		trimmed.setDuration(4);
		OpinionAnswer[][] cases = { {}, { answer(1, "Yes") }, { answer(2, "img1.jpg"), answer(2, "img2.jpg") }, { trimmed, answer(3, "short.mp4") } };
		// Each entry reads "type port path" for the case at the same index: the conversation type
		// the server must store, the stub port that must log the POST, and the path posted to. For
		// example, case 3 (two videos) must reach port 3020 at /videoconversation and be stored as
		// type 1.
		String[] expected = { "2 3013 /openconversation", "3 3012 /conversation", "1 3012 /conversation", "1 3020 /videoconversation" };
		Path log = Paths.get("stubs/server/tmp/server.log");
		for (int i = 0; i < cases.length; i++) {
			// Counts the log lines before the send, so the check below searches only the lines
			// this case added.
			int seen = Files.readAllLines(log).size();
			String id = new JSONObject(new SendOpinionData().doInBackground(RuntimeEnvironment.getApplication(), new ArrayList<OpinionAnswer>(
					Arrays.asList(cases[i])), "Case " + i, criteria, new ArrayList<Participants>(), "private")).getString("conversationId");
			String[] e = expected[i].split(" ");
			List<String> lines = Files.readAllLines(log);
			// Case 0 expects a log line of the form "3013 POST api.opinions.example:3013
			// /openconversation 200".
			assertTrue(lines.subList(seen, lines.size()).contains(e[1] + " POST api.opinions.example:" + e[1] + " " + e[2] + " 200"));
			// Reads the stored conversation back under the expected type, so a wrong type makes
			// this lookup fail instead of silently matching.
			JSONObject c = ConnectionHelper.getRequest("https://backend.example:8080/angle/v1/home/profile/" + owner + "/conversations/" + id + "/type/" + e[0]);
			assertEquals(e[0] + " Case " + i + " " + owner, c.getString("conversationType") + " " + c.getString("conversationText") + " " + c.getString("conversationOwnerId"));
			SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd-HHmmss");
			// The "1 day" criterion must become an expiry exactly 86400000 ms (24 h) after the
			// start time, once both stamps are parsed with the same pattern.
			assertEquals(86400000, f.parse(c.getString("conversationExpiryTime")).getTime() - f.parse(c.getString("conversationStartTime")).getTime());
			// Case 0 posts no answers, so only the later cases have an option to inspect.
			JSONObject o = i > 0 ? c.getJSONArray("opinionOptions").getJSONObject(0) : null;
			if (i == 1)
				assertEquals("text/plain Yes", o.getString("opinionMimeType") + " " + o.getString("opinionData"));
			if (i == 2)
				assertEquals("image/jpeg -1", o.getString("opinionMimeType") + " " + Base64.getMimeDecoder().decode(o.getString("opinionData"))[0]);
			if (i == 3) {
				// Writes the posted clip to disk so the shadow MediaPlayer can measure it; 4000 ±
				// 500 ms matches the 4-unit duration set on the trimmed answer.
				File cut = new File("target/j7-posted.mp4");
				Files.write(cut.toPath(), Base64.getDecoder().decode(o.getString("opinionData")));
				assertEquals(4000, MediaPlayer.create(RuntimeEnvironment.getApplication(), Uri.fromFile(cut)).getDuration(), 500);
			}
		}
	}

	@Test
	public void aClipThatCannotBeCutIsNotPostedAndItsPlayerIsReleased() throws Exception {
		OpinionActivityTest.signedUp();
		// Makes a 10-second VP8 WebM clip, the input the cut is expected to fail on.
		OpinionActivityTest.ffmpeg("testsrc=s=64x48:r=10:d=10 -c:v libvpx", new File("target/j20-long.webm"));
		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// Records the shadow of every MediaPlayer created from here on, so the test can check
		// later what state the first one ended in.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		OpinionAnswer webm = answer(3, "../j20-long.webm");
		webm.setStartTime(2000);
		webm.setDuration(4);
		// A null result means the task gave up and posted nothing.
		assertNull(new SendOpinionData().doInBackground(RuntimeEnvironment.getApplication(), new ArrayList<OpinionAnswer>(Arrays.asList(webm,
				answer(3, "short.mp4"))), "Which clip?", new HashMap<String, String>(), new ArrayList<Participants>(), "private"));
		// The player created for the uncut clip must reach END, the state a shadow player enters
		// once it is released.
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
	}
}
