package app.chat;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Does the system's part for the app under Robolectric, as a device would: grants the permissions the
 * manifest asks for, creates mhdservice and hands its binder to bindService, then starts MainActivity.
 */
final class AppHost {

	static mhdservice service;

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
}
