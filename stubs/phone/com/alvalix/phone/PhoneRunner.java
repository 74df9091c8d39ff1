/*
 * The phone's Robolectric runner, for the start and the tests: the device stand-ins as shadows,
 * and the app's own Apache HttpClient 4.5 loaded as it is (android-all carries an older
 * org.apache.http that would hide it, as a phone's boot class path would not).
 */
package com.alvalix.phone;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

public class PhoneRunner extends RobolectricTestRunner {

	public PhoneRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http").build();
	}

	/** Robolectric 4.18 never calls buildGlobalConfig (its global config is preset), so the shadows go here. */
	@Override
	protected Class<?>[] getExtraShadows(FrameworkMethod method) {
		List<Class<?>> shadows = new ArrayList<Class<?>>(Arrays.asList(super.getExtraShadows(method)));
		shadows.add(PhoneGeocoder.class);
		shadows.add(PhoneRecorder.class);
		shadows.add(PhoneRetriever.class);
		return shadows.toArray(new Class<?>[0]);
	}
}
