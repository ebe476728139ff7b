/*
 * Exercises the find-friend screen, its dialogs and the follow page under Robolectric, against
 * real peer accounts that talk to the same server as the app. Each test logs in through AppHost
 * and opens the screen from the main menu's icon. It then taps rows, buttons and dialog items, and
 * checks three things: what the screen shows, what the app stored in MessageDbHelper,
 * ServiceProxy.paramMap or a file, and what a peer's own query returns through listed. Taps wait
 * out the screen's debounce before clicking. Asynchronous results are polled with AppHost.waitFor,
 * sometimes chained with || so a slow push gets more rounds.
 */
package app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.pub.AppConstants;
import app.pub.MessageDbHelper;
import app.pub.ServiceProxy;
import app.pub.Utils;

/**
 * Shares three peers and the main activity in static fields, which nearby fills; the helper
 * methods find a peer's row by account and drive dialogs by the label of an item.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

	/**
	 * A woman whose sent position lies 0.01 degrees from the fix in both coordinates, inside the
	 * same district; most tests wait for her row.
	 */
	private static Peer her;

	/**
	 * A man who differs from her in sex and in the province-level fields he sends, yet sits near
	 * the fix, so the nearby list shows him while the sex-and-area search leaves him out.
	 */
	private static Peer him;

	/**
	 * Sends only a position near the fix; the report test uses him to block me and then checks
	 * that greeting him gives a toast instead of a dialog.
	 */
	private static Peer blocker;

	/**
	 * Reassigned on every login through nearby; later steps read its lastCheckTime to wait out the
	 * menu's tap guard before reopening the screen.
	 */
	private static MainActivity main;

	/** Hands the service's pending location request a fix in 广东省 广州市 天河区. */
	private static void fix() {
		// The peers' positions (113.33/23.13, 113.34/23.14, 113.35/23.15) are 0.01 to 0.03 degrees
		// from this point, so all three fall near it.
		AppHost.fix(23.12, 113.32, "广东省", "广州市", "天河区");
	}

	/** Two users near me (a woman and a man), the find-friend screen opened and fixed, her row listed. */
	private static sjw_find_friend nearby() throws Exception {
		// Logs in anew on every call, so main always holds the activity of the latest login.
		main = AppHost.login();
		// The peers are created and placed only while her is still null; later calls reuse the
		// same three accounts.
		if (her == null) {
			her = new Peer();
			him = new Peer();
			blocker = new Peer();
			blocker.send("1", "1", "10", "广东省", "广州市", "天河区", "0", "0", "0", "113.35", "23.15", "440106");
			// The "3" commands give each peer a sex; the area search filters on it and the greet
			// dialog shows it.
			her.send("1", "1", "3", "2", "女性");
			him.send("1", "1", "3", "2", "男性");
			her.send("1", "1", "10", "广东省", "广州市", "天河区", "0", "0", "0", "113.33", "23.13", "440106");
			him.send("1", "1", "10", "北京市", "北京市", "东城区", "0", "0", "0", "113.34", "23.14", "110101");
		}
		// AppHost.open clicks the icon and returns the activity that the click started.
		sjw_find_friend screen = AppHost.open(main, main.findViewById(R.id.main_ico_pp));
		// The fix is handed only after the screen has opened, because the request it answers is
		// pending only from then on.
		fix();
		// waitFor returns false once its time runs out, so a list that never shows her fails here
		// rather than later.
		assertTrue(AppHost.waitFor(() -> index(screen, her) >= 0));
		return screen;
	}

	private static int index(sjw_find_friend screen, Peer peer) {
		List<HashMap<String, String>> rows = screen.listAdapter.items;
		// A null items list counts the same as an empty one, and both give -1.
		for (int i = 0; rows != null && i < rows.size(); i++) {
			if (peer.account.equals(rows.get(i).get("p1"))) {
				return i;
			}
		}
		return -1;
	}

	private static View row(sjw_find_friend screen, Peer peer, int id) {
		// Builds a fresh view for the peer's row through the adapter rather than reading the
		// on-screen child; an id of 0 returns the whole row.
		View row = screen.listAdapter.getView(index(screen, peer), null, screen.listView);
		return id == 0 ? row : row.findViewById(id);
	}

	private static Dialog dialog() {
		// A wait whose condition is already true only gives queued UI work a turn, so the dialog
		// that a click opened is the latest one when it is read.
		AppHost.waitFor(() -> true);
		return ShadowDialog.getLatestDialog();
	}

	private static void pick(Dialog dialog, String label) {
		ListView list = dialog.findViewById(R.id.sele_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Every item equal to the label is clicked, not only the first.
			if (label.equals(list.getAdapter().getItem(i))) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
			}
		}
	}

	private static Object shown(sjw_find_friend screen) {
		// The list carries header or footer views, so its adapter is a HeaderViewListAdapter;
		// unwrapping it allows a compare with the screen's own adapter fields.
		return ((HeaderViewListAdapter) screen.listView.getAdapter()).getWrappedAdapter();
	}

	@Test
	public void nearbyPeopleInListAndPictureModes() throws Exception {
		sjw_find_friend screen = nearby();
		assertTrue(index(screen, him) >= 0);
		assertEquals(screen.listAdapter, shown(screen));
		// editButton switches from the list adapter to nearAdapter, and its label turns to picture
		// mode.
		screen.editButton.performClick();
		assertEquals(screen.nearAdapter, shown(screen));
		assertEquals("图片模式", screen.editButton.getText().toString());
	}

	@Test
	public void greetingSetsMySexFirstThenSendsHelloWithFriendRequestAndListening() throws Exception {
		sjw_find_friend screen = nearby();
		Dialog greet = greet(screen, her);
		((CheckBox) greet.findViewById(R.id.ds_addpy)).setChecked(true);
		((CheckBox) greet.findViewById(R.id.ds_addst)).setChecked(true);
		greet.findViewById(R.id.myaddadd).performClick();
		// The sex set through greet's prompt went into the request parameters under p4.
		assertEquals("男性", ServiceProxy.paramMap.get("p4"));
		// Her list 13/1/4 holds me after the dialog's listen box was sent; the follow-page test
		// checks the same list after its own listen command.
		assertTrue(AppHost.waitFor(() -> listed(her, "13", "1", "4")));
		// Her reply on kind 9 goes straight to my account; her own query below answers at once, so
		// no wait is needed there.
		her.sendTo(ServiceProxy.paramMap.get("p1"), "9", "3", "5", "1");
		assertTrue(listed(her, "9", "1", "1"));
	}

	@Test
	public void reportAndBlacklistFromTheGreetDialogAndABlockerGetsNoDialog() throws Exception {
		sjw_find_friend screen = nearby();
		Dialog greet = greet(screen, him);
		// Report and blacklist each open a choice dialog whose confirm item is picked by its
		// label.
		greet.findViewById(R.id.ds_jbt).performClick();
		pick(dialog(), "确定举报");
		assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
		greet.findViewById(R.id.ds_lht).performClick();
		pick(dialog(), "确定拉黑");
		// After the blacklist is confirmed, his list 16/1/8 holds me.
		assertTrue(AppHost.waitFor(() -> listed(him, "16", "1", "8")));
		blocker.sendTo(ServiceProxy.paramMap.get("p1"), "16", "1", "2", "1");
		greet.findViewById(R.id.mycd1).performClick();
		String me = ServiceProxy.paramMap.get("p1");
		// the block arrives as a push on the service's long connection
		java.util.function.BooleanSupplier blocked = () -> screen.dataStore.getBlockTypes(me, blocker.account).contains("she1");
		// Two waits in a row double the time allowed; the second runs only if the first times out.
		assertTrue(AppHost.waitFor(blocked) || AppHost.waitFor(blocked));
		// Tapping the greet button on the blocker's row now gives the blacklist toast and opens no
		// greet dialog.
		row(screen, blocker, R.id.usn_opop).performClick();
		assertTrue(AppHost.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("你在对方的黑名单中")));
	}

	@Test
	public void groupAreasAndBack() throws Exception {
		sjw_find_friend screen = nearby();
		// tabClear shows historyAdapter, whose first row carries the tiles sel1 and sel2.
		screen.tabClear.performClick();
		View tiles = screen.historyAdapter.getView(0, null, screen.listView);
		AppHost.open(screen, tiles.findViewById(R.id.sel1));
		// Opening the sel1 tile leaves configFlag at "12"; sel2 below sets it to "2".
		assertEquals("12", ServiceProxy.configFlag);
		sjw_ydpp clubs = AppHost.open(screen, tiles.findViewById(R.id.sel2));
		assertEquals("yd", clubs.getIntent().getStringExtra("pos"));
		assertEquals("2", ServiceProxy.configFlag);
		// with the area picker closed before an area is chosen, a tap on the top text does nothing
		ShadowDialog.getLatestDialog().cancel();
		clubs.topText.performClick();
		// The screen's tap guard is waited out so that the back tap is not swallowed.
		AppHost.waitFor(() -> new java.util.Date().getTime() - screen.pageSeq > app.pub.AppConstants.shortDelayMs);
		AppHost.open(screen, screen.backButton);
		assertTrue(screen.isFinishing());
	}

	/** Taps the person's greet button, setting my sex first where the app asks for it; gives the greet dialog. */
	private static Dialog greet(sjw_find_friend screen, Peer peer) {
		// If the first dialog has a quding button, it is the prompt for my sex; confirming it and
		// tapping again brings up the greet dialog itself.
		row(screen, peer, R.id.usn_opop).performClick();
		Dialog dialog = dialog();
		if (dialog.findViewById(R.id.quding) != null) {
			dialog.findViewById(R.id.quding).performClick();
			row(screen, peer, R.id.usn_opop).performClick();
			dialog = dialog();
		}
		return dialog;
	}

	@Test
	public void ratingSendsMyFeeling() throws Exception {
		sjw_find_friend screen = nearby();
		row(screen, her, R.id.usn_myfeel).performClick();
		Dialog rating = dialog();
		// pj_yes picks the answer and pj_qd sends it.
		rating.findViewById(R.id.pj_yes).performClick();
		rating.findViewById(R.id.pj_qd).performClick();
		// The rated row's p32 turns to "1" in the screen's own list.
		assertTrue(AppHost.waitFor(() -> "1".equals(screen.listAdapter.items.get(index(screen, her)).get("p32"))));
		// Her fetch of my profile with 1/2/1 has the profile in the second row of the answer,
		// where p30 records the rating.
		assertEquals("1", her.send("1", "2", "1", ServiceProxy.paramMap.get("p1")).get(1).get("p30"));
	}

	@Test
	public void profileOpensFromTheRow() throws Exception {
		sjw_find_friend screen = nearby();
		// Opening a profile writes that user's map to currentUserFile, so its p1 shows whose
		// profile opened.
		AppHost.open(screen, row(screen, her, R.id.usn_img));
		assertEquals(her.account, ((HashMap) app.pub.Utils.readFile(app.pub.AppConstants.currentUserFile)).get("p1"));
	}

	@Test
	public void moreOnTheListKeptFromTheLastVisitStartsOverWithThePeopleNearNow() throws Exception {
		nearby().onDestroy(); // the visit keeps its list, and the screen closes
		// The newcomer sits exactly on the fix point and joins only after the last visit's list
		// was kept.
		Peer newcomer = new Peer();
		newcomer.send("1", "1", "10", "广东省", "广州市", "天河区", "0", "0", "0", "113.32", "23.12", "440106");
		// main's tap guard is waited out before the icon is tapped again.
		AppHost.waitFor(() -> new java.util.Date().getTime() - main.lastCheckTime > AppConstants.shortDelayMs);
		sjw_find_friend screen = AppHost.open(main, main.findViewById(R.id.main_ico_pp));
		// No fix is handed on this visit, so the screen shows the kept list: her present, the
		// newcomer absent.
		assertTrue(index(screen, her) >= 0 && index(screen, newcomer) < 0);
		// The last row of the list holds the usn_getmore control; tapping it reloads from the
		// people near now, which brings in the newcomer.
		screen.listAdapter.getView(screen.listAdapter.getCount() - 1, null, screen.listView).findViewById(R.id.usn_getmore).performClick();
		assertTrue(AppHost.waitFor(() -> index(screen, newcomer) >= 0));
	}

	/** Whether the list f/kk/ss of peer holds me. */
	private static boolean listed(Peer peer, String f, String kk, String ss) {
		try {
			String me = ServiceProxy.paramMap.get("p1");
			return peer.send(f, kk, ss, "1").stream().anyMatch(row -> me.equals(row.get("p1")));
		} catch (Exception e) {
			// Checked exceptions are rethrown as AssertionError so that waitFor lambdas can call
			// this method.
			throw new AssertionError(e);
		}
	}

	/** Taps the view once the screen's 300 ms tap guard has passed. */
	private static void tap(sjw_find_friend screen, View view) {
		// pageSeq is compared as a millisecond time against the current time, and the wait ends
		// once more than shortDelayMs has passed.
		AppHost.waitFor(() -> new java.util.Date().getTime() - screen.pageSeq > AppConstants.shortDelayMs);
		view.performClick();
	}

	/** Whether the latest dialog shows and offers the label. */
	private static boolean offers(String label) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// No dialog, or a dismissed one, offers nothing.
		ListView list = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.sele_list);
		for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
			if (label.equals(list.getAdapter().getItem(i))) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void withoutAFixThePromptOffersNoMorePrompts_F1() throws Exception {
		MainActivity main = AppHost.login();
		// Deleting my kept near-list file leaves the screen with no list to show, so it depends on
		// a fix that never arrives.
		Utils.deleteFile(ServiceProxy.configValue + ServiceProxy.paramMap.get("p1") + "_findfriend_near.bin");
		sjw_find_friend screen = AppHost.open(main, main.findViewById(R.id.main_ico_pp));
		// the service waits 20 s (of the test clock) for a fix that never comes
		BooleanSupplier prompted = () -> offers("不再提示");
		assertTrue(AppHost.waitFor(prompted) || AppHost.waitFor(prompted));
		pick(ShadowDialog.getLatestDialog(), "不再提示");
		// Picking the item stores "NO" under promptSettingKey in the screen's data store.
		assertTrue(AppHost.waitFor(() -> "NO".equals(screen.dataStore.getSetting(AppConstants.promptSettingKey))));
	}

	@Test
	public void searchBySexAndArea_F3() throws Exception {
		sjw_find_friend screen = nearby();
		// The order tab makes regionIcon open the sex-and-area search dialog.
		tap(screen, screen.tabOrder);
		tap(screen, screen.regionIcon);
		Dialog find = dialog();
		assertEquals("女", ((RadioButton) find.findViewById(R.id.find_sex1)).getText().toString());
		find.findViewById(R.id.find_sex1).performClick();
		android.widget.Spinner province = find.findViewById(R.id.spin_shenfen);
		// The province spinner is set by the position of its label in the adapter, not by a fixed
		// index.
		province.setSelection(((ArrayAdapter<String>) province.getAdapter()).getPosition("广东省"));
		android.widget.Spinner city = find.findViewById(R.id.spin_city);
		// The city spinner is filled only after the province changes, so it is waited on before
		// confirming.
		assertTrue(AppHost.waitFor(() -> city.getAdapter() != null && city.getAdapter().getCount() > 0));
		find.findViewById(R.id.myaddadd).performClick();
		assertTrue(AppHost.waitFor(() -> index(screen, her) >= 0));
		assertEquals(-1, index(screen, him));
		// with the city left at "不限" there is no district list, and its slot keeps "0"
		assertEquals("广东省-不限-0", screen.titleText.getText().toString());
	}

	/** Long-presses the row, held in a parent as in its list. */
	private static void held(View row) {
		// A row fresh from getView has no parent, so one is given before the long press.
		new android.widget.FrameLayout(row.getContext()).addView(row);
		row.performLongClick();
	}

	/** Looks the number up in the find-by-number dialog. */
	private static void byNumber(sjw_find_friend screen, String number) {
		// On the order tab, orderIcon opens the dialog with the find_ddh field; myaddadd confirms
		// it, as in the other dialogs.
		tap(screen, screen.orderIcon);
		Dialog find = dialog();
		((EditText) find.findViewById(R.id.find_ddh)).setText(number);
		find.findViewById(R.id.myaddadd).performClick();
	}

	@Test
	public void findByNumberOpensTheProfileAndAnUnknownNumberGivesTheMessage_F4() throws Exception {
		sjw_find_friend screen = nearby();
		tap(screen, screen.tabOrder);
		byNumber(screen, her.account);
		// peek leaves the intent queued, so the next line can take it and read its target class.
		assertTrue(AppHost.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null));
		assertEquals(sjw_page.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertEquals(her.account, ((HashMap) Utils.readFile(AppConstants.currentUserFile)).get("p1"));
		// A number with no account behind it produces the failure toast and opens no profile.
		byNumber(screen, "99999999");
		assertTrue(AppHost.waitFor(() -> "按DD号查找用户失败,请稍后再试".equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void findFriendConversationsOpenTheChatClearTheirMarksAndDelete_F8_F9() throws Exception {
		nearby();
		MessageDbHelper store = MessageDbHelper.getInstance(main);
		// pushes go out over the service's long connection, one at a time
		Function<Peer, BooleanSupplier> listed = peer -> () -> ((List<HashMap<String, String>>) store
				.getRelatedContacts("18", "0", ServiceProxy.paramMap.get("p1"))).stream().anyMatch(row -> peer.account.equals(row.get("p1")));
		Peer earlier = new Peer();
		earlier.sendTo(ServiceProxy.paramMap.get("p1"), "18", "3", "1", "earlier");
		// Three chained waits give the first push more time; later waits need fewer rounds once
		// the connection is up.
		assertTrue(AppHost.waitFor(listed.apply(earlier)) || AppHost.waitFor(listed.apply(earlier)) || AppHost.waitFor(listed.apply(earlier)));
		Thread.sleep(1100); // the last words' times are in seconds
		her.sendTo(ServiceProxy.paramMap.get("p1"), "18", "3", "1", "hi there");
		assertTrue(AppHost.waitFor(listed.apply(her)));
		AppHost.waitFor(() -> new java.util.Date().getTime() - main.lastCheckTime > AppConstants.shortDelayMs);
		sjw_find_friend screen = AppHost.open(main, main.findViewById(R.id.main_ico_pp));
		tap(screen, screen.tabMessage);
		assertEquals(screen.resultAdapter, shown(screen));
		int row = 0; // the latest conversation first, with its last word and unread count
		// Renders row 0 again on every call, so each check sees the adapter's current data.
		Function<Integer, View> mark = id -> screen.resultAdapter.getView(row, null, screen.listView).findViewById(id);
		assertEquals("hi there", ((TextView) mark.apply(R.id.ly_nr)).getText().toString());
		assertEquals("1", ((TextView) mark.apply(R.id.ly_msg)).getText().toString());
		// The shop_msg_new badge is shown while kind-18 messages are unread.
		View badge = screen.findViewById(R.id.shop_msg_new);
		assertTrue(badge.isShown());
		// Clicking the row opens sjw_chat_new with chat_type "3" and her account as chat_mem.
		screen.resultAdapter.getView(row, null, screen.listView).performClick();
		AppHost.waitFor(() -> true);
		android.content.Intent chat = shadowOf(screen).getNextStartedActivity();
		assertEquals(sjw_chat_new.class.getName(), chat.getComponent().getClassName());
		assertEquals("3", chat.getStringExtra("chat_type"));
		assertEquals(her.account, chat.getStringExtra("chat_mem"));
		Thread.sleep(1100);
		earlier.sendTo(ServiceProxy.paramMap.get("p1"), "18", "3", "1", "again"); // the tab open: his row goes first
		assertTrue(AppHost.waitFor(() -> "again".equals(((TextView) mark.apply(R.id.ly_nr)).getText().toString())));
		// His unread count is 2: "earlier" and "again".
		assertEquals("2", ((TextView) mark.apply(R.id.ly_msg)).getText().toString());
		// On the message tab, editButton offers clearing all marks; confirming it zeroes the
		// store's kind-18 unread count, hides the badge and sets each row's count view to GONE.
		tap(screen, screen.editButton);
		pick(dialog(), "确定清除");
		assertTrue(AppHost.waitFor(() -> store.countUnreadAll("18") == 0 && !badge.isShown()));
		assertEquals(View.GONE, mark.apply(R.id.ly_msg).getVisibility());
		held(screen.resultAdapter.getView(row, null, screen.listView));
		// Long-pressing row 0, which is his conversation after "again", and picking the delete
		// item removes him from the store's contacts.
		pick(dialog(), "删除单聊");
		assertTrue(AppHost.waitFor(() -> !listed.apply(earlier).getAsBoolean()));
	}

	@Test
	public void myDeclarationIsEditedFromTheFindTab_F10() throws Exception {
		MainActivity main = AppHost.login();
		sjw_find_friend screen = AppHost.open(main, main.findViewById(R.id.main_ico_pp));
		tap(screen, screen.tabOrder);
		// AppHost.open clicks without waiting, so the guard is waited out here after the tab tap.
		AppHost.waitFor(() -> new java.util.Date().getTime() - screen.pageSeq > AppConstants.shortDelayMs);
		sjw_xiugai edit = AppHost.open(screen, screen.editButton);
		// The edit page receives the name of the profile field it edits, p21.
		assertEquals("p21", edit.getIntent().getStringExtra("mn"));
		edit.editText.setText("Hello all");
		edit.findViewById(R.id.xg_xiugai).performClick();
		assertTrue(AppHost.waitFor(edit::isFinishing));
		// A fresh peer's profile fetch shows the saved text under p21, which proves it reached the
		// server.
		assertEquals("Hello all", new Peer().send("1", "2", "1", ServiceProxy.paramMap.get("p1")).get(1).get("p21"));
	}

	/** Sends my command f/1/ss to the target through the service, as the app does. */
	private static void submit(int code, String f, String target, String ss, ArrayList<String> params) {
		String me = ServiceProxy.paramMap.get("p1");
		// One id keys both the submitted record and the request built around it.
		String id = Utils.newRequestId();
		ServiceProxy.submitRecord(id, code, "0", Utils.buildRequest(f, "0", me, "0", "0", target, "0", id, "1", ss,
				params, ServiceProxy.levelCode, null));
	}

	/** Taps the view once the follow page's 300 ms tap guard has passed. */
	private static void tap(sjw_guanzhu page, View view) {
		// startTime is compared as a millisecond time, just as pageSeq is on the find-friend
		// screen.
		AppHost.waitFor(() -> new java.util.Date().getTime() - page.startTime > AppConstants.shortDelayMs);
		view.performClick();
	}

	@Test
	public void followPageListsWhomIListenToAndStopsListening_K1toK4() throws Exception {
		MainActivity main = AppHost.login();
		String me = ServiceProxy.paramMap.get("p1");
		Peer star = new Peer();
		// I listen to star, and my listening list is fetched, as the greet dialog does (G3)
		submit(AppConstants.requestCode1031, "13", star.account, "2", null);
		assertTrue(AppHost.waitFor(() -> listed(star, "13", "1", "4")));
		// Code 1029 with me as the target and the parameter "1" fetches my listening list into the
		// store.
		submit(AppConstants.requestCode1029, "13", me, "1", new ArrayList<String>(Arrays.asList("1")));
		// no screen of the app opens this page: it is started directly, as if reached
		org.robolectric.android.controller.ActivityController<sjw_guanzhu> controller = Robolectric.buildActivity(sjw_guanzhu.class).setup();
		sjw_guanzhu page = controller.get();
		ListView list = page.findViewById(R.id.gz_list);
		assertEquals(page.followAdapter, list.getAdapter());
		MessageDbHelper store = MessageDbHelper.getInstance(main);
		java.util.function.Predicate<List<HashMap<String, String>>> hasStar = rows -> rows != null
				&& rows.stream().anyMatch(row -> star.account.equals(row.get("p1")));
		// The fetched list reaches the store asynchronously, so the store is polled for star.
		assertTrue(AppHost.waitFor(() -> hasStar.test(store.getGzRecords(me))));
		// The page's pause and resume run again, now that the records are stored.
		controller.pause().resume();
		// followTab switches the list to mutualAdapter, where star's row is then found by p1.
		tap(page, page.followTab);
		assertEquals(page.mutualAdapter, list.getAdapter());
		int row = page.mutualAdapter.items.indexOf(page.mutualAdapter.items.stream()
				.filter(item -> star.account.equals(((HashMap) item).get("p1"))).findFirst().get());
		held(page.mutualAdapter.getView(row, null, list));
		AppHost.waitFor(() -> true);
		pick(ShadowDialog.getLatestDialog(), "确定不再收听他");
		// Confirming the long-press item drops star from the adapter and from star's server list
		// of listeners.
		assertTrue(AppHost.waitFor(() -> !hasStar.test(page.mutualAdapter.items)));
		assertTrue(!listed(star, "13", "1", "4"));
		// the fans list is filled by the login's sync (at most every 10 hours)
		tap(page, page.fansTab);
		// fansTab switches the list to requestAdapter.
		assertEquals(page.requestAdapter, list.getAdapter());
		tap(page, page.backButton);
		assertTrue(page.isFinishing());
		// Back finishes the page and starts MainActivity.
		assertEquals(MainActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		// the finished page, once destroyed, no longer listens for its refresh
		controller.pause().stop().destroy();
		// No receiver remains registered for actionFollowList.
		assertTrue(shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
				.getReceiversForIntent(new android.content.Intent(AppConstants.actionFollowList)).isEmpty());
	}
}
