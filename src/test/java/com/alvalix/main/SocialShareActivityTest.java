/*
 * Posts an opinion and then taps each share tile on the share screen. It checks the intent each
 * tile sends to another app: its action, type, extras or link built from a message that quotes the
 * shortened question. One tile yields a toast instead of an intent, and Done returns to the
 * conversation screen.
 */
package com.alvalix.main;

import static com.alvalix.opinions.OpinionActivityTest.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.alvalix.conversation.ConversationActivity;
import com.alvalix.phone.*;

@RunWith(PhoneRunner.class)
public class SocialShareActivityTest {

	@Test
	public void handsTheMessageToEachAppOrTheBrowser() throws Exception {
		Phone phone = signedUp();
		toCreate(phone);
		send(phone, "Which of our two new office locations do you prefer?");
		// The message quotes the question cut to its first words plus "...", and it adds the app's
		// store link.
		String m = "I just asked \"Which of our two ...\". What do you think? Get the app: https://play.google.com/store/apps/details?id=com.alvalix.main";
		String[] expected = { "message_image SEND type=text/plain {android.intent.extra.TEXT=" + m + "}", "mail_image SENDTO mailto: {android.intent.extra.SUBJECT=" + m + "}",
				"linedin_image VIEW https://www.linkedin.com/cws/share?url=http://www.app.example",
				"facebook_image VIEW http://m.facebook.com/sharer.php?u=" + m, "twitter_image VIEW https://twitter.com/intent/tweet?text=" + m };
		// Draining the news first makes each later call report only the intent fired by one tap.
		phone.news();
		for (String e : expected) {
			// Each entry's first word is the tile's view id, and the rest is the action suffix
			// with its data and extras.
			phone.tap(e.split(" ")[0]);
			assertEquals("intent to another app: android.intent.action." + e.substring(e.indexOf(' ') + 1) + "\n", phone.news());
		}
		// The app for this tile is not on the simulated phone, so the tap gives a toast and no
		// intent.
		phone.tap("whatsapp_image");
		assertEquals("toast: Whatsapp not installed\n", phone.news());
		phone.tap("share_done");
		assertTrue(phone.foreground() instanceof ConversationActivity);
	}
}
