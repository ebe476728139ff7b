/*
 * Exercises the settings screen and the other side screens against the test server. Each test logs
 * in through main() and opens screens by clicking their buttons with open and tap. Where it can,
 * it checks the outcome in three places: the screen's widgets, the values in ServiceProxy.paramMap
 * or the local store, and what the server tells a separate Peer. Every tap and open goes through
 * settle, which spaces them more than AppConstants.shortDelayMs apart; a click that comes too soon
 * after the last one may be filtered out by the screen.
 */
package app.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Looper;
import android.os.Vibrator;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import com.android.internal.telephony.ISms;

import app.pub.AppConstants;
import app.pub.ServiceProxy;

/** Settings (S1-S10), help, no network, the magazine, clearing unread counts and the crash dialog. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest
{
	/**
	 * Time of the last tap or open, shared by all helpers and tests in this JVM; it starts at
	 * zero, so the first settle's condition already holds.
	 */
	private static long lastTap;

	/** Waits out the screens' filter of quick taps (AppConstants.shortDelayMs). */
	private static void settle()
	{
		// Waits until more than shortDelayMs plus 50 ms have passed since the previous tap. For
		// example, if shortDelayMs were 500, a tap at t=1000 lets the next one go at t=1551 or
		// later.
		AppHost.waitFor(() -> System.currentTimeMillis() - lastTap > AppConstants.shortDelayMs + 50);
		// Stamped before the click, so the next settle counts from this moment.
		lastTap = System.currentTimeMillis();
	}

	private static void tap(View view)
	{
		settle();
		view.performClick();
		// Runs what the click posted to the main looper, such as a dialog or toast, before the
		// caller checks for it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static <T extends Activity> T open(Activity from, int id)
	{
		settle();
		// Settles first, because opening a screen is a tap on that view.
		return AppHost.open(from, from.findViewById(id));
	}

	/** Logs in and closes the default-password notice that the login may show, as a user would. */
	private static MainActivity main() throws Exception
	{
		MainActivity main = AppHost.login();
		// Only dialogs still showing that contain ddnote_fq count as the notice; tapping that
		// button closes it, so later getLatestDialog calls see the test's own dialogs.
		for (Dialog notice : ShadowDialog.getShownDialogs())
			if (notice.isShowing() && notice.findViewById(R.id.ddnote_fq) != null)
				tap(notice.findViewById(R.id.ddnote_fq));
		return main;
	}

	private static sjw_newhd settings(MainActivity main)
	{
		// bbb3 on the main screen opens the settings screen sjw_newhd.
		return open(main, R.id.bbb3);
	}

	/** Types text into the latest dialog's edit box and taps its first button. */
	private static void answer(String text)
	{
		// The dialog shown last must have the mysim box and the queding button; otherwise setText
		// or the tap hits a null view.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.mysim)).setText(text);
		tap(dialog.findViewById(R.id.queding));
	}

	private static Map<String, String> profileOnServer(String id) throws Exception
	{
		// A fresh Peer asks the server for the account's profile; get(1) skips the header map at
		// index 0 and takes the first data row.
		return new Peer().send("1", "2", "1", id).get(1);
	}

	@Test
	public void invisibleModeS1IsSetOnTheServer() throws Exception
	{
		sjw_newhd settings = settings(main());
		// The setting toggles, so the expected value is the opposite of the current one: a
		// hideMode of 1 expects 2, and anything else expects 1.
		String wanted = settings.hideMode.equals("1") ? "2" : "1";
		tap(settings.hideStatusCheck);
		// The toast shows that the server's answer has arrived; only then are paramMap and the
		// server's profile checked.
		assertTrue(AppHost.waitFor(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(wanted, ServiceProxy.paramMap.get("p34"));
		// The box is ticked exactly when the new mode is 1.
		assertEquals(wanted.equals("1"), settings.hideStatusCheck.isChecked());
		assertEquals(wanted, profileOnServer(ServiceProxy.paramMap.get("p1")).get("p34"));
	}

	@Test
	public void alertOptionS2DecidesTheVibrationAndBackS10ReturnsToTheMenuThenLeaves() throws Exception
	{
		sjw_newhd settings = settings(main());
		// Opens the alert options in noteScroll before the option box is tapped.
		tap(settings.silentText);
		assertEquals(View.VISIBLE, settings.noteScroll.getVisibility());
		// The option is kept as the presence of the LYDL_ZD key, so the tap must flip whether that
		// key exists.
		boolean before = ServiceProxy.hasKey("LYDL_ZD");
		tap(settings.dlZdCheck);
		assertEquals(!before, ServiceProxy.hasKey("LYDL_ZD"));
		assertEquals(!before, settings.dlZdCheck.isChecked());
		// a one-to-one message alert
		AppHost.service.alarmType = 3;
		AppHost.service.alarmState = 0;
		// The service's alarm fields are set by hand and handleNotice is called on it directly, so
		// no pushed message is needed; vibration must then follow the option just set.
		mhdservice.handleNotice(AppHost.service, true);
		Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
		assertEquals(!before, shadowOf(vibrator).isVibrating());
		// The first back only returns from the options to the menu; the second one finishes the
		// screen.
		tap(settings.upButton);
		assertEquals(View.VISIBLE, settings.menuLayout.getVisibility());
		assertFalse(settings.isFinishing());
		tap(settings.upButton);
		assertTrue(settings.isFinishing());
	}

	@Test
	public void passwordHintS3IsToggledAndStored() throws Exception
	{
		sjw_newhd settings = settings(main());
		// Any stored value other than "no" counts as on, and the tap must store the opposite.
		boolean on = !settings.settings.getSetting(AppConstants.mmtsKey).equals("no");
		tap(settings.passwordHintCheck);
		assertEquals(on ? "no" : "yes", settings.settings.getSetting(AppConstants.mmtsKey));
		assertEquals(!on, settings.passwordHintCheck.isChecked());
		// The label names what the next tap would do: with the hint just turned off it reads
		// 打开密码提示.
		assertEquals(on ? "打开密码提示" : "关闭密码提示", settings.passwordHintText.getText().toString());
	}

	@Test
	public void changePasswordS4AsksForTheOldOneAndTheServerTakesTheNew() throws Exception
	{
		MainActivity main = main();
		// The stored password is read so that it can be changed to "pw" + old and back again,
		// leaving the account as it was; for example, 123456 becomes pw123456 and then 123456
		// again.
		String old = main.store.getSetting(AppConstants.passKey);
		changePassword(main, "pw" + old, old);
		assertEquals("pw" + old, main.store.getSetting(AppConstants.passKey));
		// the server now holds the new one: changing back with it as the old password succeeds
		changePassword(main, old, "pw" + old);
		assertEquals(old, main.store.getSetting(AppConstants.passKey));
	}

	private static void changePassword(MainActivity main, String password, String old)
	{
		// set_txt_mm opens the edit screen sjw_xiugai for the password; in the next test
		// set_txt_yx opens the same screen for the email.
		sjw_xiugai edit = open(settings(main), R.id.set_txt_mm);
		edit.editText.setText(password);
		tap(edit.findViewById(R.id.xg_xiugai));
		// The new password goes into the edit box and the old one into the confirm dialog that the
		// edit button opens.
		answer(old);
		// Polls until the screen finishes; the assertions after this call rely on that.
		assertTrue(AppHost.waitFor(edit::isFinishing));
		// as the system does with a finished screen
		edit.onDestroy();
	}

	@Test
	public void changeEmailS5OnTheServer() throws Exception
	{
		sjw_xiugai edit = open(settings(main()), R.id.set_txt_yx);
		edit.editText.setText("me@example.org");
		tap(edit.findViewById(R.id.xg_xiugai));
		assertTrue(AppHost.waitFor(edit::isFinishing));
		// p12 must hold the email both in the service's map and in the server's profile.
		assertEquals("me@example.org", ServiceProxy.paramMap.get("p12"));
		assertEquals("me@example.org", profileOnServer(ServiceProxy.paramMap.get("p1")).get("p12"));
	}

	@Test
	public void recommendS6SendsTheInviteToEachNumberOnce() throws Exception
	{
		// Must come before any SMS work, because the page's sending asks the isms service.
		withSmsService();
		sjw_tuijian page = open(settings(main()), R.id.set_txt_tj);
		tap(page.sendButton);
		// The first number is entered twice; only one copy of it may be kept, so two numbers
		// remain, in the order they were added.
		for (String number : new String[] { "13800000001", "13800000001", "13800000002" })
		{
			tap(page.cd2Button);
			answer(number);
		}
		assertEquals(Arrays.asList("13800000001", "13800000002"), page.phones);
		tap(page.sendButton);
		// The last message goes to the last number added, and its parts joined back give smsText,
		// so nothing of the text is lost.
		ShadowSmsManager.TextMultipartParams sms = shadowOf(SmsManager.getDefault())
				.getLastSentMultipartTextMessageParams();
		assertEquals("13800000002", sms.getDestinationAddress());
		assertEquals(page.smsText.getText().toString(), String.join("", sms.getParts()));
	}

	/** Gives the device the system SMS service that Robolectric lacks (SmsManager.divideMessage asks it). */
	private static void withSmsService()
	{
		Binder binder = new Binder();
		// A dynamic proxy answers every ISms call: asBinder gives the binder, int methods give 1,
		// boolean methods give false and everything else gives null.
		ISms service = (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(), new Class<?>[] { ISms.class },
				(proxy, method, args) -> method.getName().equals("asBinder") ? binder
						: method.getReturnType() == int.class ? 1 : method.getReturnType() == boolean.class ? false : null);
		ShadowServiceManager.addBinderService("isms", ISms.class, service);
	}

	@Test
	public void blacklistS7RemovalReachesTheServer() throws Exception
	{
		MainActivity main = main();
		String me = ServiceProxy.paramMap.get("p1");
		Peer peer = new Peer();
		sjw_newhd settings = settings(main);
		// blacklisting as a profile's confirm dialog does it
		settings.loader.showSelectSendDialog("", "", new String[] { "确定拉黑" }, peer.account, me);
		// The loader's dialog is called directly with the single choice 确定拉黑 and the peer's
		// account as target, then that choice is clicked with its real row view.
		ListView confirm = ShadowDialog.getLatestDialog().findViewById(R.id.sele_list);
		confirm.performItemClick(confirm.getAdapter().getView(0, null, confirm), 0, 0);
		// Checked from the peer's side: the server must list me among the accounts that have the
		// peer on their black list.
		assertTrue(AppHost.waitFor(() -> listedBy(peer).contains(me)));
		sjw_remove blacklist = open(settings, R.id.set_txt_hmd);
		assertEquals(1, blacklist.adapter.getCount());
		// Tapping the one row removes it from the adapter at once; the server's change is awaited
		// separately.
		tap(blacklist.adapter.getView(0, null, null));
		assertEquals(0, blacklist.adapter.getCount());
		assertTrue(AppHost.waitFor(() -> !listedBy(peer).contains(me)));
	}

	/** The accounts that have peer on their black list, as the server tells peer. */
	private static List<String> listedBy(Peer peer)
	{
		try
		{
			// skip(1) drops the header map and each later row's p1 is an account; any failure is
			// rethrown as AssertionError, so listedBy declares no checked exception and fits
			// inside the waitFor conditions.
			return peer.send("16", "1", "8", "1").stream().skip(1).map(row -> row.get("p1")).toList();
		}
		catch (Exception e)
		{
			throw new AssertionError(e);
		}
	}

	@Test
	public void upgradeA5SaysCurrentAndS8InstallsTheServersRelease() throws Exception
	{
		// a restart: a login (not the first run's registration) brings the release's path
		main().onDestroy();
		// The second login, after onDestroy, is the one the assertions use.
		MainActivity main = main();
		// bbb2 runs the upgrade check on the main screen; with the installed release current, it
		// only shows the toast.
		tap(main.findViewById(R.id.bbb2));
		assertEquals("您的软件是最新的，目前不需要升级", ShadowToast.getTextOfLatestToast());
		tap(settings(main).setupButton);
		// A one-element array lets the lambda hand the started intent out of the poll.
		Intent[] installer = new Intent[1];
		assertTrue(AppHost.waitFor(() -> (installer[0] = shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedActivity()) != null));
		assertEquals(Intent.ACTION_VIEW, installer[0].getAction());
		assertEquals("application/vnd.android.package-archive", installer[0].getType());
		// The downloaded file must match the server's release byte for byte; the release path is
		// relative to the directory the tests run in.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/files/soft/app-1.apk")),
				Files.readAllBytes(new File(installer[0].getData().getPath()).toPath()));
	}

	@Test
	public void logoutS9A9ClearsThePasswordAndLeaves() throws Exception
	{
		MainActivity main = main();
		String password = main.store.getSetting(AppConstants.passKey);
		sjw_newhd settings = settings(main);
		tap(settings.logoutButton);
		// Logout must unbind the service, clear the stored password and finish the settings
		// screen.
		assertFalse(ServiceProxy.isBound);
		assertEquals("", main.store.getSetting(AppConstants.passKey));
		assertTrue(settings.isFinishing());
		// Restores the stored password for whatever runs afterwards.
		main.store.saveSetting(AppConstants.passKey, password);
	}

	@Test
	public void clearAllUnreadM10() throws Exception
	{
		MainActivity main = main();
		String me = ServiceProxy.paramMap.get("p1");
		// A stored message from another account gives an unread count for the main screen to show.
		main.store.saveMessage(new HashMap<String, String>(Map.of("j", "10999", "m", me, "p2", "1", "f", "18", "kk", "3",
				"p1", "hi")), "2", "未知", "1", me);
		// as the service marks the counts for a new message
		ServiceProxy.setMode(true);
		// updateCounts reads the mode set above and shows the main_new_lyxx marker.
		main.updateCounts();
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_new_lyxx).getVisibility());
		tap(main.findViewById(R.id.bbb4));
		ListView choice = ShadowDialog.getLatestDialog().findViewById(R.id.sele_list);
		// The first choice of bbb4's dialog clears every unread count; after that, 9 must have
		// none and the marker must be hidden.
		choice.performItemClick(choice.getAdapter().getView(0, null, choice), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, main.store.countUnreadOther("9"));
		assertEquals(View.GONE, main.findViewById(R.id.main_new_lyxx).getVisibility());
	}

	@Test
	public void helpFeedbackIsStoredByTheServer() throws Exception
	{
		MainActivity main = main();
		sjw_helpme help = open(main, R.id.bbb1);
		Intent[] reply = new Intent[1];
		// Registered before the tap so the reply broadcast can't come unseen; only replies whose
		// actionType is suggestionCmd are kept.
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				if (intent.getIntExtra(AppConstants.actionType, 0) == AppConstants.suggestionCmd)
					reply[0] = intent;
			}
		}, new IntentFilter(AppHost.service.replyAction));
		help.contentEdit.setText("多一些夜店");
		tap(help.findViewById(R.id.myaddadd));
		assertEquals("建议发送成功", ShadowToast.getTextOfLatestToast());
		assertTrue(AppHost.waitFor(() -> reply[0] != null));
		// The reply carries a task id under actionId, and takeTask returns the rows stored for it;
		// the first row's p1 must be 1.
		List<HashMap<String, String>> rows = main.store.takeTask(reply[0].getStringArrayExtra(AppConstants.actionId)[0]);
		assertEquals("1", rows.get(0).get("p1"));
	}

	@Test
	public void offlineOnlyTheErrorLineReactsAndOpensTheNoNetworkPage() throws Exception
	{
		main();
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// DISCONNECTED on wifi is set before the start, so the new MainActivity comes up offline.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		MainActivity offline = AppHost.start().get();
		tap(offline.findViewById(R.id.bbb1));
		// Offline, bbb1 starts nothing; only main_err opens sjw_nonet, and its mycd1 finishes that
		// page.
		assertNull(shadowOf(offline).getNextStartedActivity());
		sjw_nonet page = open(offline, R.id.main_err);
		tap(page.findViewById(R.id.mycd1));
		assertTrue(page.isFinishing());
	}

	@Test
	public void magazineListsIssuesAndArticlesAndOpensOneWithItsImages() throws Exception
	{
		sjw_wszj nearby = open(main(), R.id.main_ico_zj);
		// Row 0 of feedLoader is built directly with getView to reach its sel1 tile; settle stands
		// in for tap's spacing before the open.
		tap(nearby.findViewById(R.id.shop_clear));
		View tiles = nearby.feedLoader.getView(0, null, nearby.listView);
		settle();
		sjw_myggg magazine = AppHost.open(nearby, tiles.findViewById(R.id.sel1));
		// Waits until both spinners are filled from the server, with 2 and 1 entries in the test
		// data.
		assertTrue(AppHost.waitFor(() -> magazine.hzzsSpinner.getAdapter() != null
				&& magazine.hzzsSpinner.getAdapter().getCount() == 2 && magazine.clfsSpinner.getAdapter().getCount() == 1));
		tap(magazine.hzzsCheckBox);
		tap(magazine.selectButton);
		assertTrue(AppHost.waitFor(() -> magazine.listShown));
		// The articles come back in the server's order.
		List<String> titles = magazine.itemData.stream().map(row -> (String) row.get("bt")).toList();
		assertEquals(Arrays.asList("底妆三步", "选对粉底色号"), titles);
		settle();
		// Rows are tagged with their index, so tag 0 is the first article.
		sjw_gg_more article = AppHost.open(magazine, magazine.findViewById(R.id.myggg_item_list).findViewWithTag(0));
		assertEquals("底妆三步", ((TextView) article.findViewById(R.id.gg_bt3)).getText().toString());
		assertEquals("化妆知识 第1期", ((TextView) article.findViewById(R.id.gg_biaoqian1)).getText().toString());
		assertTrue(AppHost.waitFor(() -> article.imageAdapter.paths.size() == 2));
		// restored by the system after the app's process was ended, the article opens without the shared map
		ServiceProxy.cacheMap = null;
		// Building and setting up the screen with cacheMap null must not throw; that is the whole
		// check.
		org.robolectric.Robolectric.buildActivity(sjw_gg_more.class).setup();
	}

	@Test
	public void anUncaughtExceptionShowsTheCrashDialog() throws Exception
	{
		main();
		// Calls the installed default handler on the test thread itself; the dialog comes later,
		// so the check polls.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException());
		assertTrue(AppHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog));
		assertEquals("发生了未知异常，已记录到日志",
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
	}
}
