/*
 * Dispatches the messages of sjw_wszj, testing each what value in its own if so the branches never
 * chain. Row actions read the tapped row from nearbyAdapter or listAdapter and write the static
 * ServiceProxy fields or the saved-user file. They then open sjw_page, sjw_chat_new, photolist,
 * sjw_myggg or sjw_ydpp. Paging and filter messages set pageType, subType and useLocalFirst before
 * calling refreshList or searchByFilters, and later GETM paging reuses the filters array from
 * mode15. The 100101 branch retries through startLoadThread until the first nearby row exists,
 * then saves the measured widths as settings.
 */
package app.chat;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;

import app.pub.AppConstants;
import app.pub.ServiceProxy;
import app.pub.Utils;

/**
 * Handles the messages of sjw_wszj: row actions of its three lists (mode08, arg1 tab13 nearby
 * posts, tab10 messages, tab19 the 逛逛 tiles), the width measuring posted by
 * DelayedMessageThread (100101), the end of a wait (mode01), search filters (mode15) and dialog
 * answers (mode11).
 */
final class NearbyHandler extends Handler {
	final sjw_wszj wszjActivity;

	NearbyHandler(sjw_wszj activity) {
		wszjActivity = activity;
	}

	/**
	 * Opens photolist on the pictures of a nearby post at pos. "p4" holds comma-separated entries
	 * of pipe parts; entries with fewer than three parts are skipped. Part 0 goes to the full list,
	 * and the thumbnails take part 1 for the first entry and part 2 after that. Without pictures
	 * the avatar (first part of "tx") fills both lists.
	 */
	private void showPhotos(int row, int pos) {
		HashMap item = (HashMap) wszjActivity.nearbyAdapter.items.get(row);
		String pics = (String) item.get("p4");
		String avatar = (String) item.get("tx");
		if (avatar != null) {
			String[] parts = avatar.split("\\|");
			// Example: "a|b|c" gives avatar "a". Any other part count gives "0", which below
			// counts as no avatar.
			avatar = parts.length == 3 ? parts[0] : "0";
		}
		// A row without "p4" is treated as a row without pictures.
		if (pics == null)
			pics = "0";
		ArrayList<String> adp = new ArrayList<String>();
		ArrayList<String> padp = new ArrayList<String>();
		if (pics.equals("0")) {
			if (avatar != null && !avatar.equals("0")) {
				adp.add(avatar);
				padp.add(avatar);
			}
		} else {
			String[] entries = pics.split(",");
			for (int i = 0; i < entries.length; i++) {
				// Example: "a|b|c,d|e|f" gives the full list [a, d] and the thumbnails [b, f].
				String[] parts = entries[i].split("\\|");
				if (parts.length > 2) {
					adp.add(parts[0]);
					padp.add(i == 0 ? parts[1] : parts[2]);
				}
			}
		}
		Intent intent = new Intent();
		intent.setClass(wszjActivity, photolist.class);
		intent.putStringArrayListExtra("adp", adp);
		intent.putStringArrayListExtra("adpsmall", padp);
		// pos is the picture index chosen by DISTP1, DISTP2 or DISTP3, that is 0, 1 or 2.
		intent.putExtra("pos", pos);
		wszjActivity.startActivity(intent);
	}

