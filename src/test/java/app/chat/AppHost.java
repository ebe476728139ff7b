/*
 * Keeps one Server for the whole run and, for each start, one service and one MainActivity
 * controller in static fields, which stopApp uses to end the previous app before start builds the
 * next. waitFor is the loop every wait goes through: it advances the Robolectric main looper's
 * clock and also sleeps in real time, so posted messages and the app's own threads both make
 * progress. login, fix and settle are built on it.
 */
package app.chat;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import java.time.Duration;
import java.util.Collections;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;

import app.server.Server;

/**
 * Does the system's part for the app under Robolectric, as a device would: grants the permissions the
 * manifest asks for, creates mhdservice and hands its binder to bindService, then starts MainActivity.
 * The server stand-in runs on this machine for the whole test run.
 */
final class AppHost {

	/**
	 * Read by tests and by fix; null between stopApp and the next start.
	 */
	static mhdservice service;

	private static ActivityController<MainActivity> main;

	private static Server server;

	static synchronized void startServer() throws Exception {
		// Synchronized and guarded by null, so only one Server ever runs at a time, whoever calls
		// first.
		if (server == null) {
			server = new Server();
			server.start();
		}
	}

	static synchronized void stopServer() {
		if (server != null) {
			server.stop();
			server = null;
		}
	}

