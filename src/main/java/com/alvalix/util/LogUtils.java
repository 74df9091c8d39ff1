package com.alvalix.util;

import android.util.Log;

import com.alvalix.main.BuildConfig;

public class LogUtils {

	/**
	 * Debug log, written only in debug builds.
	 */
	public static void d(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.d(tag, msg);
		}
	}

	/**
	 * Always written.
	 */
	public static void p(String tag, String msg) {
		Log.i(tag, msg);
	}
}
