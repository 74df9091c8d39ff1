// Stands in for Play Services' GooglePlayServicesUtil: the services are these stand-ins, always there.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GooglePlayServicesUtil {
	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}

	// Missing, out of date or disabled services (1, 2, 3) are the ones the user can mend.
	public static boolean isUserRecoverableError(int errorCode) {
		return errorCode >= 1 && errorCode <= 3;
	}

	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		return new AlertDialog.Builder(activity)
				.setMessage("Google Play services are not available (" + errorCode + ")")
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}
