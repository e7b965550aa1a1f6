/*
 * Runs tests like the stock Robolectric runner except for where classes in one package come from;
 * the test classes shown name it in @RunWith.
 */
package com.bralavio;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * RobolectricTestRunner that loads org.apache.http.* from httpclient 4.5 (FrabAPI's client)
 * instead of the legacy copies inside android-all.
 */
public class AppTestRunner extends RobolectricTestRunner {
	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// Keeps Robolectric's default configuration and only adds that org.apache.http. classes
		// are not taken over by its sandbox class loader, so they load from the test classpath.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.")
				.build();
	}
}
