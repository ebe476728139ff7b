/*
 * Tests the posts screen sjw_wszj: composing posts, the nearby list and its filter, acting on a
 * post, lead messages and the follow hub. Peer accounts post through the server so the app has
 * other users' posts to show. post builds the post's 37 positional parameters and sends them
 * either as a Peer command or, with a picture, as a raw request on port 8026 encoded by
 * Utils.encodeBytes; fix answers the app's location request so nearby lists load. compose sets an
 * avatar first when paramMap's p33 is not a jpg, pickPhoto feeds the picker a JPEG, and answer and
 * actions work the list and greet dialogs.
 */
package app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.pub.ServiceProxy;
import app.pub.Utils;

@RunWith(RobolectricTestRunner.class)
public class PostsTest {

	/**
	 * peer posts text at lat/lon, sex "1" a woman, "2" a man; with a picture on the upload port,
	 * in the app's own upload encoding.
	 */
	private static void post(Peer peer, String text, String lat, String lon, String sex, File picture) throws Exception {
		// The list is positional. Indexes 0 and 1 hold "0" and the text, 28 "0" slots follow, then
		// seven fields with lon at 32, lat at 33 and sex at 35, for 37 in all.
		ArrayList<String> p = new ArrayList<String>(Arrays.asList("0", text));
		p.addAll(Collections.nCopies(28, "0"));
		p.addAll(Arrays.asList("0", "1", lon, lat, "0", sex, "0"));
		if (picture == null) {
			peer.send("14", "5", "1", p.toArray(new String[0]));
			return;
		}
		// With a picture, index 2, one of the filler slots, carries the file's name.
		p.set(2, picture.getName());
		String xml = Utils.buildRequest("14", "0", peer.account, "0", "0", peer.account, "0", Utils.newRequestId(), "5", "1", p, peer.token, null);
		// encodeBytes adds the picture file to the request, and Content-Length counts the whole
		// encoded body.
		byte[] body = Utils.encodeBytes(xml.getBytes(StandardCharsets.UTF_8), picture.getPath());
		try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), 8026)) {
			socket.getOutputStream().write(("POST / HTTP/1.1\r\nContent-Length: " + body.length + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
			socket.getOutputStream().write(body);
			// The reply is read to the end but not parsed; this only waits for the server to
			// finish.
			socket.getInputStream().readAllBytes();
		}
	}

	/** A small JPEG picture in a new file. */
	private static File jpeg() throws Exception {
		// createTempFile gives each call a distinct name.
		File file = File.createTempFile("pick", ".jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	/** Hands the app's pending location request a fix at lat/lon in 北京市, through its geocoder. */
	private static void fix(double lat, double lon) throws Exception {
		AppHost.fix(lat, lon, "北京市", "北京市", null);
	}

	/** The shown view under root whose text is text. */
	private static View find(View root, String text) {
		// A match must also be shown, so hidden views with the same text are skipped. The search
		// goes depth first in child order and returns the first match, or null.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = find(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Starts the screen that from asked for last, as the system would. */
	private static Activity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			// Robolectric only records the start, so the activity is built and set up from the
			// recorded intent, with the class loaded by its component name.
			return (Activity) Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Chooses text in the latest list dialog. */
	private static void answer(String text) {
		ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.sele_list);
		for (int i = 0; i < list.getCount(); i++) {
			if (text.equals(list.getItemAtPosition(i))) {
				// Unlike the plain list clicks elsewhere, this one passes a freshly bound row view
				// to the click listener.
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Taps trigger on from, picks a small picture from the album in the picker that opens, confirms
	 * it and hands the picker's result back to from.
	 */
	private static void pickPhoto(Activity from, View trigger) throws Exception {
		dealph_new picker = AppHost.open(from, trigger);
		picker.albumLayout.performClick();
		File file = jpeg();
		// getNextStartedActivity must give the album request here, so it has to be the latest
		// intent the picker started.
		shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(file)));
		picker.okButton.performClick();
		// The picker's own starting intent is the request whose result from receives.
		shadowOf(from).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void composeAndPublishAPostWithPhotos() throws Exception {
		MainActivity main = AppHost.login();
		sjw_wszj wszj = AppHost.open(main, main.findViewById(R.id.main_ico_zj));
		sjw_sendwb compose = compose(wszj, wszj.editButton);
		compose.editText.setText("three photos");
		compose.cwText.performClick();
		compose.xcText.performClick();
		for (int i = 0; i < 3; i++) {
			// A fresh view of cell i is taken each round, after the previous pick has updated the
			// grid.
			View add = compose.gridAdapter.getView(i, null, null).findViewById(R.id.sysimg);
			pickPhoto(compose, add);
		}
		AppHost.settle();
		compose.addButton.performClick();
		assertTrue(AppHost.waitFor(() -> compose.isFinishing()));
		assertEquals("发送微博成功", ShadowToast.getTextOfLatestToast());
		// A new peer lists posts with 14/5/7. Row 0 is the reply header, so row 1 is the latest
		// post, and its p4 must hold three comma-separated entries.
		HashMap<String, String> row = new Peer().send("14", "5", "7", "1", "1").get(1);
		assertEquals("three photos", row.get("p3"));
		assertEquals("8", row.get("p8"));
		assertEquals(3, row.get("p4").split(",").length);
		// W1 without photos
		AppHost.settle();
		sjw_sendwb words = compose(wszj, wszj.editButton);
		words.editText.setText("just words");
		AppHost.settle();
		// Both sends show the same toast text, so the record is reset to let the wait see only
		// this send's toast.
		ShadowToast.reset();
		words.addButton.performClick();
		assertTrue(AppHost.waitFor(() -> "发送微博成功".equals(ShadowToast.getTextOfLatestToast())));
	}

	/**
	 * Opens the compose screen with the 发布 button edit of from; without an avatar, first sets one
	 * through the dialog that the button asks with.
	 */
	private static sjw_sendwb compose(Activity from, View edit) throws Exception {
		// String.valueOf turns a missing p33 into "null", which also fails the jpg test and leads
		// into the avatar path.
		if (!String.valueOf(ServiceProxy.paramMap.get("p33")).endsWith("jpg")) {
			edit.performClick();
			assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "请设置您的头像后再发送微博"));
			answer("设置头像");
			// The dialog's answer starts my page, which is built here so that its avatar image can
			// open the picker.
			sjw_page page = (sjw_page) next(from);
			pickPhoto(page, page.findViewById(R.id.usn_bj_img));
			// The wait must see a jpg avatar before the button is tapped again, or the same dialog
			// would return.
			assertTrue(AppHost.waitFor(() -> ServiceProxy.paramMap.get("p33").toString().endsWith("jpg")));
			AppHost.settle();
		}
		return AppHost.open(from, edit);
	}

	@Test
	public void nearbyPostsTheirFilterAndTheAuthorsPosts() throws Exception {
		MainActivity main = AppHost.login();
		Peer her = new Peer();
		post(her, "her post", "39.9", "116.4", "1", null);
		post(new Peer(), "his post", "39.9", "116.5", "2", null);
		sjw_wszj wszj = AppHost.open(main, main.findViewById(R.id.main_ico_zj));
		// The fix is given after the screen opens, so that the screen's location request is
		// pending when it is answered.
		fix(39.91, 116.41);
		assertTrue(AppHost.waitFor(() -> wszj.nearbyAdapter.getCount() >= 2 && "his post".equals(wszj.nearbyAdapter.items.get(1).get("p3"))));
		assertEquals("her post", wszj.nearbyAdapter.items.get(0).get("p3"));
		AppHost.settle();
		wszj.findLayout.performClick();
		// The find_sex1 filter must leave only her post, which she made with sex "1".
		ShadowDialog.getLatestDialog().findViewById(R.id.find_sex1).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.myaddadd).performClick();
		assertTrue(AppHost.waitFor(() -> wszj.nearbyAdapter.getCount() == 1));
		assertEquals("her post", wszj.nearbyAdapter.items.get(0).get("p3"));
		sjw_page page = AppHost.open(wszj, wszj.nearbyAdapter.getView(0, null, wszj.listView).findViewById(R.id.wb_tx));
		assertEquals(her.account, page.viewUserId);
		assertTrue(AppHost.waitFor(() -> page.wbAdapter.getCount() == 1));
		// the next visit shows the list kept from this one; more on it starts over with the posts near now
		wszj.onDestroy();
		// This post is made only after the first visit ends, so it can appear only through the
		// reload below.
		post(new Peer(), "new post", "39.91", "116.41", "1", null);
		AppHost.settle();
		sjw_wszj next = AppHost.open(main, main.findViewById(R.id.main_ico_zj));
		assertEquals("her post", next.nearbyAdapter.items.get(0).get("p3"));
		// The last row holds the user_getmore control.
		next.nearbyAdapter.getView(next.nearbyAdapter.getCount() - 1, null, next.listView).findViewById(R.id.user_getmore).performClick();
		assertTrue(AppHost.waitFor(() -> "new post".equals(next.nearbyAdapter.items.get(0).get("p3"))));
	}

	@Test
	public void browseTabOpensTheMagazineAndTheNightclubs() throws Exception {
		MainActivity main = AppHost.login();
		sjw_wszj wszj = AppHost.open(main, main.findViewById(R.id.main_ico_zj));
		AppHost.settle();
		wszj.clearLayout.performClick();
		View tiles = wszj.feedLoader.getView(0, null, wszj.listView);
		assertTrue(AppHost.open(wszj, tiles.findViewById(R.id.sel1)) instanceof sjw_myggg);
		assertTrue(AppHost.open(wszj, tiles.findViewById(R.id.sel2)) instanceof sjw_ydpp);
		// configFlag must be "2" once both tiles have been opened.
		assertEquals("2", ServiceProxy.configFlag);
	}

	/** The greet or action dialog that the view of button asks with: the sex question first, once. */
	private static Dialog actions(java.util.function.Supplier<View> button) {
		// At most two rounds. When the sex question shows, it is confirmed, and the supplier gives
		// a fresh button view to click again.
		for (int i = 0; i < 2; i++) {
			button.get().performClick();
			shadowOf(Looper.getMainLooper()).idle();
			View sex = ShadowDialog.getLatestDialog().findViewById(R.id.quding);
			if (sex == null) {
				break;
			}
			sex.performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		return ShadowDialog.getLatestDialog();
	}

	/** Whether user is in peer's list f/1/ss (13 listeners, 19 fans with ss 4). */
	private static boolean lists(Peer peer, String f, String ss, String user) {
		try {
			// An exception is rethrown as an AssertionError so that the method can run inside a
			// waitFor lambda.
			return peer.send(f, "1", ss, "1").stream().anyMatch(row -> user.equals(row.get("p1")));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void actOnANearbyPostListenItsPhotoAndMore() throws Exception {
		MainActivity main = AppHost.login();
		Peer him = new Peer();
		him.send("1", "1", "3", "1", "阿明");
		// The 38 posts plus one with a photo make 39, one more than the first nearby load of 38,
		// so more has something to fetch.
		for (int i = 0; i < 38; i++) {
			post(him, "post " + i, "22.5", "114.0", "2", null);
		}
		post(him, "with a photo", "22.5", "114.0", "2", jpeg());
		sjw_wszj wszj = AppHost.open(main, main.findViewById(R.id.main_ico_zj));
		fix(22.51, 114.01);
		assertTrue(AppHost.waitFor(() -> wszj.nearbyAdapter.getCount() == 38));
		// Row 0 is the newest post, the one with the photo.
		Dialog dialog = actions(() -> wszj.nearbyAdapter.getView(0, null, wszj.listView).findViewById(R.id.wb_txt_stt));
		assertEquals("阿明的操作", ((TextView) dialog.findViewById(R.id.yd_txt_top1)).getText().toString());
		((CheckBox) dialog.findViewById(R.id.ds_addst)).setChecked(true);
		dialog.findViewById(R.id.myaddadd).performClick();
		String me = ServiceProxy.paramMap.get("p1");
		// Checking ds_addst and confirming must put me in his list 13 with ss 4, which is polled
		// through the peer.
		assertTrue(AppHost.waitFor(() -> lists(him, "13", "4", me)));
		wszj.nearbyAdapter.getView(37, null, wszj.listView).findViewById(R.id.user_getmore).performClick();
		assertTrue(AppHost.waitFor(() -> wszj.nearbyAdapter.getCount() > 38));
		View recycled = wszj.nearbyAdapter.getView(0, null, wszj.listView);
		// Binding row 1 into row 0's view must clear the photo that row 0 set on wb_img1.
		wszj.nearbyAdapter.getView(1, recycled, wszj.listView); // row 0's view, reused for a post without photos
		assertTrue(!(((ImageView) recycled.findViewById(R.id.wb_img1)).getBackground() instanceof BitmapDrawable));
		// p4 is '|'-separated, and its first part must be the only entry of the adp extra handed
		// to photolist.
		String picture = wszj.nearbyAdapter.items.get(0).get("p4").split("\\|")[0];
		photolist photos = AppHost.open(wszj, wszj.nearbyAdapter.getView(0, null, wszj.listView).findViewById(R.id.wb_img1));
		assertEquals(Collections.singletonList(picture), photos.getIntent().getStringArrayListExtra("adp"));
	}

	@Test
	public void leadRoleMessagesAndClearingTheirUnreadMarks() throws Exception {
		MainActivity main = AppHost.login();
		Peer peer = new Peer();
		peer.sendTo(ServiceProxy.paramMap.get("p1"), "14", "3", "1", "hi lead");
		// The same wait is tried twice, giving the push more time before the test fails.
		assertTrue(AppHost.waitFor(() -> main.store.countUnreadKk3("14") == 1) || AppHost.waitFor(() -> main.store.countUnreadKk3("14") == 1));
		sjw_wszj wszj = AppHost.open(main, main.findViewById(R.id.main_ico_zj));
		TextView badge = wszj.findViewById(R.id.shop_msg_new);
		assertEquals("1", badge.getText().toString());
		AppHost.settle();
		wszj.tabTwoLayout.performClick();
		assertEquals(peer.account, wszj.listAdapter.items.get(0).get("p1"));
		AppHost.settle();
		wszj.editButton.performClick();
		answer("确定清除");
		// answer idles the looper, which is enough for the count to reach 0 and the badge to hide
		// without a wait.
		assertEquals(0, main.store.countUnreadKk3("14"));
		assertTrue(!badge.isShown());
	}

	/** The index of user's row in rows, or -1. */
	private static int row(java.util.List<HashMap<String, String>> rows, String user) {
		// A null list gives -1, as an empty one does.
		for (int i = 0; rows != null && i < rows.size(); i++) {
			if (user.equals(rows.get(i).get("p1"))) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * W7, W8: a fan shows in the hub with his latest post; his row opens his posts, 38 a page, with
	 * more; his message shows; 发布 opens the compose screen.
	 */
	@Test
	public void postsOfAUserWithMoreAndTheFollowHub() throws Exception {
		MainActivity main = AppHost.login();
		String me = ServiceProxy.paramMap.get("p1");
		Peer fan = new Peer();
		fan.sendTo(me, "19", "1", "2"); // he follows me
		for (int i = 0; i < 39; i++) {
			post(fan, "fan post " + i, "30.0", "120.0", "2", null);
		}
		main.store.saveSetting(me + app.pub.AppConstants.syncTimeSuffix, "0"); // the login sync is due
		// Logging in again after the reset runs the sync that fills the fans list read through
		// getWdList(2, ...).
		MainActivity next = AppHost.login();
		assertTrue(AppHost.waitFor(() -> { // he is among my fans with his latest post
			ArrayList<HashMap<String, String>> fans = next.store.getWdList(2, me, true);
			// Post numbering starts at 0, so his latest of 39 posts is "fan post 38".
			return row(fans, fan.account) >= 0 && "fan post 38".equals(fans.get(row(fans, fan.account)).get("wbnr"));
		}));
		fan.sendTo(me, "19", "3", "1", "hi hub");
		assertTrue(AppHost.waitFor(() -> next.store.countUnreadKk3("19") == 1));
		sjw_weibo hub = ChatTest.openPastPassword(next, next.wbIcon);
		hub.tzTab.performClick();
		// row finds his place among the fans, and that row's ly_tx opens his page.
		sjw_page page = AppHost.open(hub, hub.fansAdapter.getView(row(hub.fansAdapter.items, fan.account), null, null).findViewById(R.id.ly_tx));
		assertTrue(AppHost.waitFor(() -> page.wbAdapter.getCount() == 38));
		// The first load stops at 38, and more on the last row must add the 39th.
		page.wbAdapter.getView(37, null, page.wbList).findViewById(R.id.user_getmore).performClick();
		assertTrue(AppHost.waitFor(() -> page.wbAdapter.getCount() == 39));
		page.finish();
		hub.msgTab.performClick();
		assertEquals(fan.account, hub.messageAdapter.items.get(0).get("p1"));
		AppHost.settle();
		hub.stTab.performClick();
		AppHost.settle();
		assertNotNull(compose(hub, hub.editButton)); // a sjw_sendwb, else the cast fails
	}
}
