package com.alvalix;

import org.json.JSONObject;

import com.alvalix.phone.PhoneDevice;
import com.alvalix.util.ConnectionHelper;
import com.alvalix.util.SessionManager;

import android.content.Context;

/** Test helper: a user made on the servers by the same calls the app's sign-up makes. */
public class Users {

	/** Signs a number up with a profile; answers {userId, authToken}. */
	public static String[] create(PhoneDevice device, String phone, String first, String last, String industry,
			String department, double lat, double lon) throws Exception {
		JSONObject verify = ConnectionHelper.getRequestForHttps("https://api.nexmo.com/verify/json?number="
				+ phone.replace("+", "%2B") + "&brand=Angle");
		JSONObject signup = new JSONObject().put("phone", phone).put("request_id", verify.getString("request_id"))
				.put("code", device.sms(phone)).put("device_type", "1");
		JSONObject user = ConnectionHelper.simplePostRequest(ConnectionHelper.getCompleteUrl("v1/signup"), signup);
		String id = user.getString("user_id");
		String token = user.getString("auth_token");
		JSONObject profile = new JSONObject().put("user_id", id).put("auth_token", token).put("first_name", first)
				.put("last_name", last).put("zip_code", "10001").put("location_lat", String.valueOf(lat))
				.put("location_lon", String.valueOf(lon)).put("city", "New York").put("country_code", "US")
				.put("industry", industry).put("department", department).put("current_company_size", "")
				.put("industry1", industry);
		ConnectionHelper.simplePostRequest(ConnectionHelper.getCompleteUrl("v1/profile"), profile);
		return new String[] { id, token };
	}

	/** Stores the session the app keeps after sign-up, so that it opens on the home tabs. */
	public static void signIn(Context context, String[] user, String first, String last) {
		SessionManager session = new SessionManager(context);
		session.setSession(user[0], user[1], null, first, last);
		session.setFirstPage("conversation");
	}
}
