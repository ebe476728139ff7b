/*
 * Drives the message-center screen on this handler's thread, acting directly on the sjw_msg_center
 * it was built with: its adapter items, its primaryItems and secondaryItems, its tag and its
 * dataStore. A row tap writes the row to a file, sets the static ServiceProxy ids and opens
 * sjw_chat_new. A long press stores the row's id in msgCenter.tag and opens a dialog; the answer
 * returns as mode11 and deletes by that tag. FRIEND sends a greeting and a visit request, stores
 * the greeting locally and reloads the list.
 */
package app.chat;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import app.pub.AppConstants;
import app.pub.ServiceProxy;
import app.pub.Utils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Handles sjw_msg_center UI messages: row actions (mode08 with tab02), dialog answers (mode11),
 * dialog dismissal (mode01) and location arrays (mode07). The what checks are separate ifs, not
 * else-if, so every matching block runs.
 */
final class MsgCenterHandler extends Handler {
	/**
	 * Every branch reads or replaces this activity's fields directly.
	 */
	final sjw_msg_center msgCenter;

	MsgCenterHandler(sjw_msg_center msgCenter) {
		this.msgCenter = msgCenter;
	}

	@Override
	public final void handleMessage(Message msg) {
		// Row actions carry the action name in obj and the row index in arg2. arg2 indexes
		// messageAdapter.items directly, so it must be in range.
		if (msg.what == AppConstants.mode08 && msg.arg1 == AppConstants.tab02) {
			// obj must be a String for these actions, or the cast throws.
			String clickAction = (String) msg.obj;
			// A null action becomes "0", which matches no branch, so the equals calls below never
			// see null.
			if (clickAction == null) clickAction = "0";
			if (clickAction.equals("SEL")) {
				// && binds before ||, so this is a group row when it is row 0 in groupOnly mode,
				// or any row when viewMode is 2.
				if (msg.arg2 == 0 && msgCenter.messageAdapter.firstItemHeader || msgCenter.messageAdapter.viewType == 2) {
					// Group rows need both p2 and p6. Without either, the click does nothing.
					if (msgCenter.messageAdapter.items.get(msg.arg2).containsKey("p2") && msgCenter.messageAdapter.items.get(msg.arg2).containsKey("p6")) {
						// The whole row is written to currentGroupFile before the chat screen
						// starts.
						Utils.saveToFile(msgCenter.messageAdapter.items.get(msg.arg2),
								AppConstants.currentGroupFile);
						Intent intent = new Intent();
						intent.setClass(msgCenter, sjw_chat_new.class);
						// For a group chat, userId and chat_type are both "4", and statusFlag,
						// simCode and both extras all carry the row's p6.
						ServiceProxy.userId = "4";
						ServiceProxy.statusFlag = (String) msgCenter.messageAdapter.items.get(msg.arg2).get("p6");
						ServiceProxy.simCode = (String) msgCenter.messageAdapter.items.get(msg.arg2).get("p6");
						intent.putExtra("chat_type", "4");
						intent.putExtra("chat_group", (String) msgCenter.messageAdapter.items.get(msg.arg2).get("p6"));
						intent.putExtra("chat_mem", (String) msgCenter.messageAdapter.items.get(msg.arg2).get("p6"));
						msgCenter.startActivity(intent);
						// Passing 0 for both animations right after startActivity makes the switch
						// unanimated.
						msgCenter.overridePendingTransition(0, 0);
					}
				} else {
					// The row is saved to currentUserFile even when no chat is opened below.
					Utils.saveToFile(msgCenter.messageAdapter.items.get(msg.arg2),
							AppConstants.currentUserFile);
					// p1 identifies the partner; its value also becomes simCode and chat_mem.
					String partnerId = (String) msgCenter.messageAdapter.items.get(msg.arg2).get("p1");
					// A row without p1 is still written to currentUserFile but opens no chat.
					if (partnerId != null) {
						String specialFlag = "0";
						// py, like p1, must be a String when present.
						if (msgCenter.messageAdapter.items.get(msg.arg2).containsKey("py")) specialFlag = (String) msgCenter.messageAdapter.items.get(msg.arg2).get("py");
						if (specialFlag == null) specialFlag = "0";
						// Only rows whose py is absent, null or "0" open a one-to-one chat.
						if (specialFlag.equals("0")) {
							Intent intent = new Intent();
							intent.setClass(msgCenter, sjw_chat_new.class);
							ServiceProxy.userId = "3";
							// simCode becomes the partner id, replacing any group id set by an
							// earlier group click.
							ServiceProxy.simCode = partnerId;
							intent.putExtra("chat_type", "3");
							// chat_group passes the current statusFlag, which an earlier group
							// click or a mode07 message may have replaced.
							intent.putExtra("chat_group", ServiceProxy.statusFlag);
							intent.putExtra("chat_mem", partnerId);
							msgCenter.startActivity(intent);
							msgCenter.overridePendingTransition(0, 0);
						}
					}
				}
			}
			if (clickAction.equals("FRIEND")) {
				// targetId may be null here; it is then passed as is to every request and store
				// call below.
				String targetId = (String) msgCenter.messageAdapter.items.get(msg.arg2).get("p1");
				// send a greeting to the contact and keep a local copy of it
				try {
					// The single attribute is the greeting text, which is also stored as the
					// record's p1.
					String greetingMsgId = Utils.newRequestId();
					ArrayList<String> emptyAttrs = new ArrayList<String>();
					emptyAttrs.add("你好");
					// Each profile value falls back to "未知" only when its key is missing; a key
					// mapped to null gives null.
					String contactKey = "未知";
					if (ServiceProxy.paramMap.containsKey("p3")) contactKey = (String) ServiceProxy.paramMap.get("p3");
					String contactKey2 = "未知";
					if (ServiceProxy.paramMap.containsKey("p4")) contactKey2 = (String) ServiceProxy.paramMap.get("p4");
					String contactKey3 = "未知";
					if (ServiceProxy.paramMap.containsKey("p2")) contactKey3 = (String) ServiceProxy.paramMap.get("p2");
					String contactCode = (String) ServiceProxy.paramMap.get("p33");
					String contactSuffix = "0";
					if (contactCode != null) {
						// The pipe is escaped because split takes a regex. Only exactly three
						// fields count: "a|b|c" gives "c", and anything else leaves "0".
						String[] parts = contactCode.split("\\|");
						if (parts.length == 3) contactSuffix = parts[2];
					}
					ArrayList<String> profileList = new ArrayList<String>();
					profileList.add(contactKey);
					profileList.add(contactKey2);
					profileList.add(contactKey3);
					profileList.add(contactSuffix);
					// greetingMsgId is used as the id passed to authorize and as bh and p2 of the
					// stored record, linking the request to the local copy.
					String greetingPayload = Utils.buildRequest(ServiceProxy.configFlag,
							ServiceProxy.statusFlag, msgCenter.selfId, "0", "0", targetId, "0",
							greetingMsgId, "3", "1", emptyAttrs,
							ServiceProxy.levelCode, profileList);
					ServiceProxy.remoteService.authorize(greetingMsgId, AppConstants.requestCode1011, "0", greetingPayload);
					HashMap<String, String> record = new HashMap<String, String>();
					record.put("j", msgCenter.selfId);
					record.put("m", targetId);
					// h records the statusFlag current when the greeting is sent.
					record.put("h", ServiceProxy.statusFlag);
					record.put("bh", greetingMsgId);
					record.put("p1", emptyAttrs.get(0));
					record.put("p2", greetingMsgId);
					record.put("p3", Utils.formatNow("yyyy-MM-dd HH:mm:ss"));
					record.put("q1", contactKey);
					record.put("q2", contactKey2);
					record.put("q3", contactKey3);
					record.put("q4", contactSuffix);
					record.put("zt", "已发送");
					record.put("f", ServiceProxy.configFlag);
					record.put("ss", "1");
					record.put("kk", "3");
					// The stp, snc and sex fields are added only when p33, p2 and p4 are all
					// present. q1 to q4 are always written, falling back to the defaults above.
					if (ServiceProxy.paramMap.containsKey("p33")
							&& ServiceProxy.paramMap.containsKey("p2")
							&& ServiceProxy.paramMap.containsKey("p4")) {
						record.put("stp", contactSuffix);
						record.put("snc",
								(String) ServiceProxy.paramMap.get("p2"));
						record.put("sex",
								(String) ServiceProxy.paramMap.get("p4"));
					}
					// The conversation key is selfId followed directly by targetId; for example,
					// "5" and "9" give "59".
					msgCenter.dataStore.saveMessage(record, "1",
							msgCenter.selfId + targetId, "2", msgCenter.selfId);
					msgCenter.dataStore.saveLastWord(
							ServiceProxy.configFlag, ServiceProxy.statusFlag,
							msgCenter.selfId, targetId, "你好");
					record.clear();

					ArrayList<String> noticeAttrs = new ArrayList<String>();
					noticeAttrs.add("1");
					// A second request built with "9" as its first argument and the single
					// attribute "1". authorize gets id "0" and code 0 for it.
					String noticePayload = Utils.buildRequest("9", "0", msgCenter.selfId, "0", "0",
							targetId, "0", Utils.newRequestId(), "3", "5",
							noticeAttrs, ServiceProxy.levelCode,
							(ArrayList<String>) null);
					ServiceProxy.remoteService.authorize("0", 0, "0", noticePayload);
					// The tapped row itself is stored with saveLyRecord under selfId.
					msgCenter.dataStore.saveLyRecord(msgCenter.messageAdapter.items.get(msg.arg2), msgCenter.selfId);
				} catch (Exception e) {
				}
				// Any exception in the greeting steps is swallowed, so the visit record, read
				// marks and list reload below still run.
				String visitMsgId = Utils.newRequestId();
				// The visit request is always sent, using a fresh id that is also its record id
				// for submitRecord.
				String visitCode = Utils.buildRequest("16", "0", msgCenter.selfId, "0", "0",
						targetId, "0", visitMsgId, "1", "3",
						(ArrayList<String>) null, ServiceProxy.levelCode,
						(ArrayList<String>) null);
				ServiceProxy.submitRecord(visitMsgId, AppConstants.requestCode1047, "0", visitCode);
				// Both entry kinds for this contact are removed, along with pending msgAddKey
				// requests for it.
				msgCenter.dataStore.deleteBlacklistEntry(msgCenter.selfId, targetId, "me1");
				msgCenter.dataStore.deleteBlacklistEntry(msgCenter.selfId, targetId, "me2");
				msgCenter.dataStore.deleteRequests(AppConstants.msgAddKey, targetId);
				msgCenter.primaryItems = msgCenter.dataStore.getRelatedContacts(ServiceProxy.configFlag, ServiceProxy.statusFlag, msgCenter.selfId);
				// If the query returns null, the adapter keeps its previous items but is still
				// rebuilt.
				if (msgCenter.primaryItems != null) msgCenter.messageAdapter.items = msgCenter.primaryItems;
				msgCenter.messageAdapter.sortItems();
				msgCenter.messageAdapter.notifyDataSetChanged();
			}
			if (clickAction.equals("LONG")) {
				// Uses the same group-row test as SEL, so a row opened as a group is deleted as a
				// group.
				if (msg.arg2 == 0 && msgCenter.messageAdapter.firstItemHeader || msgCenter.messageAdapter.viewType == 2) {
					// tag holds p6 for group rows and p1 otherwise. The dialog answer comes back
					// as a mode11 message, which acts on this tag.
					msgCenter.tag = (String) msgCenter.messageAdapter.items.get(msg.arg2).get("p6");
					if (msgCenter.tag != null) {
						// The dialog opens only when the row has the id. Otherwise tag is left
						// null and nothing shows.
						msgCenter.loader.showListDialog(AppConstants.mode11, "是否删除", "", new String[] { "删除群聊", "返回" });
					}
				} else {
					msgCenter.tag = (String) msgCenter.messageAdapter.items.get(msg.arg2).get("p1");
					if (msgCenter.tag != null) {
						msgCenter.loader.showListDialog(AppConstants.mode11, "是否删除", "", new String[] { "删除单聊", "返回" });
					}
				}
			}
			if (clickAction.equals("LOOK")) {
				Utils.saveToFile(msgCenter.messageAdapter.items.get(msg.arg2),
						AppConstants.currentUserFile);
				Intent intent = new Intent();
				// The row goes to currentUserFile, and sjw_page is started with iswb 11.
				intent.putExtra("iswb", 11);
				intent.setClass(msgCenter, sjw_page.class);
				msgCenter.startActivity(intent);
			}
			if (clickAction.equals("MORE")) {
				// Each MORE click raises the shown count by 38, e.g. 38 → 76 → 114.
				msgCenter.messageAdapter.showCount += 38;
				// Only a re-sort and redraw follow; items are not reloaded.
				msgCenter.messageAdapter.sortItems();
				msgCenter.messageAdapter.notifyDataSetChanged();
			}
		}
		// mode01 only dismisses the loader's dialog.
		if (msg.what == AppConstants.mode01) msgCenter.loader.dismissDialog();
		// These labels must match the button text passed to showChoiceDialog exactly. Any other
		// choice, such as the return button, does nothing.
		if (msg.what == AppConstants.mode11) {
			String clickAction = (String) msg.obj;
			// A null answer is ignored.
			if (clickAction != null) {
				if (clickAction.equals("删除群聊")) {
					// Deletes by configFlag and the group id that the LONG branch stored in tag.
					msgCenter.dataStore.deleteByType(ServiceProxy.configFlag, msgCenter.tag);
					// Both lists are cleared and then replaced with fresh queries.
					msgCenter.primaryItems.clear();
					msgCenter.secondaryItems.clear();
					msgCenter.primaryItems = msgCenter.dataStore.getRelatedContacts(ServiceProxy.configFlag, ServiceProxy.statusFlag, msgCenter.selfId);
					msgCenter.secondaryItems = msgCenter.dataStore
							.getFwyRecords(msgCenter.dataStore.getSetting(AppConstants.loginKey));
					// Group deletion reselects the chat tab; single deletion below calls goBack
					// instead.
					msgCenter.selectChatTab();
				}
				if (clickAction.equals("删除单聊")) {
					// The single chat is removed by both flags, the partner id in tag and selfId.
					msgCenter.dataStore.deleteCacheEntries(ServiceProxy.configFlag, ServiceProxy.statusFlag, msgCenter.tag, msgCenter.selfId);
					msgCenter.primaryItems.clear();
					msgCenter.secondaryItems.clear();
					msgCenter.primaryItems = msgCenter.dataStore.getRelatedContacts(ServiceProxy.configFlag, ServiceProxy.statusFlag, msgCenter.selfId);
					msgCenter.secondaryItems = msgCenter.dataStore
							.getFwyRecords(msgCenter.dataStore.getSetting(AppConstants.loginKey));
					msgCenter.goBack();
				}
				if (clickAction.equals("确定清除")) {
					// Marks read by kk equal to the current tab index as text; for example,
					// tabIndex 2 gives "2".
					msgCenter.dataStore.markReadByKk(ServiceProxy.configFlag, String.valueOf(msgCenter.tabIndex));
					// A failure while redrawing is swallowed. The messages have already been
					// cleared by then.
					try {
						msgCenter.messageAdapter.sortItems();
						msgCenter.messageAdapter.notifyDataSetChanged();
						msgCenter.refreshBadges();
					} catch (Exception e) {
					}
				}
			}
		}
		if (msg.what == AppConstants.mode07) {
			// obj must be a String[] or null, or the cast throws.
			String[] arr = (String[]) msg.obj;
			// Only a six-element array is used. It is stored joined with "-", e.g. {a,b,c,d,e,f} →
			// "a-b-c-d-e-f".
			if (arr != null && arr.length == 6) {
				String encodedLocation = arr[0] + "-" + arr[1] + "-" + arr[2]
						+ "-" + arr[3] + "-" + arr[4] + "-" + arr[5];
				// Stored before the configFlag check, so the location is saved for every flag.
				msgCenter.dataStore.saveSetting(AppConstants.localKey, encodedLocation);
				// The current group is switched only when configFlag is "12".
				if (ServiceProxy.configFlag.equals("12")) {
					// When arr[5] is "0", the group id comes from arr[2] and the name is
					// arr[1]-arr[3]. Otherwise the id comes from arr[4] and the name also ends
					// with "-" + arr[5].
					if (arr[5].equals("0")) {
						// Example: {a,b,c,d,e,"0"} makes statusFlag and simCode "c" and p2 "b-d".
						ServiceProxy.statusFlag = arr[2];
						ServiceProxy.simCode = arr[2];
						HashMap<String, String> dataMap = new HashMap<String, String>();
						dataMap.put("p2", arr[1] + "-" + arr[3]);
						// Both branches write the same qunf and p21 values; only p2 and p6 differ.
						dataMap.put("qunf", "spp");
						dataMap.put("p21", "点击即可与本夜店的所有朋友一起群聊");
						dataMap.put("p6", (String) arr[2]);
						// The record is saved under the new statusFlag, so statusFlag must be
						// assigned first.
						msgCenter.dataStore.refreshIspbRecord(ServiceProxy.statusFlag, msgCenter.dataStore.getSetting(AppConstants.loginKey));
						Utils.saveToFile(dataMap,
								AppConstants.currentGroupFile);
					} else {
						// Example: {a,b,c,d,e,f} with f not "0" makes statusFlag and simCode "e"
						// and p2 "b-d-f".
						ServiceProxy.statusFlag = arr[4];
						ServiceProxy.simCode = arr[4];
						HashMap<String, String> dataMap = new HashMap<String, String>();
						dataMap.put("p2", arr[1] + "-" + arr[3] + "-" + arr[5]);
						dataMap.put("qunf", "spp");
						dataMap.put("p21", "点击即可与本夜店的所有朋友一起群聊");
						dataMap.put("p6", (String) arr[4]);
						// Same order as the other branch: statusFlag is assigned before the record
						// is refreshed under it.
						msgCenter.dataStore.refreshIspbRecord(ServiceProxy.statusFlag, msgCenter.dataStore.getSetting(AppConstants.loginKey));
						Utils.saveToFile(dataMap,
								AppConstants.currentGroupFile);
					}
				}
			}
		}
	}
}
