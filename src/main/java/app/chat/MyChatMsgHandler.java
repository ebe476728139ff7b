/*
 * Turns Handler messages from the sjw_mychatmsg screen into navigation, dialogs and storage
 * changes. A mode08 tap reads the row at arg2 from the adapter that arg1 names and copies some of
 * its fields into the static ServiceProxy fields. For opening actions it also saves the row map
 * with Utils.saveToFile before starting sjw_chat_new or sjw_page. A LONG tap stores the row index
 * and id on the activity and raises a mode11 list dialog. That answer returns later as its own
 * message, so selectedId must keep its value between the two. MORE raises the adapter's cap by 38
 * and reorders before notifying.
 */
package app.chat;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import java.util.HashMap;

import app.pub.AppConstants;
import app.pub.ServiceProxy;
import app.pub.Utils;

/**
 * Handler for the chat-message screen. Message kinds are tested with separate ifs rather than
 * else-if, so a message can only reach the branches whose what and arg1 it matches.
 */
final class MyChatMsgHandler extends Handler {

	/**
	 * Every branch reads or writes this screen's adapters, its connManager and dataStore, and its
	 * pendingCount and selectedId fields.
	 */
	final sjw_mychatmsg activity;

	MyChatMsgHandler(sjw_mychatmsg activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message iM) {
		// For mode08, arg1 names the list (tab15, tab16, tab08 or tab01), arg2 is the row index
		// into that adapter's items, and obj is the action string.
		if (iM.what == AppConstants.mode08) {
			// Rows of replyAdapter. arg2 must be a valid index into its items, because each lookup
			// below calls get on it directly.
			if (iM.arg1 == AppConstants.tab15) {
				String iValue = (String) iM.obj;
				// These ServiceProxy fields are written before the action is checked, so every
				// action on a row overwrites them, including MORE.
				ServiceProxy.userId = "3";
				// userId "3" goes with the single-chat rows here, and "4" with the group rows of
				// tab16 and tab01. statusFlag takes "h", simCode takes "p1" and configFlag takes
				// "f" from the row.
				ServiceProxy.statusFlag = (String) this.activity.replyAdapter.items
						.get(iM.arg2).get("h");
				ServiceProxy.simCode = (String) this.activity.replyAdapter.items
						.get(iM.arg2).get("p1");
				ServiceProxy.configFlag = (String) this.activity.replyAdapter.items
						.get(iM.arg2).get("f");
				// A null action becomes "0", which matches no branch below. Only the ServiceProxy
				// fields above are changed.
				if (iValue == null) {
					iValue = "0";
				}
				if (iValue.equals("SEL")) {
					Utils.saveToFile(
							(HashMap<String, String>) this.activity.replyAdapter.items
									.get(iM.arg2),
							AppConstants.currentUserFile);
					// The single-chat path sets counter 2 and stores the row to currentUserFile.
					// The group path sets counter 1 and stores it to currentGroupFile. Both open
					// sjw_chat_new.
					ServiceProxy.counter = 2;
					// Calling overridePendingTransition(0, 0) right after startActivity opens the
					// chat without a transition animation. LOOK below keeps the default animation.
					Intent localIntent = new Intent();
					localIntent.setClass(this.activity, sjw_chat_new.class);
					this.activity.startActivity(localIntent);
					this.activity.overridePendingTransition(0, 0);
				}
				if (iValue.equals("LONG")) {
					// The row index and its id are kept on the activity because the delete answer
					// arrives later as a separate mode11 message.
					this.activity.pendingCount = iM.arg2;
					// The row is read back through pendingCount, which now equals arg2, so the
					// dialog and its later answer use the same index.
					this.activity.selectedId = (String) this.activity.replyAdapter.items
							.get(this.activity.pendingCount).get("p1");
					if (this.activity.selectedId != null) {
						// The option label is compared verbatim in the mode11 branch below, so
						// both must change together. No dialog is shown when the row has no "p1".
						this.activity.connManager.showListDialog(
								AppConstants.mode11, "是否删除", "", new String[] {
										"删除单聊消息", "返回" });
					}
				}
				if (iValue.equals("LOOK")) {
					// LOOK stores the row as the current user and opens sjw_page with extra iswb
					// 11. It does not touch counter.
					Utils.saveToFile(
							(HashMap<String, String>) this.activity.replyAdapter.items
									.get(iM.arg2),
							AppConstants.currentUserFile);
					Intent localIntent = new Intent();
					localIntent.putExtra("iswb", 11);
					localIntent.setClass(this.activity, sjw_page.class);
					this.activity.startActivity(localIntent);
				}
				if (iValue.equals("MORE")) {
					// Each MORE press raises the page cap by 38, for example 38, then 76, then 114, before
					// the adapter reloads.
					this.activity.replyAdapter.maxCount = this.activity.replyAdapter.maxCount + 38;
					this.activity.replyAdapter.sortByLastSeen();
					this.activity.replyAdapter.notifyDataSetChanged();
				}
			}
			// Group rows of messageAdapter are handled like tab15, but with userId "4", the group
			// file, counter 1 and "p6" as the row id.
			if (iM.arg1 == AppConstants.tab16) {
				String iValue = (String) iM.obj;
				ServiceProxy.userId = "4";
				// This is a chained assignment: statusFlag and simCode both receive the row's "h".
				ServiceProxy.statusFlag = ServiceProxy.simCode = (String) this.activity.messageAdapter.items
						.get(iM.arg2).get("h");
				ServiceProxy.configFlag = (String) this.activity.messageAdapter.items
						.get(iM.arg2).get("f");
				if (iValue == null) {
					iValue = "0";
				}
				if (iValue.equals("SEL")) {
					Utils.saveToFile(
							(HashMap<String, String>) this.activity.messageAdapter.items
									.get(iM.arg2),
							AppConstants.currentGroupFile);
					ServiceProxy.counter = 1;
					Intent localIntent = new Intent();
					localIntent.setClass(this.activity, sjw_chat_new.class);
					this.activity.startActivity(localIntent);
					this.activity.overridePendingTransition(0, 0);
				}
				if (iValue.equals("LONG")) {
					this.activity.pendingCount = iM.arg2;
					// Group rows are identified by "p6", while single rows use "p1".
					this.activity.selectedId = (String) this.activity.messageAdapter.items
							.get(this.activity.pendingCount).get("p6");
					if (this.activity.selectedId != null) {
						this.activity.connManager.showListDialog(
								AppConstants.mode11, "是否删除", "", new String[] {
										"删除群聊消息", "返回" });
					}
				}
				if (iValue.equals("MORE")) {
					// This adapter's cap is pageSize rather than maxCount, and rebuildOrder takes
					// the place of sortByLastSeen.
					this.activity.messageAdapter.pageSize = this.activity.messageAdapter.pageSize + 38;
					this.activity.messageAdapter.rebuildOrder();
					this.activity.messageAdapter.notifyDataSetChanged();
				}
			}

			// Rows of chatAdapter. Unlike tab15 and tab16, no ServiceProxy field is written here,
			// whatever the action.
			if (iM.arg1 == AppConstants.tab08) {
				// obj must be non-null here, because this list has no "0" default like the lists
				// above.
				String iValue = (String) iM.obj;

				if (iValue.equals("SEL")) {
					String iDescription = "";
					String vCareer = "0";
					// A row without "py" counts as "0". Only "0" sends the chat request; any other
					// value makes SEL do nothing.
					if (this.activity.chatAdapter.items.get(iM.arg2)
							.containsKey("py")) {
						vCareer = (String) this.activity.chatAdapter.items
								.get(iM.arg2).get("py");
					}
					if (vCareer.equals("0")) {
						// Example: a row whose "p2" is "X" gives the description "与X搭讪".
						iDescription = "与"
								+ (String) this.activity.chatAdapter.items.get(
										iM.arg2).get("p2") + "搭讪";
						// The dialog gets mode20 as its reply code, the row's "p1" as the other
						// user, the screen's currentUserId and the fixed "0".
						this.activity.connManager.showDashanDialog(AppConstants.mode20,
								(String) this.activity.chatAdapter.items.get(
										iM.arg2).get("p1"),
								this.activity.currentUserId, "0", iDescription);
					}
				}
				if (iValue.equals("LOOK")) {
					Utils.saveToFile(
							(HashMap<String, String>) this.activity.chatAdapter.items
									.get(iM.arg2),
							AppConstants.currentUserFile);
					Intent localIntent = new Intent();
					localIntent.putExtra("iswb", 11);
					localIntent.setClass(this.activity, sjw_page.class);
					this.activity.startActivity(localIntent);
				}
				if (iValue.equals("MORE")) {
					// Paging for this list uses pageSize, then calls removeCurrentUser before the
					// redraw.
					this.activity.chatAdapter.pageSize = this.activity.chatAdapter.pageSize + 38;
					this.activity.chatAdapter.removeCurrentUser();
					this.activity.chatAdapter.notifyDataSetChanged();
				}
			}
			// Rows of goodsAdapter. obj is not read, so any action on this list opens the group
			// chat.
			if (iM.arg1 == AppConstants.tab01) {
				ServiceProxy.counter = 1;
				// The same row map is stored to both the Yd file and the group file before
				// sjw_chat_new opens.
				Utils.saveToFile(
						(HashMap<String, String>) this.activity.goodsAdapter.items
								.get(iM.arg2),
						AppConstants.currentYdFile);
				Utils.saveToFile(
						(HashMap<String, String>) this.activity.goodsAdapter.items
								.get(iM.arg2),
						AppConstants.currentGroupFile);
				Intent localIntent = new Intent();
				localIntent.setClass(this.activity, sjw_chat_new.class);
				// The Intent extras and the ServiceProxy fields are all filled from the same row
				// before startActivity at the end.
				String iIsPb = (String) this.activity.goodsAdapter.items.get(
						iM.arg2).get("p1");
				// A "p1" equal to "ispb" selects configFlag "12". Anything else, including null,
				// selects "2".
				if ((iIsPb == null) || (!iIsPb.equals("ispb"))) {
					ServiceProxy.configFlag = "2";
				} else {
					ServiceProxy.configFlag = "12";
				}
				ServiceProxy.userId = "4";
				ServiceProxy.statusFlag = (String) this.activity.goodsAdapter.items
						.get(iM.arg2).get("p6");
				ServiceProxy.simCode = (String) this.activity.goodsAdapter.items
						.get(iM.arg2).get("p6");

				// chat_type "4" pairs with userId "4". chat_group and chat_mem both carry the
				// row's "p6".
				localIntent.putExtra("chat_type", "4");
				localIntent
						.putExtra(
								"chat_group",
								(String) this.activity.goodsAdapter.items.get(
										iM.arg2).get("p6"));
				localIntent
						.putExtra(
								"chat_mem",
								(String) this.activity.goodsAdapter.items.get(
										iM.arg2).get("p6"));
				this.activity.startActivity(localIntent);

			}

		}

		// A mode12 message changes nothing.
		if (iM.what == AppConstants.mode12) {
		}

		if (iM.what == AppConstants.mode01) {
			// mode01 ends a wait by hiding connManager's loading bar.
			this.activity.connManager.dismissLoadingBar();
		}
		// answer of the delete / clear confirmation dialog
		if (iM.what == AppConstants.mode11) {
			String buttonValue = (String) iM.obj;
			// A null answer changes nothing.
			if (buttonValue != null) {
				if (buttonValue.equals("删除单聊消息")) {
					// The record key is currentUserId followed by selectedId with no separator,
					// for example "12" + "34" = "1234".
					this.activity.dataStore.deleteByXxfz("2",
							this.activity.currentUserId
									+ this.activity.selectedId);
					// The cache entry is removed by selectedId alone, without the currentUserId
					// prefix used for the record key.
					this.activity.dataStore.deleteCacheLydl(
							this.activity.selectedId);
					// refreshViews runs only after both deletions have been made.
					this.activity.refreshViews();
				}
				if (buttonValue.equals("删除群聊消息")) {
					// Group deletion uses the same "2" type and key shape as the single-chat
					// branch, but clears the Lyql cache instead of Lydl.
					this.activity.dataStore.deleteByXxfz("2",
							this.activity.currentUserId
									+ this.activity.selectedId);
					this.activity.dataStore.deleteCacheLyql(
							this.activity.selectedId);
					this.activity.refreshViews();
				}
				// This label is not offered by any dialog raised in this handler.
				if (buttonValue.equals("确定清除")) {
					this.activity.dataStore.markAllRead();
					this.activity.refreshViews();
				}
			}
		}
	}
}
