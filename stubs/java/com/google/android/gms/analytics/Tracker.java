// Stands in for Google Analytics' Tracker: keeps the hits it is sent in memory, sends nothing.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
	public final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();
	private String screenName;

	public Tracker() {
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<String, String>(params);
		if (screenName != null)
			hit.put("screenName", screenName);
		hits.add(hit);
	}
}
