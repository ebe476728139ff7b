/*
 * Routes UI and dialog messages for the find-friend activity: list-row actions (select, view,
 * rate, long press, load more), bottom-menu picks, filter results, dialog choices and the rating
 * submit. It keeps no state of its own and works directly on the activity's fields, adapters,
 * loader and data store. Several steps span two messages. A row action first stores lastId, and
 * for the list tab also selectedIndex, then opens a dialog. The later mode11 or mode21 message
 * carrying the user's choice reads those fields back, as does FindFriendReceiver when the rating
 * response arrives.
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

final class FindFriendHandler extends Handler {
    final sjw_find_friend findFriend;

    FindFriendHandler(sjw_find_friend findFriend) {
        // The no-argument Handler constructor binds to the Looper of the thread that creates it,
        // so every branch below runs on that thread and can touch the activity's views.
        super();
        this.findFriend = findFriend;
    }

    @Override // android.os.Handler
    public final void handleMessage(Message message) {
        HashMap hashMap;
        String key;
        // A mode08 message carries the tab id in arg1 and the row or menu index in arg2; for list
        // tabs it also carries the action name in obj.
        if (message.what == AppConstants.mode08) {
            if (message.arg1 == AppConstants.tab08) {
                String action = (String) message.obj;
                if (action.equals("SEL")) {
                    // The dialog from showDashanDialog opens only when the row has no "py" entry
                    // or its "py" is "0". The null map with key "0" is how a missing "py" defaults
                    // pay to "0".
                    if (this.findFriend.nearAdapter.items.get(message.arg2).containsKey("py")) {
                        hashMap = this.findFriend.nearAdapter.items.get(message.arg2);
                        key = "py";
                    } else {
                        hashMap = null;
                        key = "0";
                    }
                    String pay = hashMap != null ? (String) hashMap.get(key) : "0";
                    if (pay.equals("0")) {
                        this.findFriend.loader.showDashanDialog(AppConstants.mode20, this.findFriend.nearAdapter.items.get(message.arg2).get("p1"), this.findFriend.userId, "0", "与" + this.findFriend.nearAdapter.items.get(message.arg2).get("p2") + "搭讪");
                    }
                }
                if (action.equals("LOOK")) {
                    // The intent carries only iswb = 11. The chosen row itself goes through
                    // currentUserFile, which is written before sjw_page starts.
                    Utils.saveToFile(this.findFriend.nearAdapter.items.get(message.arg2), AppConstants.currentUserFile);
                    Intent intent = new Intent();
                    intent.putExtra("iswb", 11);
                    intent.setClass(this.findFriend, sjw_page.class);
                    this.findFriend.startActivity(intent);
                }
                if (action.equals("MORE")) {
                    // MORE repeats the current query for the next batch. With an 11-entry filter,
                    // index 7 equal to "10" calls searchByFilter(false), and any other value loads
                    // nearby users sorted by index 6. With no filter, or one of another length, it
                    // falls back to sort type "1". needsFreshLoad is cleared here, whereas
                    // msgFilterResult sets it.
                    boolean useDefault = true;
                    if (this.findFriend.filterValues != null && this.findFriend.filterValues.length == 11) {
                        if (this.findFriend.filterValues[7].equals("10")) {
                            this.findFriend.searchByFilter(false);
                        } else {
                            this.findFriend.needsFreshLoad = false;
                            this.findFriend.sortType = this.findFriend.filterValues[6];
                            this.findFriend.loadNearby(false);
                        }
                        useDefault = false;
                    }
                    if (useDefault) {
                        this.findFriend.needsFreshLoad = false;
                        this.findFriend.sortType = "1";
                        this.findFriend.loadNearby(false);
                    }
                }
            }
            // Same flow as the tab above but on listAdapter. selectedIndex is recorded for every
            // action so the 1064 response in FindFriendReceiver can update this row after a
            // rating.
            if (message.arg1 == AppConstants.tabNearList) {
                String action = (String) message.obj;
                this.findFriend.selectedIndex = message.arg2;
                if (action.equals("SEL")) {
                    if (this.findFriend.listAdapter.items.get(message.arg2).containsKey("py")) {
                        hashMap = this.findFriend.listAdapter.items.get(message.arg2);
                        key = "py";
                    } else {
                        hashMap = null;
                        key = "0";
                    }
                    String pay = hashMap != null ? (String) hashMap.get(key) : "0";
                    if (pay.equals("0")) {
                        this.findFriend.loader.showDashanDialog(AppConstants.mode20, this.findFriend.listAdapter.items.get(message.arg2).get("p1"), this.findFriend.userId, "0", "与" + this.findFriend.listAdapter.items.get(message.arg2).get("p2") + "搭讪");
                    }
                }
                if (action.equals("FEEL")) {
                    // lastId is kept on the activity because the mode21 message that submits
                    // the choice carries only the chosen level.
                    this.findFriend.lastId = this.findFriend.listAdapter.items.get(message.arg2).get("p1");
                    String name = this.findFriend.listAdapter.items.get(message.arg2).get("p2");
                    // Without a p1 id there is no one to rate, so no dialog opens.
                    if (this.findFriend.lastId != null) {
                        String feel = this.findFriend.listAdapter.items.get(message.arg2).get("p31");
                        // p31 is parsed as a number, so "2" gives 2. A text value maps through the
                        // two labels below, and any other text, or a missing p31, leaves the level
                        // at 0.
                        int feelLevel = 0;
                        if (feel != null) {
                            try {
                                feelLevel = Integer.valueOf(feel).intValue();
                            } catch (Exception e) {
                                // older records store the feeling as text
                                if (feel.equals("有好感")) {
                                    feelLevel = 1;
                                }
                                if (feel.equals("没感觉")) {
                                    feelLevel = 2;
                                }
                            }
                        }
                        // The chosen level comes back as arg2 of a mode21 message, handled at the
                        // end of this method.
                        this.findFriend.loader.showRatingDialog(AppConstants.mode21, feelLevel, name);
                    }
                }
                if (action.equals("LOOK")) {
                    Utils.saveToFile(this.findFriend.listAdapter.items.get(message.arg2), AppConstants.currentUserFile);
                    Intent intent2 = new Intent();
                    intent2.putExtra("iswb", 11);
                    intent2.setClass(this.findFriend, sjw_page.class);
                    this.findFriend.startActivity(intent2);
                }
                if (action.equals("MORE")) {
                    boolean useDefault = true;
                    if (this.findFriend.filterValues != null && this.findFriend.filterValues.length == 11) {
                        if (this.findFriend.filterValues[7].equals("10")) {
                            this.findFriend.searchByFilter(false);
                        } else {
                            this.findFriend.needsFreshLoad = false;
                            this.findFriend.sortType = this.findFriend.filterValues[6];
                            this.findFriend.loadNearby(false);
                        }
                        useDefault = false;
                    }
                    if (useDefault) {
                        this.findFriend.needsFreshLoad = false;
                        this.findFriend.sortType = "1";
                        this.findFriend.loadNearby(false);
                    }
                }
            }
            if (message.arg1 == AppConstants.tab10) {
                String action = (String) message.obj;
                if (action.equals("SEL")) {
                    Utils.saveToFile(this.findFriend.resultAdapter.items.get(message.arg2), AppConstants.currentUserFile);
                    // SEL saves the row first and opens sjw_chat_new only if the row has a p1 id.
                    // The static ServiceProxy fields are set alongside the extras, and chat_group
                    // is copied from statusFlag after it is set to "0".
                    // overridePendingTransition(0, 0) turns off the switch animation.
                    String memberId = this.findFriend.resultAdapter.items.get(message.arg2).get("p1");
                    if (memberId != null) {
                        ServiceProxy.configFlag = "18";
                        Intent intent3 = new Intent();
                        intent3.setClass(this.findFriend, sjw_chat_new.class);
                        ServiceProxy.userId = "3";
                        ServiceProxy.statusFlag = "0";
                        ServiceProxy.simCode = memberId;
                        intent3.putExtra("chat_type", "3");
                        intent3.putExtra("chat_group", ServiceProxy.statusFlag);
                        intent3.putExtra("chat_mem", memberId);
                        this.findFriend.startActivity(intent3);
                        this.findFriend.overridePendingTransition(0, 0);
                    }
                }
                if (action.equals("LOOK")) {
                    Utils.saveToFile(this.findFriend.resultAdapter.items.get(message.arg2), AppConstants.currentUserFile);
                    Intent intent4 = new Intent();
                    intent4.putExtra("iswb", 11);
                    intent4.setClass(this.findFriend, sjw_page.class);
                    this.findFriend.startActivity(intent4);
                }
                if (action.equals("LONG")) {
                    // lastId is kept until the answer comes back as a mode11 message
                    // carrying the chosen label.
                    this.findFriend.lastId = this.findFriend.resultAdapter.items.get(message.arg2).get("p1");
                    if (this.findFriend.lastId != null) {
                        // Only "删除单聊" has a branch under mode11; "返回" matches none.
                        String[] temp = {"删除单聊", "返回"};
                        this.findFriend.loader.showListDialog(AppConstants.mode11, "是否删除", "", temp);
                    }
                }
                if (action.equals("MORE")) {
                    // MORE on this tab only shows more of the rows already held: the display cap
                    // grows by 38 (for example from 38 to 76), and the rows are re-sorted. No
                    // request is sent.
                    this.findFriend.resultAdapter.showCount += 38;
                    this.findFriend.resultAdapter.sortItems();
                    this.findFriend.resultAdapter.notifyDataSetChanged();
                }
            }
            // arg2 picks the menu entry. 1 opens sjw_morepuba with configFlag "12", 2 opens
            // sjw_ydpp with pos "yd" and configFlag "2", and any other value does nothing.
            if (message.arg1 == AppConstants.tabMenu) {
                if (message.arg2 == 1) {
                    ServiceProxy.configFlag = "12";
                    Intent intent5 = new Intent();
                    intent5.setClass(this.findFriend, sjw_morepuba.class);
                    this.findFriend.startActivity(intent5);
                }
                if (message.arg2 == 2) {
                    Intent intent6 = new Intent();
                    intent6.setClass(this.findFriend, sjw_ydpp.class);
                    intent6.putExtra("pos", "yd");
                    ServiceProxy.configFlag = "2";
                    this.findFriend.startActivity(intent6);
                }
            }
        }
        if (message.what == AppConstants.msgDismiss) {
            this.findFriend.loader.dismissLoadingBar();
        }
        if (message.what == AppConstants.msgFilterResult) {
            // The filter array is stored even when it is null, so later MORE and refresh calls
            // reuse whatever arrived last. Only an 11-entry array starts a search.
            this.findFriend.filterValues = (String[]) message.obj;
            if (this.findFriend.filterValues != null && this.findFriend.filterValues.length == 11) {
                ServiceProxy.stage = 1;
                // Index 9 equal to "3" takes priority over index 7: it runs searchByTarget and
                // leaves the title unchanged. Otherwise, index 7 equal to "10" runs a fresh filter
                // search titled from indices 1, 3 and 5 (for example "a-b-c"). Any other value
                // reloads nearby users sorted by index 6, under a fixed title.
                if (this.findFriend.filterValues[9].equals("3")) {
                    this.findFriend.searchByTarget();
                } else if (this.findFriend.filterValues[7].equals("10")) {
                    this.findFriend.searchByFilter(true);
                    this.findFriend.emptyTitle = String.valueOf(this.findFriend.filterValues[1]) + "-" + this.findFriend.filterValues[3] + "-" + this.findFriend.filterValues[5];
                    this.findFriend.titleText.setText(this.findFriend.emptyTitle);
                } else {
                    this.findFriend.needsFreshLoad = true;
                    this.findFriend.sortType = this.findFriend.filterValues[6];
                    this.findFriend.loadNearby(false);
                    this.findFriend.emptyTitle = "附近的人";
                    this.findFriend.titleText.setText(this.findFriend.emptyTitle);
                }
            }
        }
        // mode11 carries the label chosen in a list dialog. Three labels act here; any other
        // label, such as "确定" or "返回", falls through with no effect.
        if (message.what == AppConstants.mode11) {
            String choice = (String) message.obj;
            if (choice != null && choice.equals("确定清除")) {
                // Marks the "3" and "4" records under "18" as read, then refreshes both adapters
                // and the badge, the same refresh the 1012 broadcast triggers.
                this.findFriend.dataStore.markReadByKk("18", "3");
                this.findFriend.dataStore.markReadByKk("18", "4");
                this.findFriend.resultAdapter.sortItems();
                this.findFriend.resultAdapter.notifyDataSetChanged();
                this.findFriend.nearAdapter.removeSelf();
                this.findFriend.nearAdapter.notifyDataSetChanged();
                this.findFriend.updateBadge();
            }
            if (choice != null && choice.equals("删除单聊")) {
                // Deletes the cache entries for lastId, which the LONG action set, then reloads
                // resultAdapter from the store. The clear runs on the old cachedList before it is
                // replaced. When the store returns null, the adapter keeps its own list object but
                // empties it.
                this.findFriend.dataStore.deleteCacheEntries("18", "0", this.findFriend.lastId, this.findFriend.userId);
                this.findFriend.cachedList.clear();
                this.findFriend.cachedList = this.findFriend.dataStore.getRelatedContacts("18", "0", this.findFriend.userId);
                if (this.findFriend.cachedList != null) {
                    this.findFriend.resultAdapter.items = this.findFriend.cachedList;
                } else {
                    this.findFriend.resultAdapter.items.clear();
                }
                this.findFriend.resultAdapter.sortItems();
                this.findFriend.resultAdapter.notifyDataSetChanged();
            }
            if (choice != null && choice.equals("不再提示")) {
                // Persisted, so the 1052 location fallback in FindFriendReceiver shows a toast
                // from then on instead of this dialog.
                this.findFriend.statusCode = "NO";
                this.findFriend.dataStore.saveSetting(AppConstants.promptSettingKey, this.findFriend.statusCode);
            }
        }
        // mode21 submits the rating for lastId. arg2 is the chosen level, and it is kept in
        // feelValue because the 1064 response handler applies it to the selected row.
        if (message.what == AppConstants.mode21) {
            this.findFriend.loader.showWaitingBar();
            // The same fresh id serves as the submit key and as an argument inside the request.
            String temp = Utils.newRequestId();
            ArrayList arrayList = new ArrayList();
            this.findFriend.feelValue = Integer.toString(message.arg2);
            arrayList.add(this.findFriend.feelValue);
            ServiceProxy.submitRecord(temp, AppConstants.requestCode1064, AppConstants.actionFindFriend, Utils.buildRequest("11", "0", this.findFriend.userId, "0", "0", this.findFriend.lastId, "0", temp, "1", "3", arrayList, ServiceProxy.levelCode, null));
        }
    }
}
