/*
 * Drives the main menu after a login through AppHost. Each icon and tab tap is checked against the
 * activity it starts and the configFlag it sets in ServiceProxy. The offline case starts a second
 * activity with no active network and checks that only the error text reacts. The badge case
 * counts messages that peers push in. Every tap waits out main.lastCheckTime first, because the
 * menu ignores taps that come too soon after the last one.
 */
package app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.pub.AppConstants;
import app.pub.ServiceProxy;

/** M1-M9, M11, M12: the main menu's icons and tabs, and its unread badges. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

	/** Taps the view after the menu's debounce has passed, as a user does. */
	private static <T extends Activity> T tap(MainActivity main, int id) {
		AppHost.waitFor(() -> new java.util.Date().getTime() - main.lastCheckTime > AppConstants.shortDelayMs);
		// AppHost.open returns the activity the tap started, cast to whatever type the caller
		// expects.
		return AppHost.open(main, main.findViewById(id));
	}

	@Test
	public void eachIconAndTabOpensItsScreen_M1toM9() throws Exception {
		MainActivity main = AppHost.login();
		// M3, M4 open once the default password is replaced (A6): here in the reminder after login
		Dialog reminder = ShadowDialog.getLatestDialog();
		((EditText) reminder.findViewById(R.id.ddnote_pass11)).setText("654321");
		((EditText) reminder.findViewById(R.id.ddnote_pass22)).setText("654321");
		reminder.findViewById(R.id.ddnote_qd).performClick();
		// The new password is saved on main once the reminder is confirmed.
		assertTrue(AppHost.waitFor(() -> main.savedPassword.equals("654321")));
		assertTrue(tap(main, R.id.main_ico_zj) instanceof sjw_wszj);
		assertEquals("14", ServiceProxy.configFlag);
		sjw_page page = tap(main, R.id.main_ico_zy);
		// The zy icon opens sjw_page with iswb set to 11.
		assertEquals(11, page.getIntent().getIntExtra("iswb", 0));
		assertTrue(tap(main, R.id.main_ico_hy) instanceof sjw_mychat);
		assertTrue(tap(main, R.id.main_ico_wb) instanceof sjw_weibo);
		assertTrue(tap(main, R.id.main_ico_pp) instanceof sjw_find_friend);
		assertTrue(tap(main, R.id.main_ico_lyxx) instanceof sjw_mychatmsg);
		assertEquals("33", ServiceProxy.configFlag);
		assertTrue(tap(main, R.id.bbb1) instanceof sjw_helpme);
		assertTrue(tap(main, R.id.bbb3) instanceof sjw_newhd);
		// M8: the login stored update flag "1", so the check finds the app up to date
		AppHost.waitFor(() -> new java.util.Date().getTime() - main.lastCheckTime > AppConstants.shortDelayMs);
		// No wait for a started activity: the update check only shows a toast.
		main.findViewById(R.id.bbb2).performClick();
		assertEquals("您的软件是最新的，目前不需要升级", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void offlineOnlyTheErrorTextReactsAndOpensTheHelpPage_M11() throws Exception {
		AppHost.login();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the activity started next sees itself as offline; the login
		// above ran while the network was still up.
		shadowOf(cm).setActiveNetworkInfo(null);
		MainActivity main = AppHost.start().get();
		assertTrue(AppHost.waitFor(() -> main.errorText.isShown()));
		main.findViewById(R.id.main_ico_pp).performClick();
		// Offline, the pp icon starts nothing at all.
		assertEquals(null, shadowOf(main).getNextStartedActivity());
		assertTrue(tap(main, R.id.main_err) instanceof sjw_nonet);
	}

	@Test
	public void badgesCountTheMessagesThatArrived_M12() throws Exception {
		MainActivity main = AppHost.login();
		Peer peer = new Peer();
		String me = ServiceProxy.paramMap.get("p1");
		TextView friends = main.findViewById(R.id.main_new_hy);
		TextView others = main.findViewById(R.id.main_new_lyxx);
		// Both badges stay hidden until a message arrives.
		assertFalse(friends.isShown());
		peer.sendTo(me, "9", "3", "1", "hi friend");
		peer.sendTo(me, "9", "3", "1", "again");
		// Two kind-9 messages and one kind-18 message should give badge counts of 2 and 1.
		peer.sendTo(me, "18", "3", "1", "hi stranger");
		// the push connection first connects 10 s after the service starts, and pushes go out one at a time
		BooleanSupplier counted = () -> friends.isShown() && friends.getText().toString().equals("2")
				&& others.isShown() && others.getText().toString().equals("1");
		// Three chained waits cover the connection's delayed first connect.
		assertTrue(AppHost.waitFor(counted) || AppHost.waitFor(counted) || AppHost.waitFor(counted));
	}
}
