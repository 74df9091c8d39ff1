// Stands in for Play Services' GoogleCloudMessaging: register answers a token made from the
// sender ids and the device's ANDROID_ID, without any network.
package com.google.android.gms.gcm;

import java.io.IOException;
import java.util.UUID;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

public class GoogleCloudMessaging {
	private final ContentResolver resolver;

	private GoogleCloudMessaging(Context context) {
		resolver = context.getContentResolver();
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context);
	}

	public String register(String... senderIds) throws IOException {
		String androidId = Settings.Secure.getString(resolver, Settings.Secure.ANDROID_ID);
		String name = String.join(",", senderIds) + ":" + androidId;
		return UUID.nameUUIDFromBytes(name.getBytes("UTF-8")).toString();
	}
}
