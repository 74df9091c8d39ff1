// Stands in for Fabric, the crash reporting service's starter: keeps the kits it was started with.
package io.fabric.sdk.android;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

public class Fabric {
	public static final List<Crashlytics> kits = new ArrayList<Crashlytics>();

	public static void with(Context context, Crashlytics... started) {
		kits.addAll(Arrays.asList(started));
	}
}
