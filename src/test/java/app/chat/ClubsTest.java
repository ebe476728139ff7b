/*
 * Covers the nightclub features. A proposal form refuses incomplete input field by field, and
 * applications are reviewed. Approved clubs show in the venue list, with a room, members and
 * management, while HI-夜店 lists nearby people, filters them and clears unread marks. Every tap and
 * open first waits until more than 350 ms have passed since the shared lastTap, so the screens'
 * own double-tap guards are passed in real time. The helpers chain: venues reaches the club list,
 * form opens a proposal, fields, locate and pick fill it, submit expects 提交成功, and approved adds
 * the review.
 */
package app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.pub.ServiceProxy;

/**
 * With no fixed method order, each test logs in and builds the club, peers or room it needs
 * itself.
 */
@RunWith(RobolectricTestRunner.class)
public class ClubsTest {

	/**
	 * Wall-clock time of the last tap or open, shared by all helpers; at 0 the first wait passes
	 * at once.
	 */
	private static long lastTap;

	/** Taps as a user would, after the screens' 300 ms guard against double taps. */
	private static void tap(View view) {
		// 350 ms leaves a margin above the 300 ms guard, and the stamp is taken after the click so
		// the next tap waits from this one.
		AppHost.waitFor(() -> System.currentTimeMillis() - lastTap > 350);
		view.performClick();
		lastTap = System.currentTimeMillis();
		AppHost.waitFor(() -> true);
	}

	private static <T extends Activity> T open(Activity from, View view) {
		AppHost.waitFor(() -> System.currentTimeMillis() - lastTap > 350);
		// Opening is itself a tap, so it takes the stamp before AppHost.open clicks the view.
		lastTap = System.currentTimeMillis();
		return AppHost.open(from, view);
	}

