/*
 * Drives ConnectionHelper against live servers: a GET on the app's criteria list, then an HTTPS
 * GET that starts a phone verification, then two signup POSTs. The first POST sends a wrong code
 * and the second sends the code the device received. Both POSTs carry the verification's
 * request_id, so the calls must run in this order.
 */
package com.alvalix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.alvalix.phone.PhoneDevice;
import com.alvalix.phone.PhoneRunner;

@RunWith(PhoneRunner.class)
public class ConnectionHelperTest {

	@Test
	public void getPostAndHttpsReachTheServersByName() throws Exception {
		JSONArray criteria = ConnectionHelper.getRequest(ConnectionHelper.getCompleteUrl("v1/home/conversations/criteria"))
				.getJSONArray("values");
		assertEquals("Industry", criteria.getJSONObject(0).getString("name"));

		String phone = "+12125550500";
		// The plus sign is sent as %2B, because a raw + in a query string reads as a space.
		JSONObject verify = ConnectionHelper.getRequestForHttps("https://api.nexmo.com/verify/json?number="
				+ phone.replace("+", "%2B") + "&brand=Angle");
		assertEquals("0", verify.getString("status"));

		String code = new PhoneDevice(new File("target/phone-media-encoder")).sms(phone);
		JSONObject signup = new JSONObject().put("phone", phone).put("request_id", verify.getString("request_id"))
				.put("code", code.equals("0000") ? "0001" : "0000");
		String url = ConnectionHelper.getCompleteUrl("v1/signup");
		assertEquals("E", ConnectionHelper.simplePostRequest(url, signup).getString("status_code"));

		// put replaces only the code in the same object, so phone and request_id stay as before.
		JSONObject user = ConnectionHelper.simplePostRequest(url, signup.put("code", code));
		assertEquals("N", user.getString("status_code"));
		assertFalse(user.getString("user_id").isEmpty());
	}
}
