/*
 * Drives the app's room chat and its two message centres against the server the tests run on, with
 * Peer accounts pushing messages and uploading files that the app must show. Screens are reached
 * by tapping views and taking the next activity from AppHost.open. Helpers set each screen's
 * last-tap stamp to 1 so its repeated-tap guard lets the tap through. AppHost.waitFor with an
 * always-true condition gives pending work a turn before the next check. The tests run in name
 * order over shared server and stored state, so later steps rely on rows, friends and settings
 * left by earlier ones.
 */
package app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.pub.AppConstants;
import app.pub.ServiceProxy;
import app.pub.Utils;
import app.pub.myso;

/**
 * Room chat and the two message centres, with messages pushed by a Peer. The tests run in name order,
 * each after what the ones before left behind.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChatRoomTest {

	/** Main screen -> 找朋友 -> 寻觅群 -> 蒲吧: the area dialog's room, with my sex set on entering if it is not set. */
	private static sjw_chat_new pubRoom(MainActivity main) {
		// The tiles are read from row 0 of historyAdapter only after tabClear is clicked; sel1 in
		// that row opens sjw_morepuba.
		sjw_find_friend find = AppHost.open(main, main.findViewById(R.id.main_ico_pp));
		find.tabClear.performClick();
		View tiles = find.historyAdapter.getView(0, null, find.listView);
		sjw_morepuba pubs = AppHost.open(find, tiles.findViewById(R.id.sel1));
		// Opening the pubs screen shows the area dialog, and the room is started from that
		// dialog's queding button rather than from a view of pubs itself.
		sjw_chat_new room = AppHost.open(pubs, ShadowDialog.getLatestDialog().findViewById(R.id.queding));
		// After entering, the latest dialog is the sex question only when it holds sele_list;
		// whatever dialog is latest once that branch ends gets dismissed before returning.
		Dialog sex = ShadowDialog.getLatestDialog();
		if (sex.findViewById(R.id.sele_list) != null) { // asked while my sex is not set
			((ListView) sex.findViewById(R.id.sele_list)).performItemClick(null, 0, 0);
			sex.findViewById(R.id.quding).performClick();
			// Position 0 is answered, and the wait ends only when ServiceProxy.paramMap reads 男性
			// under p4, showing the answer reached the app's parameters.
			assertTrue(AppHost.waitFor(() -> "男性".equals(ServiceProxy.paramMap.get("p4"))));
		}
		ShadowDialog.getLatestDialog().dismiss();
		return room;
	}

	/** Picks a small picture in dealph_new, opened from the chat's photo button, and hands it back to the chat. */
	private static void pickPicture(sjw_chat_new chat) throws Exception {
		dealph_new picker = AppHost.open(chat, chat.inputPhotoButton);
		picker.albumLayout.performClick();
		// The album tap starts an activity for a result; its intent is kept so the picked file can
		// be delivered as that activity's answer.
		Intent album = shadowOf(picker).getNextStartedActivityForResult().intent;
		File file = new File(chat.getCacheDir(), "pick.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// A real 40 by 40 PNG is written, so the picker gets a file it can decode from the
			// file Uri.
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(picker).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		picker.okButton.performClick();
		// The pause lets the picker set its result after the ok tap and before that result is
		// read.
		AppHost.waitFor(() -> true);
		// Robolectric does not pass one activity's result to another on its own, so the picker's
		// result code and data are handed to the chat by hand.
		shadowOf(chat).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		AppHost.waitFor(() -> true);
	}

	/** Sends peer's file message f/kk/ss in room h to m over port 8026, as the app's RequestWorker uploads:
	 * [int32 length][transformed request] then [int32 length][file]. */
	private static void upload(Peer peer, String f, String h, String m, String kk, String ss, String name, byte[] file)
			throws Exception {
		// The request carries the peer's account and token, a fresh request id and name as its
		// only file name; the "0" fields go as given.
		String xml = Utils.buildRequest(f, h, peer.account, "0", "0", m, "0", Utils.newRequestId(), kk, ss,
				new ArrayList<String>(Arrays.asList(name)), peer.token, null);
		byte[] request = myso.settobyte(xml.getBytes(StandardCharsets.UTF_8));
		// The body is two 4-byte lengths plus both payloads, written big-endian as ByteBuffer does
		// by default. For a 10-byte request and the 4-byte file used below it is 8 + 10 + 4 = 22
		// bytes, the same capacity the header states as Content-Length.
		ByteBuffer body = ByteBuffer.allocate(8 + request.length + file.length);
		body.putInt(request.length).put(request).putInt(file.length).put(file);
		try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), 8026)) {
			// The HTTP/1.1 header is written by hand on a raw loopback socket, followed by the
			// body with no other headers.
			socket.getOutputStream().write(("POST / HTTP/1.1\r\nContent-Length: " + body.capacity() + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
			socket.getOutputStream().write(body.array());
			// readAllBytes blocks until the server closes the stream, so upload returns only after
			// the server has answered.
			socket.getInputStream().readAllBytes();
		}
	}

	/** Answers the latest list dialog with its item at position. */
	private static void choose(int position) {
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.sele_list)).performItemClick(null, position, position);
		// The pause lets the item's handler finish before the caller asserts.
		AppHost.waitFor(() -> true);
	}

	/** Room chat, B2 (room text and picture), C14, C4, C6, C12, R4, R1, R3, Q8, Q6, Q1, Q5, Q2, Q3, C10, H5, H2, R2: I join a
	 * pub room and talk there; the peer's room and private messages arrive over the push connection and show in the
	 * room and in both message centres; then I refuse the room, befriend and delete the peer, and accept his next friend request in
	 * the room's private messages. */
	@Test
	public void roomChatAndTheMessageCentres() throws Exception {
		MainActivity main = AppHost.login();
		Peer peer = new Peer();
		// The peer's profile is set on the server before the room is entered; the reply is not
		// checked.
		peer.send("1", "1", "3", "1", "阿强");
		String me = ServiceProxy.paramMap.get("p1");
		sjw_chat_new room = pubRoom(main);
		// The room opened from the area dialog has chatKind 4, and its friendId is the room id
		// that the peer's pushes and the later checks address.
		assertEquals("4", room.chatKind);
		String roomId = room.friendId;
		room.inputEdit.setText("大家好");
		ChatTest.tap(room, room.sendButton);
		// My text is row 0, and the wait ends when its zt status reads 发送成功.
		assertTrue(AppHost.waitFor(() -> "发送成功".equals(room.chatAdapter.getItemMap(0).get("zt"))));
		// The room id is used on both sides, so the peer's message lands in the room itself as row
		// 1.
		peer.sendIn(roomId, roomId, "12", "4", "1", "欢迎");
		// pushed gives the push connection time to come up before the message can arrive.
		assertTrue(ChatTest.pushed(() -> room.chatAdapter.getCount() == 2));
		assertEquals("欢迎", room.chatAdapter.getItemMap(1).get("p1"));
		// C14, C4: the more bar opens and closes with text input; I send a picture from it
		ChatTest.tap(room, room.chooseButton);
		assertTrue(room.moreSelectBar.isShown());
		ChatTest.tap(room, room.inputTextButton);
		assertEquals(View.GONE, room.moreSelectBar.getVisibility());
		// A lastClickTime of 1 lets the photo button's tap inside pickPicture through the chat's
		// repeated-tap guard, since that helper clicks directly.
		room.lastClickTime = 1L;
		pickPicture(room);
		// The picture is row 2, and the wait needs both its ss of 3 and its sent status.
		assertTrue(AppHost.waitFor(() -> "3".equals(room.chatAdapter.getItemMap(2).get("ss"))
				&& "发送成功".equals(room.chatAdapter.getItemMap(2).get("zt"))));
		// B2: the peer's picture is downloaded and shows
		upload(peer, "12", roomId, roomId, "4", "3", "p.png", new byte[] { (byte) 0x89, 80, 78, 71 });
		assertTrue(AppHost.waitFor(() -> room.chatAdapter.getCount() == 4));
		// The download path is imageDir plus the row's p1 with every slash turned into an
		// underscore, and the wait ends when that file holds all four uploaded bytes.
		String picture = ServiceProxy.imageDir + ((String) room.chatAdapter.getItemMap(3).get("p1")).replace('/', '_');
		assertTrue(AppHost.waitFor(() -> new File(picture).length() == 4));
		ChatTest.row(list(room), room.chatAdapter, 3).performClick(); // C5: it opens from its download
		// Idling the main looper runs the click's posted work, so the started activity can be
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(picture, shadowOf(room).getNextStartedActivity().getData().getPath());
		// C12, R1: the room's private messages
		sjw_msg_center centre = AppHost.open(room, room.privateTab);
		// Addressed to my account within the room, the message goes to the room's private centre
		// rather than the room list.
		peer.sendIn(roomId, me, "12", "3", "1", "私聊");
		assertTrue(AppHost.waitFor(() -> centre.messageAdapter.items.size() == 1));
		// R4: its unread mark is cleared
		assertEquals(1, centre.dataStore.countUnreadKk3ByH("12", roomId));
		tap(centre, centre.clearButton);
		choose(0);
		assertEquals(0, centre.dataStore.countUnreadKk3ByH("12", roomId));
		sjw_chat_new single = AppHost.open(centre, ChatTest.row(list(centre), centre.messageAdapter, 0));
		assertEquals(peer.account, single.memberId);
		assertEquals("私聊", single.chatAdapter.getItemMap(0).get("p1"));
		// R1: my reply there is marked sent in the chat in front, the room's chat being paused under it
		((Instrumentation) ReflectionHelpers.getField(room, "mInstrumentation")).callActivityOnPause(room);
		single.inputEdit.setText("在");
		ChatTest.tap(single, single.sendButton);
		assertTrue(AppHost.waitFor(() -> "发送成功".equals(single.chatAdapter.getItemMap(1).get("zt"))));
		// R3: the private thread is deleted from the room's list
		ChatTest.row(list(centre), centre.messageAdapter, 0).performLongClick();
		AppHost.waitFor(() -> true);
		choose(0);
		assertTrue(centre.messageAdapter.items.isEmpty());
		// C6: a member's avatar in the room opens the profile
		ChatTest.row(list(room), room.chatAdapter, 1).findViewById(R.id.chater_tx1).performClick();
		AppHost.waitFor(() -> true);
		assertEquals(sjw_page.class.getName(), shadowOf(room).getNextStartedActivity().getComponent().getClassName());
		// C12: the members tab, and the city tab's area dialog
		ChatTest.tap(room, room.memberTab);
		assertEquals(sjw_ydpp_user.class.getName(), shadowOf(room).getNextStartedActivity().getComponent().getClassName());
		ChatTest.tap(room, room.cityTab);
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.spin_shenfen) != null);
		ShadowDialog.getLatestDialog().dismiss();
		// Q8, Q6, Q1, Q5: a stranger's message arrives while the message centre is open; unread marks are
		// cleared, the thread opens its chat and is deleted
		sjw_mychatmsg msgs = AppHost.open(main, main.lyxxIcon);
		// The peer writes straight to my account while msgs is open; the thread shows as
		// replyAdapter's first row with 1 unread in nmsg.
		peer.sendTo(me, "18", "3", "1", "在吗");
		assertTrue(AppHost.waitFor(() -> "在吗".equals(msgs.replyAdapter.items.get(0).get("cmsg"))));
		assertEquals("1", msgs.replyAdapter.items.get(0).get("nmsg"));
		tap(msgs, msgs.clearUnreadButton);
		choose(0);
		assertEquals("0", msgs.replyAdapter.items.get(0).get("nmsg"));
		ListView threads = (ListView) msgs.findViewById(R.id.chatmsg_list);
		sjw_chat_new chat = AppHost.open(msgs, ChatTest.row(threads, msgs.replyAdapter, 0));
		assertEquals(peer.account, chat.memberId);
		assertEquals("在吗", chat.chatAdapter.getItemMap(0).get("p1"));
		ChatTest.row(threads, msgs.replyAdapter, 0).performLongClick();
		AppHost.waitFor(() -> true);
		choose(0);
		assertTrue(msgs.replyAdapter.items.isEmpty());
		// Q2, Q3: the room's thread, and the visited pub, open the room chat
		tap(msgs, msgs.groupTab);
		assertEquals(roomId, msgs.messageAdapter.items.get(0).get("h"));
		// Opening the room's thread from the group tab yields a chat whose friendId is the room
		// id.
		assertEquals(roomId, ((sjw_chat_new) AppHost.open(msgs, ChatTest.row(threads, msgs.messageAdapter, 0))).friendId);
		tap(msgs, msgs.pubaTab);
		sjw_chat_new pub = AppHost.open(msgs, ChatTest.row(threads, msgs.goodsAdapter, 0));
		assertEquals("4", pub.chatKind);
		// Opening the visited pub leaves ServiceProxy.configFlag at 12.
		assertEquals("12", ServiceProxy.configFlag);
		// C10: I refuse the room: its messages stop and it leaves my visited pubs
		ChatTest.tap(pub, pub.receiveButton);
		assertTrue(pub.isFinishing());
		// The peer reads the room's members from the server until my account is gone; a failing
		// request ends the test as an assertion error, since the lambda cannot throw checked
		// exceptions.
		assertTrue(AppHost.waitFor(() -> {
			try {
				return peer.send("12", "1", "2", roomId, "1").stream().noneMatch(row -> me.equals(row.get("p1")));
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		}));
		// Refusing also removes the room from the store's Fwy records for my account.
		assertTrue(main.store.getAllFwyRecords(me).isEmpty());
		// H5, H2: the peer accepts my friend request; in my friends his row opens his posts, and I delete him
		ChatTest.tap(chat, chat.addFriendButton);
		assertTrue(AppHost.waitFor(() -> AppConstants.message08.equals(ShadowToast.getTextOfLatestToast())));
		// The peer's acceptance arrives by push, and the wait ends once the store's Ly list for me
		// has a row.
		peer.sendTo(me, "9", "3", "5", "1");
		assertTrue(AppHost.waitFor(() -> main.store.getLyList(me).size() > 0));
		((Instrumentation) ReflectionHelpers.getField(main, "mInstrumentation")).callActivityOnResume(main); // back on the main screen
		// Resuming main as on returning lets it refresh, and lastCheckTime 1 lets the following
		// icon tap through main's guard.
		main.lastCheckTime = 1L;
		// Every showing reminder that has ddnote_fq is closed with that button so it does not
		// cover the friends icon.
		for (Dialog reminder : ShadowDialog.getShownDialogs()) {
			if (reminder.isShowing() && reminder.findViewById(R.id.ddnote_fq) != null) {
				reminder.findViewById(R.id.ddnote_fq).performClick(); // the main screen's reminder to change the password
			}
		}
		AppHost.waitFor(() -> true);
		sjw_mychat friends = ChatTest.openPastPassword(main, main.hyIcon);
		friends.weiboTab.performClick();
		assertEquals(peer.account, friends.momentAdapter.items.get(0).get("p1"));
		assertEquals("阿强", ((TextView) ChatTest.row(friends.friendList, friends.momentAdapter, 0).findViewById(R.id.wb_txt_nc)).getText().toString());
		ChatTest.row(friends.friendList, friends.momentAdapter, 0).findViewById(R.id.wb_tx).performClick();
		AppHost.waitFor(() -> true);
		// The peer's avatar in the posts tab starts an activity with iswb 22.
		assertEquals(22, shadowOf(friends).getNextStartedActivity().getIntExtra("iswb", 0));
		friends.msgTab.performClick();
		ChatTest.row(friends.friendList, friends.chatFriendAdapter, 0).performLongClick();
		AppHost.waitFor(() -> true);
		// queding confirms the deletion; friendOf then checks on the server that the peer no
		// longer lists me.
		ShadowDialog.getLatestDialog().findViewById(R.id.queding).performClick();
		assertTrue(AppHost.waitFor(() -> friends.chatFriendAdapter.items.isEmpty()));
		assertFalse(ChatTest.friendOf(peer, me));
		// R2: a stranger's conversation in my friends opens his chat inside the room; its members lead back to the
		// room, whose private messages now offer the peer's new friend request; I accept it
		Peer stranger = new Peer();
		// The peer's message and the stranger's greeting may arrive in either order, so the
		// stranger's row is found by his account in p1.
		peer.sendTo(me, "9", "3", "4");
		stranger.sendTo(me, "9", "3", "1", "你好");
		friends.friendTab.performClick();
		assertTrue(ChatTest.pushed(() -> friends.conversationAdapter.items.size() == 2));
		int row = stranger.account.equals(friends.conversationAdapter.items.get(0).get("p1")) ? 0 : 1;
		sjw_chat_new chatInRoom = AppHost.open(friends, ChatTest.row(friends.friendList, friends.conversationAdapter, row));
		chatInRoom.lastClickTime = 1L;
		sjw_ydpp_user members = AppHost.open(chatInRoom, chatInRoom.memberTab);
		members.pageNo = 1L;
		sjw_chat_new roomAgain = AppHost.open(members, members.qunliaoLayout);
		roomAgain.lastClickTime = 1L;
		sjw_msg_center requests = AppHost.open(roomAgain, roomAgain.privateTab);
		// Row 0 of the private centre is now the peer's friend request; accepting it with
		// friend_ok makes the server list me among his friends again.
		assertEquals(peer.account, requests.messageAdapter.items.get(0).get("p1"));
		ChatTest.row(list(requests), requests.messageAdapter, 0).findViewById(R.id.friend_ok).performClick();
		assertTrue(AppHost.waitFor(() -> ChatTest.friendOf(peer, me)));
	}

	/** R5: the room tabs of a room's private messages: 群聊 opens the room, 成员 its members, 城市 switches to another
	 * city's pub room. Q4: then a user who writes to me shows in the message centre's users' tab. */
	@Test
	public void roomTabsOfTheRoomsPrivateMessages() throws Exception {
		MainActivity main = AppHost.login();
		sjw_chat_new room = pubRoom(main);
		String roomId = room.friendId;
		sjw_msg_center centre = AppHost.open(room, room.privateTab);
		tap(centre, centre.qunLiaoTab);
		// qunLiaoTab starts the room chat with chat_group set to this room's id.
		assertEquals(roomId, shadowOf(centre).getNextStartedActivity().getStringExtra("chat_group"));
		tap(centre, centre.memberTab);
		assertEquals(sjw_ydpp_user.class.getName(), shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
		tap(centre, centre.cityTab);
		Dialog area = ShadowDialog.getLatestDialog();
		((Spinner) area.findViewById(R.id.spin_shenfen)).setSelection(1);
		AppHost.waitFor(() -> true);
		area.findViewById(R.id.queding).performClick();
		AppHost.waitFor(() -> true);
		assertNotEquals(roomId, ServiceProxy.statusFlag);
		java.util.HashMap<String, String> group = Utils.readFile(AppConstants.currentGroupFile);
		assertTrue(group.get("p2").startsWith("广东"));
		assertEquals(ServiceProxy.statusFlag, group.get("p6"));
		// The users' tab check runs in MessageCentreTest with a fresh Peer on this logged-in app.
		MessageCentreTest.usersTab(main, new Peer());
	}

	/** B9, B1 (reconnect): the screen turning off and on stops and asks for a keep-alive ping; a connectivity change
	 * probes the servers again and starts a new push session. */
	@Test
	public void screenAndConnectivityReceivers() throws Exception {
		AppHost.login();
		mhdservice service = AppHost.service;
		// ready is forced true first, so the screen-off broadcast can be seen to clear it and
		// screen-on to set it again.
		service.ready = true;
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		AppHost.waitFor(() -> true);
		assertFalse(service.ready);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		AppHost.waitFor(() -> true);
		assertTrue(service.ready);
		// dhTimestamp marks the current push session; a different value after the connectivity
		// broadcast shows a new session was started.
		long session = service.dhTimestamp;
		// probeDue is reset by reflection, so its return to true can only come from the broadcast.
		ReflectionHelpers.setField(service.connection, "probeDue", false);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		AppHost.waitFor(() -> true);
		assertTrue((Boolean) ReflectionHelpers.getField(service.connection, "probeDue"));
		assertNotEquals(session, service.dhTimestamp);
	}

	/** Taps view on a message centre, past its guard against fast repeated taps. */
	private static void tap(android.app.Activity centre, View view) {
		// sjw_msg_center keeps its guard stamp in syncStamp and sjw_mychatmsg in lastClickTime;
		// any other activity fails the cast.
		if (centre instanceof sjw_msg_center) {
			((sjw_msg_center) centre).syncStamp = 1L;
		} else {
			((sjw_mychatmsg) centre).lastClickTime = 1L;
		}
		view.performClick();
		AppHost.waitFor(() -> true);
	}

	private static ListView list(android.app.Activity screen) {
		// Chat screens list messages in chat_list, and the message centres in center_list.
		return (ListView) screen.findViewById(screen instanceof sjw_chat_new ? R.id.chat_list : R.id.center_list);
	}
}
