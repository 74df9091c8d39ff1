/*
 * Returns the manufacturer, model and Android release string of the running device from
 * android.os.Build.
 */
package com.alvalix.util;

import android.os.Build;

/**
 * Device data sent with the sign-up.
 */
public class PhoneUtils {

	public static String getDeviceManufacturer() {
		return Build.MANUFACTURER;
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	public static String getOSVersion() {
		return Build.VERSION.RELEASE;
	}
}
