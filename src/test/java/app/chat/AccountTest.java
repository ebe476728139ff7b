package app.chat;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Test
	public void firstRunRegistersLogsInAndShowsTheMainScreen() throws Exception {
		AppHost.startServer();
		MainActivity activity = AppHost.start().get();
		Dialog login = ShadowDialog.getLatestDialog();
		login.findViewById(R.id.btn3).performClick();
		View menu = activity.findViewById(R.id.main_ico_zj);
		assertTrue(AppHost.waitFor(() -> menu.isShown()));
	}
}
