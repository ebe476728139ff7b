/*
 * Tests viewing and editing profiles. It covers my own page and its sjw_xiugai edit screens, the
 * password and email edits from settings, another user's page reached through the nearby list, and
 * rating, befriending and unfriending her. Peers set their profile and location through Peer
 * commands, fix answers the location request near them, and pageOf waits for the peer in the
 * nearby list before opening the page. Finished edit screens are followed by returnTo, which
 * resumes the page so its labels can be read again, and close destroys a screen that finished.
 */
package app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import java.io.File;
import java.io.FileOutputStream;

import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.pub.ServiceProxy;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	private static sjw_page myPage() throws Exception {
		MainActivity main = AppHost.login();
		// Logs in anew and opens my page through main_ico_zy, without waiting for the photo grid.
		return AppHost.open(main, main.findViewById(R.id.main_ico_zy));
	}

	/** The screen comes to the front again, as when the one it started closes. */
	private static void returnTo(android.app.Activity screen) {
		new android.app.Instrumentation().callActivityOnResume(screen);
	}

	private static String text(android.app.Activity a, int id) {
		// id must name a TextView on a, or the cast fails.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void viewsAndEditsMyNickname_P1_P2() throws Exception {
		sjw_page page = myPage();
		assertEquals(ServiceProxy.paramMap.get("p1"), text(page, R.id.page_ddh));
		// On my own page actionButton reads 编辑, and on another user's page it reads 操作, as checked
		// later.
		assertEquals("编辑", page.actionButton.getText().toString());
		page.actionButton.performClick();
		AppHost.settle();
		sjw_xiugai edit = AppHost.open(page, page.loveEdit);
		// the late result of an earlier edit, as the service hands it on, neither saves nor closes this one
		String late = app.pub.Utils.newRequestId();
		// The saved task and the broadcast share a fresh id with request code 1014 that this edit
		// screen never sent.
		edit.dataStore.saveTask(late, String.valueOf(app.pub.AppConstants.requestCode1014), new java.util.ArrayList<>(java.util.List.of(new java.util.HashMap<>(java.util.Map.of("p1", "1")))));
		edit.sendBroadcast(new Intent(app.pub.AppConstants.actionEdit).putExtra(app.pub.AppConstants.actionType, app.pub.AppConstants.requestCode1014)
				.putExtra(app.pub.AppConstants.actionId, new String[] { late, "1" }).putExtra(app.pub.AppConstants.actionResult, "OK"));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(edit.isFinishing());
		// The latest dialog is kept so the empty-value case can show that no new dialog was
		// opened.
		Dialog before = ShadowDialog.getLatestDialog();
		edit.editText.setText("");
		edit.findViewById(R.id.xg_xiugai).performClick();
		assertSame("an empty value is not sent", before, ShadowDialog.getLatestDialog());
		edit.editText.setText("Nick");
		edit.findViewById(R.id.xg_xiugai).performClick();
		assertTrue(AppHost.waitFor(edit::isFinishing));
		// p2 in paramMap must hold the nickname once the edit finishes.
		assertEquals("Nick", ServiceProxy.paramMap.get("p2"));
		returnTo(page);
		assertEquals("Nick", text(page, R.id.usn_love));
	}

	@Test
	public void editsAgeAndSexFromTheOptionList_P2() throws Exception {
		sjw_page page = myPage();
		page.actionButton.performClick();
		AppHost.settle();
		sjw_xiugai edit = AppHost.open(page, page.ageEdit);
		// Tapping the field opens a list dialog, and choose picks 30 from it.
		edit.editText.performClick();
		choose("30");
		assertEquals("30", edit.editText.getText().toString());
		edit.findViewById(R.id.find_sex2).performClick();
		edit.findViewById(R.id.xg_xiugai).performClick();
		assertTrue(AppHost.waitFor(edit::isFinishing));
		returnTo(page);
		// The label joins sex and age with a full-width space.
		assertEquals("男性　30", text(page, R.id.usn_age_sex));
		assertEquals("10", ServiceProxy.paramMap.get("p28"));
	}

	@Test
	public void changesPasswordWithTheOldOneAndEmailFromSettings_P2() throws Exception {
		MainActivity main = AppHost.login();
		sjw_newhd settings = AppHost.open(main, main.findViewById(R.id.bbb3));
		sjw_xiugai edit = AppHost.open(settings, settings.passwordText);
		edit.editText.setText("abc");
		// The old password is typed into the dialog after the new one is sent. A three-character
		// password is refused with a toast, and four is the least accepted.
		edit.findViewById(R.id.xg_xiugai).performClick();
		answer("123456");
		assertEquals("密码长度至少为4位", ShadowToast.getTextOfLatestToast());
		edit.editText.setText("abcd");
		edit.findViewById(R.id.xg_xiugai).performClick();
		answer("123456");
		assertTrue(AppHost.waitFor(edit::isFinishing));
		// The accepted password is stored as the passKey setting.
		assertEquals("abcd", main.store.getSetting(app.pub.AppConstants.passKey));
		// The finished edit is destroyed before the next edit opens from the same settings screen.
		close(edit);

		AppHost.settle();
		sjw_xiugai email = AppHost.open(settings, settings.featureText);
		email.editText.setText("a@b.c");
		email.findViewById(R.id.xg_xiugai).performClick();
		assertTrue(AppHost.waitFor(email::isFinishing));
		assertEquals("a@b.c", ServiceProxy.paramMap.get("p12"));
	}

	@Test
	public void viewsAnotherUserRatesHerAndOpensTheGreetDialog_P1_P7_P4() throws Exception {
		MainActivity main = AppHost.login();
		Peer her = new Peer();
		her.send("1", "1", "3", "1", "Amy");
		her.send("1", "1", "3", "2", "女性");
		her.send("1", "1", "3", "3", "25");
		her.send("1", "1", "3", "21", "Hi all");
		her.send("1", "1", "3", "20", "tennis");
		her.send("1", "1", "3", "16", "carpe diem");
		// Command 1/1/10 sets her region with longitude before latitude. fix places me at 23.12,
		// 113.32, about 1.1 km south and 1.0 km west of her, which shows as 1.5km.
		her.send("1", "1", "10", "广东省", "广州市", "天河区", "0", "0", "0", "113.33", "23.13", "440106");
		sjw_find_friend list = AppHost.open(main, main.findViewById(R.id.main_ico_pp));
		fix();
		sjw_page page = pageOf(list, her);
		assertEquals("Amy", text(page, R.id.usn_love));
		assertEquals("女性　25", text(page, R.id.usn_age_sex));
		assertEquals(her.account, text(page, R.id.page_ddh));
		assertEquals("Hi all", text(page, R.id.page_xy));
		assertEquals("tennis", text(page, R.id.page_ah));
		assertEquals("个性签名：carpe diem", text(page, R.id.usn_qm));
		assertEquals("1.5km", text(page, R.id.usn_jl));
		assertEquals("否", text(page, R.id.gxbr_hy));
		assertEquals("操作", page.actionButton.getText().toString());

		page.myFeelText.performClick();
		Dialog rating = ShadowDialog.getLatestDialog();
		rating.findViewById(R.id.pj_yes).performClick();
		rating.findViewById(R.id.pj_qd).performClick();
		assertTrue(AppHost.waitFor(() -> "有好感".equals(text(page, R.id.usn_myfeel))));
		assertEquals("1", text(page, R.id.usn_feelnum));
		// Her view of me, row 1 of 1/2/1 with my account, must show p30 as "1" after the rating.
		assertEquals("1", her.send("1", "2", "1", ServiceProxy.paramMap.get("p1")).get(1).get("p30"));

		AppHost.settle();
		page.actionButton.performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// With the rating done, actionButton must show a dialog other than the rating one.
		assertTrue(ShadowDialog.getLatestDialog() != rating);
	}

	/** Opens the page of peer from the nearby list, once he is listed. */
	private static sjw_page pageOf(sjw_find_friend list, Peer peer) {
		assertTrue(AppHost.waitFor(() -> list.listAdapter.items.stream().anyMatch(r -> peer.account.equals(r.get("p1")))));
		// The loop cannot run past the end, because the wait above proved the account is listed.
		int row = 0;
		while (!peer.account.equals(list.listAdapter.items.get(row).get("p1"))) {
			row++;
		}
		return AppHost.open(list, list.listAdapter.getView(row, null, list.listView).findViewById(R.id.usn_img));
	}

	@Test
	public void befriendsHerThenRemovesTheFriendFromHerPage_P5() throws Exception {
		MainActivity main = AppHost.login();
		String me = ServiceProxy.paramMap.get("p1");
		Peer her = new Peer();
		her.send("1", "1", "10", "广东省", "广州市", "天河区", "0", "0", "0", "113.33", "23.13", "440106");
		sjw_find_friend list = AppHost.open(main, main.findViewById(R.id.main_ico_pp));
		fix();
		sjw_page page = pageOf(list, her);
		assertEquals("否", text(page, R.id.gxbr_gz));
		page.actionButton.performClick();
		// If the sex question shows first, it is confirmed and the button is tapped again.
		if (ShadowDialog.getLatestDialog().findViewById(R.id.quding) != null) {
			ShadowDialog.getLatestDialog().findViewById(R.id.quding).performClick();
			AppHost.settle();
			page.actionButton.performClick();
		}
		Dialog greet = ShadowDialog.getLatestDialog();
		((android.widget.CheckBox) greet.findViewById(R.id.ds_addpy)).setChecked(true);
		greet.findViewById(R.id.myaddadd).performClick();
		// Sending the greet finishes her page, which is then destroyed.
		assertTrue(AppHost.waitFor(page::isFinishing));
		close(page);
		// she accepts as the app does (H3): a greeting, whose sender my service looks up, then the notice
		her.sendTo(me, "9", "3", "1", "你好");
		assertTrue(AppHost.waitFor(() -> main.store.getContact(her.account) != null));
		// The acceptance poll starts only after her contact exists, so the notice finds it.
		assertTrue(AppHost.waitFor(() -> "1".equals(call(() -> her.sendTo(me, "9", "3", "5", "1").get(0).get("p1")))));
		// countRecord(3, ...) then shows the friendship on my side.
		assertTrue(AppHost.waitFor(() -> main.store.countRecord(3, me, her.account) > 0));

		AppHost.settle();
		sjw_page again = pageOf(list, her);
		assertEquals("是", text(again, R.id.gxbr_hy));
		again.hobbyLabel.performClick();
		choose("删除好友");
		assertTrue(AppHost.waitFor(() -> "否".equals(text(again, R.id.gxbr_hy))));
		// Her list 9/1/1 must no longer contain me.
		assertFalse(call(() -> her.send("9", "1", "1", "1")).stream().anyMatch(r -> me.equals(r.get("p1"))));
	}

	@Test
	public void postingFromMyPageAsksForAnAvatarFirst_P8() throws Exception {
		sjw_page page = myPage();
		page.wbTab.performClick();
		assertEquals("发布", page.actionButton.getText().toString());
		AppHost.settle();
		page.actionButton.performClick();
		choose("设置头像");
		Intent picker = shadowOf(page).getNextStartedActivityForResult().intent;
		// The picker is only recorded as started for a result, so it is built from that intent.
		dealph_new pick = Robolectric.buildActivity(dealph_new.class, picker).setup().get();
		pick.albumLayout.performClick();
		File file = new File(pick.getCacheDir(), "a.jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(pick).receiveResult(shadowOf(pick).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(file)));
		pick.okButton.performClick();
		// The intent taken from the page, not the picker's, is the request the result answers.
		shadowOf(page).receiveResult(picker, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		assertTrue(AppHost.waitFor(() -> String.valueOf(ServiceProxy.paramMap.get("p33")).endsWith("jpg")));
		AppHost.settle();
		page.wbTab.performClick();
		AppHost.settle();
		page.actionButton.performClick();
		// With an avatar set, the same button starts sjw_sendwb directly.
		assertEquals(sjw_sendwb.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}

	/** The value of a peer call, whose exceptions fail the test. */
	private static <T> T call(java.util.concurrent.Callable<T> call) {
		try {
			return call.call();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Hands the service's pending location request a fix near the peer. */
	private static void fix() {
		// The arguments are lat, lon and then region names matching hers.
		AppHost.fix(23.12, 113.32, "广东省", "广州市", "天河区");
	}

	/** The system destroys a screen that finished. */
	private static void close(android.app.Activity screen) {
		// Calls onDestroy through Instrumentation, as the system would after finish.
		new android.app.Instrumentation().callActivityOnDestroy(screen);
	}

	/** Types text into the simple input dialog and confirms it. */
	private static void answer(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.mysim)).setText(text);
		dialog.findViewById(R.id.queding).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks item in the latest list dialog. */
	private static void choose(String item) {
		ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.sele_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Every matching item is clicked, with no view passed.
			if (item.equals(list.getAdapter().getItem(i))) {
				list.performItemClick(null, i, i);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
