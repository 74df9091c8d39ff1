/*
 * Gives an opinion owner a full profile with a photo through the profile endpoint, then posts an
 * opinion to a signed-in participant. The test taps the owner's picture in the participant's list,
 * checks the profile screen's fields, and opens the photo in the media display screen. It reuses
 * the conversation test's helpers for users, posting and refreshing the list.
 */
package com.alvalix.main;

import static com.alvalix.conversation.ConversationDetailfragment1Test.png;
import static com.alvalix.conversation.ConversationHomefragmentTest.*;
import static org.junit.Assert.*;

import java.io.File;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.alvalix.Users;
import com.alvalix.phone.Phone;
import com.alvalix.phone.PhoneDevice;
import com.alvalix.phone.PhoneRunner;
import com.alvalix.util.ConnectionHelper;

@RunWith(PhoneRunner.class)
public class ProfileDetailFragmentTest {

	final Phone phone = new Phone(new PhoneDevice(new File("target/phone-media-j6")));

	@Test
	public void listPictureOpensTheOwnersProfileAndPhoto() throws Exception {
		String[] owner = Users.create(phone.device, "+12125550201", "Olga", "Lee", "Media", "Sales", 40.7, -74);
		// The names are sent in odd case and the first interest has a trailing space. The later
		// screen check expects the names capitalised and the interest trimmed.
		ConnectionHelper.simplePostRequest(ConnectionHelper.getCompleteUrl("v1/profile"), new JSONObject().put("user_id", owner[0])
				.put("auth_token", owner[1]).put("first_name", "olga").put("last_name", "LEE").put("city", "Boston")
				.put("country_code", "US").put("industry", "Media").put("department", "Marketing").put("industry1", "Retail ")
				.put("user_photo_data", png()).put("user_photo_type", "JPG"));
		String topic = "Remote work " + UUID.randomUUID();
		// Posting to a signed-in participant makes the opinion, and the owner's picture with it,
		// appear in that participant's list.
		post(owner[0], topic, "text/plain", "Yes", "No", user(phone, 2, "Mia", true));
		showList(phone, topic);
		// originator_dp is the owner's picture on the list row.
		phone.tap("originator_dp");
		phone.waitFor(() -> phone.find("Olga Lee") != null, 10);
		assertTrue(phone.screen().contains("[profile_name] text: Olga Lee\n[profile_industry] text: Industry: Media\n[profile_function] "
				+ "text: Function: Marketing\n[profile_city_state] text: Boston, US\ntext: Industry interests\n[profile_industry_interest1_d] text: Retail\n"));
		phone.tap("profile_detail_image");
		// Tapping the large photo must open MediaDisplayActivity, which must end up showing the
		// image.
		assertTrue(phone.top() instanceof MediaDisplayActivity);
		assertTrue(phone.waitFor(() -> phone.screen().contains("[media_image] image (shown)"), 10));
	}
}