	/** Types text into the latest input dialog and taps its button (queding or quxiao). */
	private static void answer(String text, int button) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.mysim)).setText(text);
		tap(dialog.findViewById(button));
	}

	/** Main screen -> 找朋友 -> 寻觅群 -> the nightclub tile: the venues of the stored city. */
	private static sjw_ydpp venues(MainActivity main) {
		sjw_find_friend find = open(main, main.findViewById(R.id.main_ico_pp));
		tap(find.tabClear);
		View tiles = find.historyAdapter.getView(0, null, find.listView);
		sjw_ydpp venues = open(find, tiles.findViewById(R.id.sel2));
		Dialog area = ShadowDialog.getLatestDialog();
		// The area dialog is confirmed only when opening shows one with a province spinner;
		// otherwise the venues list at once.
		if (area != null && area.isShowing() && area.findViewById(R.id.spin_shenfen) != null) {
			tap(area.findViewById(R.id.queding));
		}
		return venues;
	}

	/** Hands the service's pending location request a fix in district of 北京市. */
	private static void fix(String district) {
		// The fix always lies at 39.92, 116.41 with province and city both 北京市; only the district
		// varies between calls.
		AppHost.fix(39.92, 116.41, "北京市", "北京市", district);
	}

	/** Locates the club in district of 北京市 on sjw_getlocal and comes back. */
	private static void locate(sjw_createnewyd form, String district) {
		sjw_getlocal local = open(form, form.selJwdLayout);
		tap(local.localButton);
		fix(district);
		// The wait ends when the address text reads 位于：北京市-北京市- followed by the district, showing
		// the fix reached the screen.
		assertTrue(AppHost.waitFor(() -> local.addressText.getText().toString().equals("位于：北京市-北京市-" + district)));
		tap(local.addButton);
		// sjw_getlocal ends after add, so the form is resumed by hand to take up the location.
		resume(form);
	}

	/** Picks a small picture in dealph_new, opened by tapping view on screen, and hands it back to screen. */
	private static void pick(Activity screen, View view) throws Exception {
		dealph_new picker = open(screen, view);
		tap(picker.albumLayout);
		Intent album = shadowOf(picker).getNextStartedActivityForResult().intent;
		// A second started activity is taken off the picker's queue, so later checks on its
		// started activities see only newer ones.
		shadowOf(picker).getNextStartedActivity();
		// nanoTime keeps every picked file name distinct when one test picks several times.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick" + System.nanoTime() + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(picker).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		tap(picker.okButton);
		// Robolectric does not pass the picker's result back by itself, so it is delivered to
		// screen by hand before screen resumes.
		shadowOf(screen).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(),
				shadowOf(picker).getResultIntent());
		resume(screen);
	}

	/** The new-nightclub form, reached from the venues screen. */
	private static sjw_createnewyd form(sjw_ydpp venues) {
		return open(venues, venues.addShopLayout);
	}

	/** Fills name, address and phone in the form's input dialogs. */
	private static void fields(sjw_createnewyd form, String name) {
		tap(form.selMcLayout);
		answer(name, R.id.queding);
		tap(form.selDzLayout);
		answer("天河路1号", R.id.queding);
		tap(form.selDhLayout);
		answer("020-1234567", R.id.queding);
	}

	/** Brings screen back to the front, as the system does when the screen above it finishes. */
	private static void resume(Activity screen) {
		((Instrumentation) ReflectionHelpers.getField(screen, "mInstrumentation")).callActivityOnResume(screen);
		AppHost.waitFor(() -> true);
	}

	private static void submit(sjw_createnewyd form) {
		ShadowToast.reset();
		tap(form.addButton);
		// The latest toast is the failure message, so a refused submit shows what the form
		// reported instead.
		assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), AppHost.waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void y13_l1_proposeANightclub() throws Exception {
		sjw_createnewyd form = form(venues(AppHost.login()));
		// An empty form is refused first with the phone prompt, then, once the fields are filled,
		// with the location prompt, then with the icon prompt; only a complete form submits.
		tap(form.addButton);
		assertEquals("请输入夜店电话", ShadowToast.getTextOfLatestToast());
		fields(form, "夜色");
		tap(form.addButton);
		assertEquals("请先定位", ShadowToast.getTextOfLatestToast());
		locate(form, "东城区");
		tap(form.addButton);
		assertEquals("请设置夜店图标", ShadowToast.getTextOfLatestToast());
		pick(form, form.avatarView);
		submit(form);
	}

	/** The form's application row of the club name, after a reload. */
	private static View application(sjw_createnewyd form, String name) {
		tap(form.showButton);
		// The wait ends when a row with name in p1 appears after the reload. If that row is gone
		// again by the loop, null is returned.
		assertTrue(AppHost.waitFor(() -> form.listAdapter.items.stream().anyMatch(row -> name.equals(((HashMap) row).get("p1")))));
		for (int i = 0; i < form.listAdapter.items.size(); i++) {
			if (name.equals(((HashMap) form.listAdapter.items.get(i)).get("p1"))) {
				return form.listAdapter.getView(i, null, form.shopList);
			}
		}
		return null;
	}

	/** Proposes a club named name in district with a new form and approves it there (the server lets any user review). */
	private static sjw_createnewyd approved(sjw_ydpp venues, String name, String district) throws Exception {
		sjw_createnewyd form = form(venues);
		fields(form, name);
		locate(form, district);
		pick(form, form.avatarView);
		submit(form);
		// Tapping the application opens an input dialog, and queding with empty text approves it.
		tap(application(form, name));
		answer("", R.id.queding);
		assertTrue(AppHost.waitFor(() -> "审核指令提交成功".equals(ShadowToast.getTextOfLatestToast())));
		return form;
	}

	@Test
	public void y14_y4_reviewApplicationsNoticesReachTheApplicant() throws Exception {
		MainActivity main = AppHost.login();
		sjw_createnewyd form = approved(venues(main), "蓝调", "东城区");
		// Once approved, the club leaves the form's list of applications.
		assertTrue(form.listAdapter.items.stream().noneMatch(row -> "蓝调".equals(((HashMap) row).get("p1"))));
		tap(form.selMcLayout);
		answer("红馆", R.id.queding);
		submit(form);
		application(form, "红馆");
		// fetchButton reloads behind a progress dialog; after it closes, 红馆 must be listed exactly
		// once, so the reload adds no duplicate row.
		tap(form.fetchButton);
		Dialog bar = ShadowDialog.getLatestDialog();
		assertTrue(AppHost.waitFor(() -> !bar.isShowing()));
		assertEquals(1, form.listAdapter.items.stream().filter(row -> "红馆".equals(((HashMap) row).get("p1"))).count());
		ShadowToast.reset();
		tap(application(form, "红馆"));
		// Answering with quxiao and a reason rejects 红馆, which the server reports with the same
		// toast as an approval.
		answer("太吵", R.id.quxiao);
		assertTrue(AppHost.waitFor(() -> "审核指令提交成功".equals(ShadowToast.getTextOfLatestToast())));
		// 通过 with an application's number typed in removes no listed row
		tap(form.selMcLayout);
		answer("夜猫", R.id.queding);
		submit(form);
		application(form, "夜猫");
		ArrayList listed = new ArrayList(form.listAdapter.items);
		// 夜猫's p9 number goes into searchInput, and confirming it must leave the listed rows
		// exactly as copied before.
		form.searchInput.setText((String) ((HashMap) listed.stream().filter(row -> "夜猫".equals(((HashMap) row).get("p1"))).findFirst().get()).get("p9"));
		ShadowToast.reset();
		tap(form.confirmButton);
		assertTrue(AppHost.waitFor(() -> "审核指令提交成功".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(listed, form.listAdapter.items);
		String me = ServiceProxy.paramMap.get("p1").toString();
		assertTrue(AppHost.waitFor(() -> {
			// The store may return null before any notice is stored; the wait needs the approved
			// 蓝调 notice with py 2 and some notice with py 3.
			ArrayList<HashMap> rows = main.store.getRelatedContacts("15", "0", me);
			return rows != null && rows.stream().anyMatch(row -> "蓝调".equals(row.get("p2")) && "2".equals(row.get("py")))
					&& rows.stream().anyMatch(row -> "3".equals(row.get("py")));
		}));
		// Y4: the notices in HI-夜店's message tab
		sjw_newyd hi = hi();
		tap(hi.msgLayout);
		// The first py 2 notice opens the club's room, whose chat_group is that notice's p1.
		int approved = hi.shopAdapter.items.indexOf(hi.shopAdapter.items.stream().filter(row -> "2".equals(row.get("py"))).findFirst().get());
		sjw_chat_new room = open(hi, hi.shopAdapter.getView(approved, null, null));
		assertEquals(hi.shopAdapter.items.get(approved).get("p1"), room.getIntent().getStringExtra("chat_group"));
	}

	/** The row of the venue named name on the venues screen in its list view (列表). */
	private static View venue(sjw_ydpp venues, String name) {
		for (int i = 0; i < venues.adapter.items.size(); i++) {
			if (name.equals(((HashMap) venues.adapter.items.get(i)).get("p2"))) {
				// Only the row's ydpp_cell1 view opens the room; a missing venue fails with the
				// whole item list in the message.
				return venues.adapter.getView(i, null, null).findViewById(R.id.ydpp_cell1);
			}
		}
		throw new AssertionError(name + " not in " + venues.adapter.items);
	}

	@Test
	public void y9_y10_y11_y15_y17_y18_y19_y20_aClubsVenuesRoomAndManagement() throws Exception {
		MainActivity main = AppHost.login();
		sjw_ydpp venues = venues(main);
		sjw_createnewyd first = approved(venues, "金樽", "东城区");
		tap(first.cdButton);
		// cdButton ends the first form, and destroying it by hand ends it as the system would
		// before the second form opens.
		new Instrumentation().callActivityOnDestroy(first); // as the system ends the finished form
		resume(venues);
		tap(approved(venues, "银座", "朝阳区").cdButton);
		resume(venues);
		tap(venues.topText); // the city's clubs, in every district
		assertTrue(AppHost.waitFor(() -> venues.adapter.items.stream().anyMatch(row -> "金樽".equals(((HashMap) row).get("p2")))
				&& venues.adapter.items.stream().anyMatch(row -> "银座".equals(((HashMap) row).get("p2")))));
		int count = venues.adapter.items.size();
		// In grid mode each adapter row holds three venues, so getCount rounds the item count up
		// in threes; for 7 venues (7 + 2) / 3 gives 3. After editButton there is one venue per
		// row.
		assertEquals((count + 2) / 3, venues.adapter.getCount());
		tap(venues.editButton);
		assertEquals(count, venues.adapter.getCount());
		sjw_chat_new room = open(venues, venue(venues, "金樽"));
		assertEquals("4", room.getIntent().getStringExtra("chat_type"));
		tap(venues.bottomLayout);
		// After bottomLayout, the listed venues include one whose p2 ends in -金樽.
		assertTrue(venues.adapter.items.stream().anyMatch(row -> ((String) ((HashMap) row).get("p2")).endsWith("-金樽")));
		String club = room.getIntent().getStringExtra("chat_group");
		Peer peer = new Peer();
		// The peer joins the club with the message 今晚来玩, which the member list must show beside
		// his account.
		peer.send("2", "1", "3", "今晚来玩", "0", "1", club);
		sjw_ydpp_user members = open(room, room.memberTab);
		assertTrue(AppHost.waitFor(() -> members.adapter.items.stream().anyMatch(row -> peer.account.equals(row.get("p1")) && "今晚来玩".equals(row.get("p21")))));
		// members.editButton makes me leave the club; the wait polls the server until my account
		// is missing from its members.
		tap(members.editButton);
		assertTrue(AppHost.waitFor(() -> {
			try {
				return peer.send("2", "1", "2", club, "1").stream().noneMatch(row -> ServiceProxy.paramMap.get("p1").equals(row.get("p1")));
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		}));
		resume(room);
		// After resuming, the store's block type for me and this club must no longer be "0".
		assertTrue(AppHost.waitFor(() -> !"0".equals(main.store.getBlockType(ServiceProxy.paramMap.get("p1").toString(), club))));
		sjw_glyd manage = open(room, room.manageTab);
		tap(manage.nameArrow);
		answer("金樽会所", R.id.queding);
		tap(manage.rightButton);
		assertTrue(AppHost.waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast())));
		// The renamed club must appear with the new name in the server listing the peer reads with
		// these codes.
		assertTrue(peer.send("2", "1", "1", "1101", "1").stream().anyMatch(row -> "金樽会所".equals(row.get("p2"))));
		resume(room);
		sjw_moreyd more = open(room, room.moreTab);
		tap(more.callButton);
		// The phone typed into the form as 020-1234567 is dialled as tel:0201234567, without its
		// dash.
		assertEquals("tel:0201234567", shadowOf(more).getNextStartedActivity().getDataString());
	}

	@Test
	public void y1_y3_y21_nearbyNightlifePeopleGreetAndTip() throws Exception {
		MainActivity main = AppHost.login();
		Peer peer = new Peer();
		// The peer is placed in 东城区 close to the coming fix, so he counts as near me.
		peer.send("1", "1", "10", "北京市", "北京市", "东城区", "0", "0", "0", "116.40", "39.91", "110101");
		sjw_newyd hi = hi();
		fix("东城区");
		assertTrue(AppHost.waitFor(() -> hi.nearAdapter.items.stream().anyMatch(row -> peer.account.equals(row.get("p1")))));
		// Row 0, with py 3, opens sjw_morexy, while the peer's row only shows a dialog.
		assertEquals("3", hi.nearAdapter.items.get(0).get("py"));
		int at = hi.nearAdapter.items.indexOf(hi.nearAdapter.items.stream().filter(row -> peer.account.equals(row.get("p1"))).findFirst().get());
		tap(hi.nearAdapter.getView(at, null, null));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().dismiss();
		sjw_morexy tip = open(hi, hi.nearAdapter.getView(0, null, null));
		tap(tip.findViewById(R.id.myaddadd));
		// myaddadd on sjw_morexy stores 1 under visibleKey.
		assertEquals("1", main.store.getSetting(app.pub.AppConstants.visibleKey));
		// the next visit shows the list kept from this one; more on it starts over with the people near now
		new Instrumentation().callActivityOnDestroy(hi);
		Peer newcomer = new Peer();
		newcomer.send("1", "1", "10", "北京市", "北京市", "东城区", "0", "0", "0", "116.41", "39.92", "110101");
		sjw_newyd next = hi();
		// The new HI-夜店 shows the list kept from the previous visit, so the newcomer is absent
		// until user_getmore on the last row fetches again.
		assertTrue(next.nearAdapter.items.stream().noneMatch(row -> newcomer.account.equals(row.get("p1"))));
		tap(next.nearAdapter.getView(next.nearAdapter.getCount() - 1, null, null).findViewById(R.id.user_getmore));
		assertTrue(AppHost.waitFor(() -> next.nearAdapter.items.stream().anyMatch(row -> newcomer.account.equals(row.get("p1")))));
	}

	/** HI-夜店, started directly: the app reaches it only from sjw_puba and sjw_ydpp_user, themselves reached from it. */
	private static sjw_newyd hi() {
		// setup runs the activity through create, start and resume.
		return Robolectric.buildActivity(sjw_newyd.class).setup().get();
	}

	@Test
	public void y2_y6_filterNightlifePeopleAndEditMyDeclaration() throws Exception {
		AppHost.login();
		Peer her = new Peer(), him = new Peer();
		her.send("1", "1", "3", "2", "女性");
		him.send("1", "1", "3", "2", "男性");
		for (Peer peer : new Peer[] { her, him }) {
			peer.send("1", "1", "10", "广东省", "广州市", "天河区", "0", "0", "0", "113.33", "23.13", "440106");
		}
		sjw_newyd hi = hi();
		tap(hi.findLayout);
		Dialog find = ShadowDialog.getLatestDialog();
		// Women only and 广东省 are chosen, so her row is listed and his is not, and the title starts
		// with 夜店-广东省-不限-.
		find.findViewById(R.id.find_sex1).performClick();
		android.widget.Spinner province = find.findViewById(R.id.spin_shenfen);
		province.setSelection(((android.widget.ArrayAdapter<String>) province.getAdapter()).getPosition("广东省"));
		AppHost.waitFor(() -> true);
		tap(find.findViewById(R.id.myaddadd));
		assertTrue(AppHost.waitFor(() -> hi.nearAdapter.items.stream().anyMatch(row -> her.account.equals(row.get("p1")))));
		assertTrue(hi.nearAdapter.items.stream().noneMatch(row -> him.account.equals(row.get("p1"))));
		assertTrue(hi.titleText.getText().toString().startsWith("夜店-广东省-不限-"));
		// Y6: the declaration
		sjw_xiugai edit = open(hi, hi.editButton);
		edit.editText.setText("今晚蹦迪");
		tap(edit.findViewById(R.id.xg_xiugai));
		// xg_xiugai saves the declaration and ends the edit screen; the new text then stands in
		// ServiceProxy.paramMap under p21.
		assertTrue(AppHost.waitFor(edit::isFinishing));
		assertEquals("今晚蹦迪", ServiceProxy.paramMap.get("p21"));
	}

	@Test
	public void y7_y8_y5_theHubItsCityPubRoomAndClearingUnread() throws Exception {
		AppHost.login();
		Peer peer = new Peer();
		sjw_newyd hi = hi();
		sjw_puba hub = open(hi, hi.ydLayout);
		tap(hub.yedianButton);
		// yedianButton starts an activity with pos set to yd.
		assertEquals("yd", shadowOf(hub).getNextStartedActivity().getStringExtra("pos"));
		sjw_morepuba pubs = open(hub, hub.pubaButton);
		sjw_chat_new room = open(pubs, ShadowDialog.getLatestDialog().findViewById(R.id.queding));
		String id = room.getIntent().getStringExtra("chat_group");
		resume(pubs);
		// Back on the pubs screen, the visited room is the first row, holding its id in p6.
		assertEquals(id, ((HashMap) pubs.chatAdapter.items.get(0)).get("p6"));
		resume(hub);
		peer.sendTo(ServiceProxy.paramMap.get("p1").toString(), "12", "3", "1", "嗨");
		// The peer's private message shows as 1 on the hub's pub count, waited for twice, as
		// pushed does.
		assertTrue(AppHost.waitFor(() -> "1".equals(hub.pubaNewCount.getText().toString()))
				|| AppHost.waitFor(() -> "1".equals(hub.pubaNewCount.getText().toString())));
		// Y5: clearing on HI-夜店 clears the pub room's private message
		resume(hi);
		assertEquals("1", hi.newBadge.getText().toString());
		// Choosing the first clear option on HI-夜店 empties its badge and also hides the hub's
		// count once the hub resumes.
		tap(hi.clearLayout);
		((android.widget.ListView) ShadowDialog.getLatestDialog().findViewById(R.id.sele_list)).performItemClick(null, 0, 0);
		AppHost.waitFor(() -> true);
		assertEquals("", hi.newBadge.getText().toString());
		resume(hub);
		assertEquals(View.GONE, hub.pubaNewCount.getVisibility());
		// The visited room's row still opens the same room after clearing.
		sjw_chat_new again = open(pubs, pubs.chatAdapter.getView(0, null, null));
		assertEquals(id, again.getIntent().getStringExtra("chat_group"));
	}
}
