/*
 * The phone's Robolectric runner, for the start and the tests: the device stand-ins as shadows,
 * and the app's own Apache HttpClient 4.5 loaded as it is (android-all carries an older
 * org.apache.http that would hide it, as a phone's boot class path would not).
 */
package com.alvalix.phone;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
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

	@Override
	protected Config buildGlobalConfig() {
		return new Config.Builder(super.buildGlobalConfig())
				.setShadows(PhoneGeocoder.class, PhoneRecorder.class).build();
	}
}
