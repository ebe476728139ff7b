/*
 * Drives the message centre as a logged-in user while a Peer writes to that user over the socket.
 * usersTab makes the peer send a message, waits for it to reach the local store, opens the centre
 * from main and taps its users tab; the test then greets the listed peer. The helpers share the
 * screen's lastClickTime field, which every tap sets to 1 before clicking, and they let the app
 * run through AppHost.waitFor before the dialog or started screen is read.
 */
package app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.pub.ServiceProxy;

/** The users tab and settings of the message centre. */
@RunWith(RobolectricTestRunner.class)
public class MessageCentreTest {

	/** Q4, Q7: a user who wrote to me shows in the users tab, where I greet him with a friend request and
	 * open his page; the settings button opens the settings. */
	@Test
	public void usersTabAndSettings() throws Exception {
		MainActivity main = AppHost.login();
		Peer peer = new Peer();
		String me = ServiceProxy.paramMap.get("p1");
		sjw_mychatmsg msgs = usersTab(main, peer);
		Dialog greet = greet(msgs);
		// After the question is confirmed, the row is tapped again so that greet hands back the
		// second dialog rather than the first.
		if (greet.findViewById(R.id.quding) != null) { // my sex is asked first
			greet.findViewById(R.id.quding).performClick();
			greet = greet(msgs);
		}
		((android.widget.CheckBox) greet.findViewById(R.id.ds_addpy)).setChecked(true);
		greet.findViewById(R.id.myaddadd).performClick();
		// The confirmation is handled asynchronously, so the peer polls command 9/3/5 until its
		// reply header's p1 is "1". A failed exchange is rethrown as an AssertionError so that the
		// lambda throws no checked exception.
		assertTrue(AppHost.waitFor(() -> {
			try {
				return "1".equals(peer.sendTo(me, "9", "3", "5", "1").get(0).get("p1"));
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		}));
		// Tapping the avatar area ly_tx of row 0, rather than the row itself, starts the peer's
		// page instead of the greet dialog.
		ChatTest.row(msgs.listView, msgs.chatAdapter, 0).findViewById(R.id.ly_tx).performClick();
		// The condition is always true, so the result is ignored. The call only gives the app's
		// pending work a turn before the next started activity is read.
		AppHost.waitFor(() -> true);
		assertEquals(sjw_page.class.getName(), shadowOf(msgs).getNextStartedActivity().getComponent().getClassName());
		// Q7
		msgs.lastClickTime = 1L;
		assertTrue(AppHost.open(msgs, msgs.listener_setting) instanceof sjw_newhd);
	}

	/** The peer writes to me; the message centre, opened from main, lists him first in its users tab. */
	static sjw_mychatmsg usersTab(MainActivity main, Peer peer) throws Exception {
		String me = ServiceProxy.paramMap.get("p1");
		// The message goes to my account from paramMap's p1. The store must list him under
		// getRelatedContacts for 33 before the centre opens, or the users tab could be empty.
		peer.sendTo(me, "33", "3", "1", "嗨");
		assertTrue(ChatTest.pushed(() -> !main.store.getRelatedContacts("33", "0", me).isEmpty()));
		sjw_mychatmsg msgs = AppHost.open(main, main.lyxxIcon);
		tap(msgs, msgs.userTab);
		// He must be first, because greet always taps row 0.
		assertEquals(peer.account, msgs.chatAdapter.items.get(0).get("p1"));
		return msgs;
	}

	/** Taps the first user's row in the users tab; gives the dialog it shows. */
	private static Dialog greet(sjw_mychatmsg msgs) {
		ChatTest.row(msgs.listView, msgs.chatAdapter, 0).performClick();
		AppHost.waitFor(() -> true);
		return ShadowDialog.getLatestDialog();
	}

	/** Taps view on the message centre, past its guard against fast repeated taps. */
	private static void tap(sjw_mychatmsg msgs, View view) {
		msgs.lastClickTime = 1L;
		view.performClick();
		AppHost.waitFor(() -> true);
	}
}