	@Override
	public final void handleMessage(Message msg) {
		// mode08: arg1 picks the list, arg2 the row index and obj the action name.
		if (msg.what == AppConstants.mode08) {
			if (msg.arg1 == AppConstants.tab13) {
				String action = (String) msg.obj;
				if (action.equals("SELECT")) {
					// The author's page opens on its posts (iswb 22).
					String user = (String) ((HashMap) wszjActivity.nearbyAdapter.items.get(msg.arg2)).get("p1");
					HashMap contact = wszjActivity.store.getContact(user);
					// A user with no stored contact opens nothing.
					if (contact != null) {
						Utils.saveToFile(contact, AppConstants.currentUserFile);
						Intent intent = new Intent();
						intent.putExtra("iswb", 22);
						intent.setClass(wszjActivity, sjw_page.class);
						wszjActivity.startActivity(intent);
					}
				}
				if (action.equals("SELST")) {
					// The author's action dialog, as the action button of sjw_page opens it.
					HashMap item = (HashMap) wszjActivity.nearbyAdapter.items.get(msg.arg2);
					// The dialog title is the row's "nc" followed by "的操作", and the current
					// ServiceProxy.statusFlag is passed unchanged.
					wszjActivity.session.showDashanDialog(AppConstants.mode20, (String) item.get("p1"), wszjActivity.userId, ServiceProxy.statusFlag, item.get("nc") + "的操作");
				}
				if (action.equals("DISTP1"))
					showPhotos(msg.arg2, 0);
				if (action.equals("DISTP2"))
					showPhotos(msg.arg2, 1);
				if (action.equals("DISTP3"))
					showPhotos(msg.arg2, 2);
				if (action.equals("GETM")) {
					// The next page, with the same filter rule as WszjRefreshCallback.
					boolean found = false;
					// Paging clears useLocalFirst, while a new filter from mode15 sets it.
					wszjActivity.useLocalFirst = false;
					if (wszjActivity.filters != null && wszjActivity.filters.length == 11) {
						// filters[7] equal to "10" selects the filter search. Otherwise filters[6]
						// and filters[10] become pageType and subType. searchByFilters gets false
						// here and true for a new mode15 filter.
						if (wszjActivity.filters[7].equals("10")) {
							wszjActivity.searchByFilters(false);
						} else {
							wszjActivity.pageType = wszjActivity.filters[6];
							wszjActivity.subType = wszjActivity.filters[10];
							wszjActivity.refreshList(false);
						}
						found = true;
					}
					if (!found) {
						// Without a valid 11-entry filter array, the defaults "1" and "31" are
						// used.
						wszjActivity.pageType = "1";
						wszjActivity.subType = "31";
						wszjActivity.refreshList(false);
					}
				}
			}
			if (msg.arg1 == AppConstants.tab10) {
				String action = (String) msg.obj;
				if (action.equals("SEL")) {
					// The row is saved as the current user before "p1" is checked, so a row
					// without "p1" is saved but opens no chat.
					Utils.saveToFile(wszjActivity.listAdapter.items.get(msg.arg2), AppConstants.currentUserFile);
					String memberId = wszjActivity.listAdapter.items.get(msg.arg2).get("p1");
					if (memberId != null) {
						// The ServiceProxy fields and extras are set before startActivity.
						// chat_group carries statusFlag, which is "0" at that point.
						ServiceProxy.configFlag = "14";
						Intent intent = new Intent();
						intent.setClass(wszjActivity, sjw_chat_new.class);
						ServiceProxy.userId = "3";
						ServiceProxy.statusFlag = "0";
						ServiceProxy.simCode = memberId;
						intent.putExtra("chat_type", "3");
						intent.putExtra("chat_group", ServiceProxy.statusFlag);
						intent.putExtra("chat_mem", memberId);
						wszjActivity.startActivity(intent);
						wszjActivity.overridePendingTransition(0, 0);
					}
				}
				if (action.equals("LOOK")) {
					Utils.saveToFile(wszjActivity.listAdapter.items.get(msg.arg2), AppConstants.currentUserFile);
					Intent intent = new Intent();
					intent.putExtra("iswb", 11);
					intent.setClass(wszjActivity, sjw_page.class);
					wszjActivity.startActivity(intent);
				}
				if (action.equals("LONG")) {
					// pendingValue keeps the chat that the "删除单聊" answer deletes.
					wszjActivity.pendingValue = wszjActivity.listAdapter.items.get(msg.arg2).get("p1");
					if (wszjActivity.pendingValue != null) {
						wszjActivity.session.showListDialog(AppConstants.mode11, "是否删除", "", new String[]{"删除单聊", "返回"});
					}
				}
				if (action.equals("MORE")) {
					// Each MORE raises showCount by 38 before the list is re-sorted and redrawn.
					wszjActivity.listAdapter.showCount += 38;
					wszjActivity.listAdapter.sortItems();
					wszjActivity.listAdapter.notifyDataSetChanged();
				}
			}
			if (msg.arg1 == AppConstants.tab19) {
				// The first tile (glxss) is the magazine, the second (gyedian) the nightclubs.
				if (msg.arg2 == 1) {
					Intent intent = new Intent();
					intent.setClass(wszjActivity, sjw_myggg.class);
					wszjActivity.startActivity(intent);
				}
				if (msg.arg2 == 2) {
					Intent intent = new Intent();
					intent.setClass(wszjActivity, sjw_ydpp.class);
					intent.putExtra("pos", "yd");
					// configFlag "2" is set before the start, along with extra pos "yd".
					ServiceProxy.configFlag = "2";
					wszjActivity.startActivity(intent);
				}
			}
		}
		// Measures the first row of the nearby posts and stores the widths; until a row exists
		// the measuring is tried again.
		if (msg.what == 100101) {
			if (wszjActivity.nearbyAdapter.firstPhoto != null) {
				int width = wszjActivity.nearbyAdapter.avatarView.getWidth();
				// Example: an avatar width of 60 gives itemWidth 130. imageSize is the first
				// photo's width.
				wszjActivity.nearbyAdapter.itemWidth = width * 2 + 10;
				wszjActivity.nearbyAdapter.imageSize = wszjActivity.nearbyAdapter.firstPhoto.getWidth();
				// Both widths are stored as strings under dipKey plus "wb1" and "wb2".
				wszjActivity.store.saveSetting(AppConstants.dipKey + "wb1", String.valueOf(wszjActivity.nearbyAdapter.itemWidth));
				wszjActivity.store.saveSetting(AppConstants.dipKey + "wb2", String.valueOf(wszjActivity.nearbyAdapter.imageSize));
				// loaded is set before notifyDataSetChanged redraws the list.
				wszjActivity.nearbyAdapter.loaded = true;
				wszjActivity.nearbyAdapter.notifyDataSetChanged();
			} else {
				// Until firstPhoto is set, each 100101 message starts the load thread again.
				wszjActivity.startLoadThread();
			}
		}
		if (msg.what == AppConstants.mode01) {
			wszjActivity.session.dismissLoadingBar();
		}
		if (msg.what == AppConstants.mode15) {
			// The array replaces filters even when it is null or the wrong length. In that case
			// nothing else happens here, and a later GETM falls back to the default types.
			wszjActivity.filters = (String[]) msg.obj;
			if (wszjActivity.filters != null && wszjActivity.filters.length == 11) {
				ServiceProxy.stage = 1;
				if (wszjActivity.filters[7].equals("10")) {
					wszjActivity.searchByFilters(true);
				} else {
					wszjActivity.useLocalFirst = true;
					wszjActivity.pageType = wszjActivity.filters[6];
					wszjActivity.subType = wszjActivity.filters[10];
					wszjActivity.refreshList(false);
				}
			}
		}
		// mode11 is shared by the dialogs of this screen; the chosen label tells them apart.
		if (msg.what == AppConstants.mode11) {
			String choice = (String) msg.obj;
			if (choice != null && choice.equals("设置头像")) {
				// The static ServiceProxy.paramMap is saved as the current user before sjw_page
				// opens with iswb 11.
				Utils.saveToFile(ServiceProxy.paramMap, AppConstants.currentUserFile);
				Intent intent = new Intent();
				intent.putExtra("iswb", 11);
				intent.setClass(wszjActivity, sjw_page.class);
				wszjActivity.startActivity(intent);
			}
			if (choice != null && choice.equals("确定清除")) {
				// Both kinds, "3" and "4" under "14", are marked read. The list is then re-sorted
				// and redrawn, and the badge is updated.
				wszjActivity.store.markReadByKk("14", "3");
				wszjActivity.store.markReadByKk("14", "4");
				wszjActivity.listAdapter.sortItems();
				wszjActivity.listAdapter.notifyDataSetChanged();
				wszjActivity.updateBadge();
			}
			if (choice != null && choice.equals("删除单聊")) {
				// The chat kept in pendingValue is deleted and the list is reloaded from storage.
				// A null reload empties the current list in place.
				wszjActivity.store.deleteCacheEntries("14", "0", wszjActivity.pendingValue, wszjActivity.userId);
				wszjActivity.serverList = wszjActivity.store.getRelatedContacts("14", "0", wszjActivity.userId);
				if (wszjActivity.serverList != null)
					wszjActivity.listAdapter.items = wszjActivity.serverList;
				else
					wszjActivity.listAdapter.items.clear();
				wszjActivity.listAdapter.sortItems();
				wszjActivity.listAdapter.notifyDataSetChanged();
			}
			if (choice != null && choice.equals("不再提示")) {
				// "NO" makes a later location failure show a toast instead of the dialog.
				wszjActivity.lastSync = "NO";
				// The value is also saved under localTsKey.
				wszjActivity.store.saveSetting(AppConstants.localTsKey, wszjActivity.lastSync);
			}
		}
	}
}