	static ActivityController<MainActivity> start() {
		Application app = RuntimeEnvironment.getApplication();
		// Granted on every start, so a test that revokes one gets it back on the next launch.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
		stopApp();
		service = Robolectric.buildService(mhdservice.class).create().get();
		// Registered before setup, so a bind made while the activity is being created already
		// finds this service's binder.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, mhdservice.class),
				service.onBind(new Intent(app, mhdservice.class)));
		main = Robolectric.buildActivity(MainActivity.class).setup();
		// Runs the tasks that setup posted, so the first dialog or the menu exists when start
		// returns.
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/**
	 * Ends the app that an earlier start began, as its process would end: its main screen is
	 * destroyed, and the service's threads and queued messages stop. Waits for the app's threads to
	 * end, so that none of them takes the next push or posts or broadcasts into the next test; one
	 * that still fails then ends without the app's crash dialog.
	 */
	static void stopApp() {
		if (service != null) {
			// Turning these flags off and disabling the connection lets the service's loops see
			// they should stop before the wait below.
			service.enabled = false;
			service.manualMode = false;
			if (service.connection != null) {
				service.connection.disable();
			}
			// Polls up to 200 × 50 ms, about 10 s, and then continues whether or not the threads
			// have ended.
			for (int i = 0; i < 200 && appThreadsRun(); i++) {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					break;
				}
			}
			// Cleared only after the threads stop, so none of them can post anew into the cleared
			// queue.
			service.handler.removeCallbacksAndMessages(null);
			try {
				// start sets main together with service, so main is set whenever this branch runs.
				main.destroy();
			} catch (RuntimeException e) {
				// already destroyed by the test
			}
			service = null;
		}
		Thread.setDefaultUncaughtExceptionHandler(null);
	}

	/** Whether a thread of the app still runs; its push threads are woken from their waits to end. */
	private static boolean appThreadsRun() {
		boolean running = false;
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof LongConnThread) {
				// Interrupted on every poll, so a thread that has gone back to waiting is woken
				// again.
				thread.interrupt();
			}
			// Goes by the thread's class, not its name, so plain java.lang.Thread objects running
			// app code are not counted; only Thread subclasses in app.chat or app.pub are.
			String name = thread.getClass().getName();
			running |= name.matches("app\\.(chat|pub)\\..*") && !name.endsWith("CrashDialogThread");
		}
		return running;
	}

	/**
	 * Starts the server stand-in and the app, and logs in: with the stored account, or in the login
	 * dialog (password remembered) by registering a new number on the first run, or with the default
	 * password. Gives the main screen once its menu shows.
	 */
	static MainActivity login() throws Exception {
		startServer();
		MainActivity activity = start().get();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// No login dialog means the stored account logs in by itself, and the code goes straight
		// to the wait.
		if (dialog != null && dialog.isShowing() && dialog.findViewById(R.id.btn3) != null) {
			((CheckBox) dialog.findViewById(R.id.mych1)).setChecked(true);
			// An empty number field means nothing is stored yet, so btn3 registers a new one;
			// otherwise btn1 logs in with "123456".
			if (((EditText) dialog.findViewById(R.id.ed1)).getText().length() == 0) {
				dialog.findViewById(R.id.btn3).performClick();
			} else {
				((EditText) dialog.findViewById(R.id.ed2)).setText("123456");
				dialog.findViewById(R.id.btn1).performClick();
			}
		}
		View menu = activity.findViewById(R.id.main_ico_zj);
		if (!waitFor(() -> menu.isShown() && app.pub.ServiceProxy.paramMap != null
				&& app.pub.ServiceProxy.paramMap.get("p1") != null)) {
			throw new AssertionError("no login");
		}
		return activity;
	}

	/** Taps view on from and starts the screen that the tap asked for, as the system would. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(Activity from, View view) {
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// getNextStartedActivity removes the intent it returns, so each call takes the next start
		// in turn.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			throw new AssertionError("nothing started");
		}
		try {
			Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
			// Built from the intent's class name with that same intent, so the screen sees the
			// extras the tap put in.
			T activity = Robolectric.buildActivity(screen, intent).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Lets the screens' tap debounce (AppConstants.shortDelayMs, on the wall clock) pass before the next tap. */
	static void settle() {
		// Adds 50 ms beyond the debounce; waitFor's result is ignored, since the wall-clock
		// condition always holds within its limit.
		long until = System.currentTimeMillis() + app.pub.AppConstants.shortDelayMs + 50;
		waitFor(() -> System.currentTimeMillis() > until);
	}

	/**
	 * Hands the app's location request a fix at lat/lon, with the address that its geocoder (inside the
	 * map SDK stand-in) gives for it, as a device's location service would.
	 */
	static void fix(double lat, double lon, String province, String city, String district) {
		LocationManager manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
		ShadowLocationManager locations = shadowOf(manager);
		// manualMode true together with a registered listener is taken as the service having asked
		// for a location.
		if (!waitFor(() -> service.manualMode && !locations.getLocationUpdateListeners().isEmpty())) {
			throw new AssertionError("no location request");
		}
		Address address = new Address(Locale.CHINA);
		address.setAdminArea(province);
		address.setLocality(city);
		address.setSubLocality(district);
		// The geocoder is read by reflection from locationClient's geocoder field, and its reply
		// is set before any fix is sent, so the first fix already resolves to this address.
		shadowOf((Geocoder) ReflectionHelpers.getField(service.locationClient, "geocoder"))
				.setFromLocation(Collections.singletonList(address));
		// The listener of an earlier request can drop the fix while the service registers it
		// again, so the fix goes out until the service has taken one.
		if (!waitFor(() -> {
			if (service.manualMode) {
				for (String provider : manager.getAllProviders()) {
					locations.setProviderEnabled(provider, true);
					Location location = new Location(provider);
					location.setLatitude(lat);
					location.setLongitude(lon);
					locations.simulateLocation(location);
				}
			}
			// manualMode going back to false is the sign that the service has taken a fix; until
			// then each poll enables every provider again and sends the fix through all of them.
			return !service.manualMode;
		})) {
			throw new AssertionError("no fix taken");
		}
	}

	/** Runs the main looper, with the clock, until the condition holds; false after 20 s. */
	static boolean waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 400; i++) {
			// idleFor moves the looper's clock 50 ms, making delayed messages due, and the real
			// sleep below gives background threads time. 400 rounds make the 20 s limit in looper
			// time, and about as long in real time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				// An interrupt ends the wait early and reports false, the same result as a
				// timeout.
				return false;
			}
		}
		return false;
	}
}
