package app.chat;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startsAndShowsTheMainLayout() {
		ActivityController<MainActivity> launch = AppHost.start();
		MainActivity activity = launch.get();
		// lay_main is set; its menu stays hidden behind the start text until a login succeeds
		assertNotNull(activity.findViewById(R.id.main_ico_zj));
		assertTrue(activity.findViewById(R.id.jfm1).isShown());
		// closed, it lets go of the service it bound
		launch.pause().stop().destroy();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
	}
}
