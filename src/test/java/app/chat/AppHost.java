package app.chat;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.server.Server;

/**
 * Does the system's part for the app under Robolectric, as a device would: grants the permissions the
 * manifest asks for, creates mhdservice and hands its binder to bindService, then starts MainActivity.
 * The server stand-in runs on this machine for the whole test run.
 */
final class AppHost {

	static mhdservice service;

	private static Server server;

	static synchronized void startServer() throws Exception {
		if (server == null) {
			server = new Server();
			server.start();
		}
	}

	static ActivityController<MainActivity> start() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
		service = Robolectric.buildService(mhdservice.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, mhdservice.class),
				service.onBind(new Intent(app, mhdservice.class)));
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	/** Runs the main looper, with the clock, until the condition holds; false after 20 s. */
	static boolean waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return false;
	}
}
