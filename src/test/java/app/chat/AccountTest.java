/*
 * Drives MainActivity under Robolectric through its account flows against the local Server that
 * AppHost starts: registering, logging in through the login dialog, the sync after login, the
 * password reminder and password change, and relogin and exit. Each test reads app state in three
 * places: the views of the latest dialog from ShadowDialog, ServiceProxy's static maps, and
 * settings in MessageDbHelper. Every wait goes through AppHost.waitFor, so an assert on its result
 * fails after its time limit rather than hanging.
 */
package app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.pub.AppConstants;
import app.pub.MessageDbHelper;
import app.pub.ServiceProxy;

/** A1-A8: logging in, registering, the sync after login, the default password, re-login and exit. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/** Each test starts as a fresh install: no stored account, the password reminder on. */
	@Before
	public void freshInstall() {
		// The value "0" is what the later asserts treat as no stored account; resetting all three
		// keys keeps a login saved by an earlier test from skipping the login dialog.
		MessageDbHelper store = MessageDbHelper.getInstance(RuntimeEnvironment.getApplication());
		store.saveSetting(AppConstants.loginKey, "0");
		store.saveSetting(AppConstants.passKey, "0");
		store.saveSetting(AppConstants.noRemindKey, "0");
	}

	/** Whether the latest dialog shows and holds the view id. */
	private static boolean shown(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Needs all three: a dismissed dialog stays the latest one, and an unrelated dialog lacks
		// the id.
		return dialog != null && dialog.isShowing() && dialog.findViewById(id) != null;
	}

	private static boolean menuShows(MainActivity main, String account) {
		// Logged in means the menu icon is visible and ServiceProxy's p1 holds this account;
		// paramMap stays null until a reply has set it.
		return main.findViewById(R.id.main_ico_zj).isShown() && ServiceProxy.paramMap != null
				&& account.equals(ServiceProxy.paramMap.get("p1"));
	}

	/** Launches and registers a new number in the login dialog, with "remember" checked. */
	private static ActivityController<MainActivity> register() throws Exception {
		// startServer does nothing after its first call, so this and AppHost.login can be mixed in
		// any order.
		AppHost.startServer();
		ActivityController<MainActivity> launch = AppHost.start();
		MainActivity main = launch.get();
		assertTrue(AppHost.waitFor(() -> shown(R.id.btn3)));
		Dialog login = ShadowDialog.getLatestDialog();
		((CheckBox) login.findViewById(R.id.mych1)).setChecked(true);
		login.findViewById(R.id.btn3).performClick();
		// account changes from the "0" that freshInstall stored once registration succeeds;
		// waiting for the menu as well keeps later steps from running before the main screen is
		// ready.
		assertTrue(AppHost.waitFor(() -> !main.account.equals("0") && menuShows(main, main.account)));
		return launch;
	}

	/** Enters the new password twice in the latest dialog and confirms. */
	private static void enterPassword(String first, String second) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.ddnote_pass11)).setText(first);
		((EditText) dialog.findViewById(R.id.ddnote_pass22)).setText(second);
		// The second field is what the app compares with the first, so passing two different
		// strings exercises the mismatch case.
		dialog.findViewById(R.id.ddnote_qd).performClick();
	}

	/** Lets the main menu's debounce pass, as between a user's taps. */
	private static void debounce(MainActivity main) {
		// The waitFor result is ignored, so after its limit the test carries on with the next tap
		// anyway.
		AppHost.waitFor(() -> new java.util.Date().getTime() - main.lastCheckTime > AppConstants.shortDelayMs);
	}

	@Test
	public void firstRunRegistersLogsInAndShowsTheMainScreen() throws Exception {
		MainActivity activity = AppHost.login();
		// p1 of the last reply is the logged-in account, and the remembered login stores the same
		// number under loginKey.
		assertNotNull(ServiceProxy.paramMap.get("p1"));
		assertEquals(ServiceProxy.paramMap.get("p1"), activity.store.getSetting(app.pub.AppConstants.loginKey));
	}

	@Test
	public void peerRegistersAndLogsIn() throws Exception {
		AppHost.startServer();
		Peer peer = new Peer();
		assertNotNull(peer.token);
	}

	@Test
	public void dialogRefusesAWrongPasswordLogsInAnotherAccountAndTheNextLaunchLogsInDirectly_A2_A7_A1() throws Exception {
		AppHost.startServer();
		Peer peer = new Peer();
		ActivityController<MainActivity> launch = AppHost.start();
		MainActivity first = launch.get();
		// btn2 appears only in the login dialog, so this waits until the app has shown it.
		assertTrue(AppHost.waitFor(() -> shown(R.id.btn2)));
		Dialog login = ShadowDialog.getLatestDialog();
		login.findViewById(R.id.btn2).performClick(); // switch account: the number becomes editable
		((EditText) login.findViewById(R.id.ed1)).setText(peer.account);
		((EditText) login.findViewById(R.id.ed2)).setText("654321");
		login.findViewById(R.id.btn1).performClick();
		// The refused login opens a fresh login dialog, so the wait also requires an instance
		// other than the one just clicked.
		assertTrue(AppHost.waitFor(() -> shown(R.id.btn2) && ShadowDialog.getLatestDialog() != login));
		// A refused password leaves loginKey at the "0" from freshInstall.
		assertEquals("0", first.store.getSetting(AppConstants.loginKey));
		Dialog again = ShadowDialog.getLatestDialog();
		// The new dialog carries over the number entered before.
		assertEquals(peer.account, ((EditText) again.findViewById(R.id.ed1)).getText().toString());
		((EditText) again.findViewById(R.id.ed2)).setText("123456");
		((CheckBox) again.findViewById(R.id.mych1)).setChecked(true);
		again.findViewById(R.id.btn1).performClick();
		assertTrue(AppHost.waitFor(() -> menuShows(first, peer.account)));
		// Checking mych1 before logging in is what makes the app store the password.
		assertEquals("123456", first.store.getSetting(AppConstants.passKey));
		// A7: the default-password reminder follows the login; "不再提示" turns it off
		assertTrue(shown(R.id.ddnote_qx));
		ShadowDialog.getLatestDialog().findViewById(R.id.ddnote_qx).performClick();
		// A1: the next launch logs in with the stored account, showing neither dialog
		launch.pause().stop().destroy();
		MainActivity next = AppHost.start().get();
		assertTrue(AppHost.waitFor(() -> next.findViewById(R.id.main_ico_zj).isShown()));
		assertEquals(peer.account, next.account);
		assertFalse(shown(R.id.btn2) || shown(R.id.ddnote_qx));
	}

	@Test
	public void nextLoginAfterTenHoursFetchesTheProfileAndSyncsTheLists_A4() throws Exception {
		ActivityController<MainActivity> launch = register();
		MainActivity first = launch.get();
		String me = first.account;
		Peer fan = new Peer();
		fan.sendTo(me, "19", "1", "2"); // the peer follows this user
		Peer self = new Peer(me, ServiceProxy.levelCode);
		// 77 = 38 + 38 + 1, so the list arrives on two full pages and a third of one. Each friend
		// sends to this user and this user sends back, making the link in both directions.
		for (int i = 0; i < 77; i++) { // friends on three pages of 38
			Peer friend = new Peer();
			friend.sendTo(me, "9", "3", "4");
			self.sendTo(friend.account, "9", "3", "5", "1");
		}
		// With both stored times at "0" the next launch finds them due, which is what makes it
		// fetch again.
		first.store.saveSetting(me + AppConstants.syncTimeSuffix, "0"); // both last done long ago
		first.store.saveSetting(me + "GGUP56", "0");
		launch.pause().stop().destroy();
		MainActivity next = AppHost.start().get();
		// The GGUP56 setting moving off "0" shows the profile fetch ran; the list of type 2
		// holding one entry shows the follower arrived.
		assertTrue(AppHost.waitFor(() -> !next.store.getSetting(me + "GGUP56").equals("0")
				&& next.store.getWdList(2, me, false).size() == 1));
		assertEquals(fan.account, ((java.util.HashMap) next.store.getWdList(2, me, false).get(0)).get("p1"));
		assertTrue(AppHost.waitFor(() -> next.store.getLyList(me) != null && next.store.getLyList(me).size() == 77));
	}

	@Test
	public void defaultPasswordIsReplacedOnlyByTwoEqualEntriesOfAtLeastFour_A6() throws Exception {
		MainActivity main = register().get();
		assertTrue(shown(R.id.ddnote_qx)); // (a) the reminder after login
		enterPassword("abcd", "abce");
		debounce(main);
		// The mismatched pair sent no 1014 request to the server.
		assertFalse(ServiceProxy.extraMap.containsKey(AppConstants.requestCode1014)); // nothing was sent
		main.findViewById(R.id.main_ico_hy).performClick(); // (b) still the default password: the icon asks for a new one
		assertTrue(AppHost.waitFor(() -> shown(R.id.ddnote_hl)));
		enterPassword("abc", "abc");
		// The too-short entry is refused with a toast, and passKey stays unchanged.
		assertTrue(AppHost.waitFor(() -> "密码长度至少为4位".equals(ShadowToast.getTextOfLatestToast())));
		debounce(main);
		main.findViewById(R.id.main_ico_hy).performClick();
		enterPassword("abcd", "abcd");
		assertTrue(AppHost.waitFor(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast())));
		// Once the change succeeds, the new password replaces the default under passKey.
		assertEquals("abcd", main.store.getSetting(AppConstants.passKey));
		debounce(main);
		// With the default password gone, the same icon now starts sjw_mychat instead of asking
		// for a new password.
		assertTrue(AppHost.open(main, main.findViewById(R.id.main_ico_hy)) instanceof sjw_mychat);
	}

	@Test
	public void reloginLogsInAgainAndExitFinishes_A8() throws Exception {
		MainActivity main = register().get();
		ShadowDialog.getLatestDialog().findViewById(R.id.ddnote_fq).performClick(); // "later" on the reminder
		// no dialog of the app offers these choices: they are posted as the choice dialogs post them
		main.handler.obtainMessage(AppConstants.mode11, "重新登录").sendToTarget();
		assertTrue(AppHost.waitFor(() -> shown(R.id.ddnote_fq))); // logged in again: the reminder is back
		main.handler.obtainMessage(AppConstants.mode11, "退出应用").sendToTarget();
		// Exit finishes MainActivity; isFinishing turns true before it is destroyed.
		assertTrue(AppHost.waitFor(main::isFinishing));
	}
}
