/*
 * Drives a logged-in app through the push path while no screen is in front. A Peer sends a friend
 * request, and the test waits on the notification and vibrator shadows. It then brings the main
 * screen back, accepts the request from the friends tab and waits until the peer sees the
 * friendship. It deletes the conversation through its long-press dialog, and finally waits for a
 * long text to land whole in the local cache. The order is needed: submit("0") must come before
 * the peer's send, and actionMain before the screens are reopened.
 */
package app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.pub.ServiceProxy;

/** The push connection when no screen is open, and friend requests; in a JVM of its own, with its own push connection. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	/** B3 (request), B6, H3, H4: with no screen open a friend request becomes a status-bar notification
	 * with vibration; I accept it in my friends, the server makes us friends, then I delete the conversation;
	 * a long text then arrives too. */
	@Test
	public void friendRequestNotifiesIsAcceptedAndDeleted() throws Exception {
		MainActivity main = AppHost.login();
		Peer peer = new Peer();
		// me is the logged-in account's id as the service holds it in paramMap under p1; the peer
		// addresses its pushes to it and the friendship check uses it.
		String me = ServiceProxy.paramMap.get("p1");
		ServiceProxy.submit("0"); // as MainActivity.onDestroy does when the last screen closes
		peer.sendTo(me, "9", "3", "4");
		NotificationManager notes = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		Vibrator vibrator = (Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE);
		// the service's push thread notifies, plays the alarm, then vibrates
		assertTrue(ChatTest.pushed(() -> shadowOf(notes).getAllNotifications().size() > 0 && shadowOf(vibrator).isVibrating()));
		ServiceProxy.submit(app.pub.AppConstants.actionMain); // the main screen is back in front, as its onResume does
		sjw_mychat friends = ChatTest.openPastPassword(main, main.hyIcon);
		friends.friendTab.performClick();
		assertEquals("1", friends.conversationAdapter.items.get(0).get("py"));
		ChatTest.row(friends.friendList, friends.conversationAdapter, 0).findViewById(R.id.friend_ok).performClick();
		// waitFor polls until the condition holds, because acceptance goes through the service to
		// the server and comes back on another thread.
		assertTrue(AppHost.waitFor(() -> ChatTest.friendOf(peer, me)));
		ChatTest.row(friends.friendList, friends.conversationAdapter, 0).performLongClick();
		// Runs what the long click posted to the main looper, so that the selection dialog exists
		// before getLatestDialog reads it.
		shadowOf(Looper.getMainLooper()).idle();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.sele_list)).performItemClick(null, 0, 0);
		// Runs the deletion queued by the item click before the cache is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(friends.dataStore.getCacheMessages("9", "3").isEmpty());
		// a long text reaches me in several pieces and still arrives whole
		String text = "你好".repeat(50000);
		peer.sendTo(me, "9", "3", "1", text);
		// One cached row's cmsg must equal the whole text, so a row holding only a piece of it
		// fails the match.
		assertTrue(ChatTest.pushed(() -> friends.dataStore.getCacheMessages("9", "3").stream()
				.anyMatch(row -> text.equals(((java.util.Map) row).get("cmsg")))));
	}
}
