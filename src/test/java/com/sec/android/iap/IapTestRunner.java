package com.sec.android.iap;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import javax.net.ssl.SSLContext;

/**
 * Runs the app under Robolectric with httpclient 4.5 taken from its own jars (android-all holds
 * older org.apache.http classes), and with the JDK's TLS set up before Robolectric's provider.
 */
public class IapTestRunner extends RobolectricTestRunner {
	static {
		try {
			SSLContext c = SSLContext.getInstance("TLS", "SunJSSE");
			c.init(null, null, null);
			c.createSSLEngine().getSession();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public IapTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.")
				.build();
	}
}
