/*
 * Hooks the app's application class into Robolectric's test lifecycle, so that afterTest stops the
 * app through AppHost.stopApp when each test ends; the other two hooks do nothing.
 */
package app.chat;

import java.lang.reflect.Method;

import org.robolectric.TestLifecycleApplication;

/**
 * The app's own application, named in robolectric.properties, that ends the app after each test as
 * its process would end, so that nothing of it runs into the next test.
 */
public class TestApp extends mhdapp implements TestLifecycleApplication {

	@Override
	public void beforeTest(Method method) {
	}

	@Override
	public void prepareTest(Object test) {
	}

	@Override
	public void afterTest(Method method) {
		AppHost.stopApp();
	}
}
