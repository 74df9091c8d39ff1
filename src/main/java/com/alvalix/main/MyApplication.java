/*
 * Sets up the Firebase client at app start and hands out analytics trackers, created lazily, one
 * per name.
 */
package com.alvalix.main;

import android.app.Application;

import com.firebase.client.Firebase;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * Keeps one analytics tracker per name and prepares the Firebase client.
 */
public class MyApplication extends Application {

	public enum TrackerName {
		APP_TRACKER
	}

	private HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	@Override
	public void onCreate() {
		super.onCreate();
		Firebase.setAndroidContext(this);
	}

	/**
	 * Synchronized so that two threads asking for a new name at once still share one Tracker.
	 */
	public synchronized Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {
			mTrackers.put(trackerId, new Tracker());
		}
		return mTrackers.get(trackerId);
	}
}
