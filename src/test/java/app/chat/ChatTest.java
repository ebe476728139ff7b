/*
 * Follows one conversation between my account and a Peer, from his pushed text to a reply and a
 * friendship. The text shows as a badge on the main screen and as a conversation in my friends.
 * Its chat then sends an emoji with text and a recorded voice that plays back, and asks for
 * friendship, which the peer accepts. The static helpers are shared with the other test classes:
 * tap and openPastPassword set screens' guard stamps to 1, pushed doubles the wait for the first
 * push, row gives a list row a parent, and friendOf asks the server through the peer.
 */
package app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import org.robolectric.shadows.ShadowToast;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;

import java.io.File;
import java.nio.file.Files;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.pub.AppConstants;
import app.pub.ServiceProxy;
import app.pub.Utils;

/** Chat, the message centres and the push connection, between the app's user and a Peer. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	/** B1, B2, B6 (a screen is open), H1, C13, C11, C2, C1, C3, C5, C9, B3 (acceptance), C7, C8: a text from the peer arrives over
	 * the push connection, is stored and shows; I answer it from my friends with text, an emoji and a voice, and we become friends. */
	@Test
	public void textArrivesOverPushAndIsAnsweredFromMyFriends() throws Exception {
		MainActivity main = AppHost.login();
		Peer peer = new Peer();
		String me = ServiceProxy.paramMap.get("p1");
		assertEquals("1", peer.sendTo(me, "9", "3", "1", "你好啊").get(0).get("p1"));
		View badge = main.findViewById(R.id.main_new_hy);
		// The badge depends on the push connection, so pushed allows for its late first connect.
		assertTrue(pushed(() -> badge.isShown()));
		sjw_mychat friends = openPastPassword(main, main.hyIcon);
		friends.friendTab.performClick();
		assertEquals(peer.account, friends.conversationAdapter.items.get(0).get("p1"));
		sjw_chat_new chat = AppHost.open(friends, row(friends.friendList, friends.conversationAdapter, 0));
		assertEquals("你好啊", chat.chatAdapter.getItemMap(0).get("p1"));
		// C13: the sex is asked before chatting
		Dialog sex = ShadowDialog.getLatestDialog();
		((ListView) sex.findViewById(R.id.sele_list)).performItemClick(null, 1, 1);
		sex.findViewById(R.id.quding).performClick();
		assertTrue(AppHost.waitFor(() -> "女性".equals(ServiceProxy.paramMap.get("p4"))));
		// Bit 8 of the stored upset setting must be set once the sex is answered; for a stored 12,
		// 12 & 8 = 8 passes.
		assertEquals(8, Integer.parseInt(chat.dataService.getSetting(AppConstants.upsetKey)) & 8);
		ShadowDialog.getLatestDialog().dismiss();
		// Each tap of switchDisplayButton flips chatTipBar, first hiding it, then showing it
		// again.
		tap(chat, chat.switchDisplayButton);
		assertEquals(View.GONE, chat.chatTipBar.getVisibility());
		tap(chat, chat.switchDisplayButton);
		assertTrue(chat.chatTipBar.isShown());
		// C2: the faces' pictures are downloaded on first opening, and pick from the next
		tap(chat, chat.inputEmojiButton);
		ShadowDialog.getLatestDialog().dismiss();
		assertTrue(AppHost.waitFor(() -> app.pub.Utils.decodeFile("e008.png") != null));
		tap(chat, chat.inputEmojiButton);
		GridView faces = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.myface);
		faces.getAdapter().getView(0, null, faces).findViewById(R.id.sysimg).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		chat.inputEdit.append("好");
		// Face 0 puts its code |ue001 into the input before 好 is appended. The sent row shows that
		// code as a single ImageSpan over its first six characters.
		assertEquals("|ue001好", chat.inputEdit.getText().toString());
		tap(chat, chat.sendButton);
		assertTrue(AppHost.waitFor(() -> "发送成功".equals(chat.chatAdapter.getItemMap(1).get("zt"))));
		assertEquals("女性", chat.chatAdapter.getItemMap(1).get("q2")); // my card has the sex I answered
		TextView shown = (TextView) chat.chatAdapter.getView(1, null, null).findViewById(R.id.msg_nr);
		assertEquals(1, ((Spanned) shown.getText()).getSpans(0, 6, ImageSpan.class).length);
		// C3, C5: a voice, recorded while the button is held, is sent and plays from its row
		tap(chat, chat.inputVoiceButton);
		// a hold that the system cancels stops the recording and closes the level dialog
		chat.voiceButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		chat.voiceButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
		assertFalse(chat.progressDialog.isShowing());
		assertFalse(chat.recording);
		chat.voiceButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// The test writes five bytes into the file named by messageId with .amr, so a recording
		// file with content exists when the hold ends.
		Files.write(new File(chat.getFilesDir(), chat.messageId + ".amr").toPath(), new byte[] { 35, 33, 65, 77, 82 });
		// The release is sent only after recordedMillis is above zero, so the voice has a length.
		assertTrue(AppHost.waitFor(() -> chat.recordedMillis > 0));
		chat.voiceButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertTrue(AppHost.waitFor(() -> "发送成功".equals(chat.chatAdapter.getItemMap(2).get("zt"))));
		View voice = chat.chatAdapter.getView(2, null, null);
		assertEquals("点击播放语音", ((TextView) voice.findViewById(R.id.msg_nr)).getText().toString());
		String path = (String) chat.chatAdapter.getItemMap(2).get("p1");
		// ShadowMediaPlayer plays a source only once media info is registered for it; here it is
		// 1000 ms long and ready after 0 ms.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(chat, Uri.parse(path)), new ShadowMediaPlayer.MediaInfo(1000, 0));
		voice.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// player is private, so reflection reads it to check that playback started.
		java.lang.reflect.Field player = sjw_chat_new.class.getDeclaredField("player");
		player.setAccessible(true);
		assertTrue(((android.media.MediaPlayer) player.get(chat)).isPlaying());
		// C9, B3: I ask him to be friends; his acceptance arrives and he shows among my chat friends
		tap(chat, chat.addFriendButton);
		assertTrue(AppHost.waitFor(() -> AppConstants.message08.equals(ShadowToast.getTextOfLatestToast())));
		peer.sendTo(me, "9", "3", "5", "1");
		assertTrue(pushed(() -> chat.dataService.getLyList(me).size() > 0));
		// lastCheckTime 1 lets the friends icon tap through main's guard.
		main.lastCheckTime = 1L;
		sjw_mychat list = AppHost.open(main, main.hyIcon);
		assertEquals(peer.account, list.chatFriendAdapter.items.get(0).get("p1"));
		sjw_chat_new again = AppHost.open(list, row(list.friendList, list.chatFriendAdapter, 0));
		assertEquals(peer.account, again.memberId);
		// C7, C8: my info, and the peer's profile
		tap(chat, chat.selfAvatar);
		assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.sele_bt)).getText().toString().contains("我的信息"));
		ShadowDialog.getLatestDialog().dismiss();
		tap(chat, chat.peerAvatar);
		assertEquals(sjw_page.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
	}

	/** Whether the server lists me among the peer's friends. */
	static boolean friendOf(Peer peer, String me) {
		try {
			// A failed request becomes an assertion error, since callers use this inside lambdas
			// that cannot throw checked exceptions.
			return peer.send("9", "1", "1", "1").stream().anyMatch(row -> me.equals(row.get("p1")));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Taps view on the chat screen, past the screen's guard against fast repeated taps. */
	static void tap(sjw_chat_new chat, View view) {
		chat.lastClickTime = 1L;
		view.performClick();
		// Idling the main looper runs the click's posted work before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The push connection first connects 10 s after the service starts: waits for up to 40 s. */
	static boolean pushed(java.util.function.BooleanSupplier condition) {
		// Each waitFor bounds its own wait, so two calls double the limit; the second runs only
		// when the first ends false.
		return AppHost.waitFor(condition) || AppHost.waitFor(condition);
	}

	/** Opens the screen behind a main screen icon (我的好友, 关注), replacing the default password first as the icon asks. */
	static <T extends Activity> T openPastPassword(MainActivity main, View icon) {
		// Only while the saved password is 123456 does the icon first ask for a new one. Both
		// fields get 654321, and the wait ends when main has saved it, so later calls skip
		// straight to opening.
		if (main.savedPassword.equals("123456")) {
			icon.performClick();
			Dialog dialog = ShadowDialog.getLatestDialog();
			((EditText) dialog.findViewById(R.id.ddnote_pass11)).setText("654321");
			((EditText) dialog.findViewById(R.id.ddnote_pass22)).setText("654321");
			dialog.findViewById(R.id.ddnote_qd).performClick();
			assertTrue(AppHost.waitFor(() -> main.savedPassword.equals("654321")));
		}
		main.lastCheckTime = 1L;
		return AppHost.open(main, icon);
	}

	/** The view of row position of adapter as the list shows it, inside a row holder. */
	static View row(ListView list, android.widget.Adapter adapter, int position) {
		View view = adapter.getView(position, null, list);
		// Adding the row to a throwaway FrameLayout gives it a parent, as it would have inside the
		// list.
		new android.widget.FrameLayout(list.getContext()).addView(view);
		return view;
	}
}
