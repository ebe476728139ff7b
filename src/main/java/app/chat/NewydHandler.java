/*
 * Turns messages posted to the sjw_newyd screen into actions: taps from its two lists, closing the
 * progress bar, filter results and dialog answers. Every branch reads and writes the activity's
 * fields directly, and some state crosses messages: placeholder carries a row id from a long press
 * to the later mode11 answer, and filterValues stored by mode15 is read again by a "MORE" tap on
 * the nearby list. The chat target goes to sjw_chat_new both through ServiceProxy statics and
 * through intent extras. Branches that change the message list call sortItems before
 * notifyDataSetChanged, because the adapter's visible rows come only from sortItems.
 */
package app.chat;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import app.pub.AppConstants;
import app.pub.ServiceProxy;
import app.pub.Utils;

import java.util.HashMap;

/**
 * Dispatches on message.what: list row actions (mode08), progress dismissal (mode01), filter
 * results (mode15) and choice-dialog answers (mode11).
 */
final class NewydHandler extends Handler {
    final sjw_newyd activity;

    /**
     * The no-argument Handler constructor binds to the Looper of the creating thread, so every
     * branch runs on that thread.
     */
    NewydHandler(sjw_newyd activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message message) {

        if (message.what == AppConstants.mode08) {

            // arg1 picks the list: tab08 is nearby users and tab10 is messages. arg2 is the row
            // index into that adapter's items, and obj is the action string.
            if (message.arg1 == AppConstants.tab08) {

                String data = (String) message.obj;
                // Each action string is tested in its own if, so one message runs only the branch
                // whose string matches.
                if (data.equals("SEL")) {
                    //根据py字段的值决定搭讪或查看更多
                    String pyValue = "0";
                    // A row without "py" counts as "0", which sends a greeting. "3" opens the more
                    // page, and any other value does nothing.
                    if (activity.nearAdapter.items.get(message.arg2).containsKey("py")) {
                        pyValue = activity.nearAdapter.items.get(message.arg2).get("py");
                    }

                    if (pyValue.equals("0")) {
                        String conf = "与" + activity.nearAdapter.items.get(message.arg2).get("p2") + "搭讪";
                        // The dialog gets the row's p1 as its target and the built text, and its
                        // answer is posted with mode20.
                        activity.dialogs.showDashanDialog(AppConstants.mode20, activity.nearAdapter.items.get(message.arg2).get("p1"), activity.userId, "0", conf);
                    } else if (pyValue.equals("3")) {
                        //显示更多，直接转页面
                        Intent intent = new Intent();
                        sjw_newyd.requestRefresh(activity);
                        intent.setClass(activity, sjw_morexy.class);
                        activity.startActivity(intent);
                    }
                }
                if (data.equals("LOOK")) {
                    //查看附近用户的详细信息
                    Utils.saveToFile(activity.nearAdapter.items.get(message.arg2), AppConstants.currentUserFile);
                    Intent intent = new Intent();
                    intent.putExtra("iswb", 11);
                    intent.setClass(activity, sjw_page.class);
                    activity.startActivity(intent);
                }
                // Loads more rows with firstLoad false, while the filter and auto-refresh paths
                // set it true. A filter whose index 7 is "10" reruns through
                // fetchFiltered(false). Otherwise index 6 is the load type, and without a usable
                // filter the load type is "1".
                if (data.equals("MORE")) {
                    boolean found = false;
                    // The length check covers the fixed indexes read from the filter array (1, 3,
                    // 5, 6, 7).
                    if (activity.filterValues != null && activity.filterValues.length == 11) {
                        if (activity.filterValues[7].equals("10")) {
                            // false marks a follow-up page. The mode15 branch calls fetchFiltered
                            // with true for the first page.
                            sjw_newyd.fetchFiltered(activity, false);
                        } else {
                            activity.firstLoad = false;
                            activity.loadType = activity.filterValues[6];
                            activity.fetchNearby(false);
                        }
                        found = true;
                    }
                    if (!found) {
                        activity.firstLoad = false;
                        activity.loadType = "1";
                        activity.fetchNearby(false);
                    }
                }
            }

            if (message.arg1 == AppConstants.tab10) {

                String data = (String) message.obj;
                if (data.equals("SEL")) {
                    // The row is saved even when its p1 is null, although the chat then does not
                    // open.
                    Utils.saveToFile(activity.shopAdapter.items.get(message.arg2), AppConstants.currentUserFile);
                    String touser = activity.shopAdapter.items.get(message.arg2).get("p1");
                    // A row without "p1" opens nothing.
                    if (touser != null) {
                        ServiceProxy.configFlag = "15";
                        Intent intent = new Intent();
                        intent.setClass(activity, sjw_chat_new.class);
                        // The chat type, group and member go both into ServiceProxy statics and
                        // into the extras. Chat type "3" uses group "0", while the notice branch
                        // below uses the row id for both group and member.
                        String chat_type = "3";
                        ServiceProxy.userId = chat_type;
                        ServiceProxy.statusFlag = "0";
                        ServiceProxy.simCode = touser;

                        intent.putExtra("chat_type", chat_type);
                        intent.putExtra("chat_group", ServiceProxy.statusFlag);
                        intent.putExtra("chat_mem", touser);
                        activity.startActivity(intent);
                        // Passing 0 for both animations suppresses the window transition for this
                        // switch only.
                        activity.overridePendingTransition(0, 0);
                    }
                }
                if (data.equals("SEL-YD")) {
                    String ydId = activity.shopAdapter.items.get(message.arg2).get("p1");
                    // The record is saved under both currentGroupFile and currentYdFile before
                    // sjw_chat_new starts.
                    HashMap<String, String> map = activity.dbHelper.getFwyRecord(ydId);
                    // findYd returns null for an unknown id. Then the row is neither marked read
                    // nor opened.
                    if (map != null) {
                        // An approved notice is marked with "7" before entering. A pending one
                        // ("SEL-YDF") is marked with "8" and stays on this screen.
                        activity.dbHelper.markReadByH("15", ydId, "7");
                        boolean currentInSession = true;
                        // Only this notice path sets debugMode to true. The contact path above
                        // leaves it as it was.
                        ServiceProxy.debugMode = currentInSession;
                        ServiceProxy.configFlag = "2";
                        Utils.saveToFile(map, AppConstants.currentGroupFile);
                        Utils.saveToFile(map, AppConstants.currentYdFile);
                        Intent intent = new Intent();
                        intent.setClass(activity, sjw_chat_new.class);
                        String chat_type = "4";
                        ServiceProxy.userId = chat_type;
                        ServiceProxy.statusFlag = ydId;
                        ServiceProxy.simCode = ydId;

                        intent.putExtra("chat_type", chat_type);
                        intent.putExtra("chat_group", ydId);
                        intent.putExtra("chat_mem", ydId);
                        activity.startActivity(intent);
                    }
                }
                if (data.equals("SEL-YDF")) {
                    String ydId = activity.shopAdapter.items.get(message.arg2).get("p1");
                    activity.dbHelper.markReadByJ("15", ydId, "8");
                    // refreshCounts updates the counts after the "8" mark. The list itself is not
                    // re-sorted here.
                    activity.refreshCounts();
                }
                // A long press only stores the row's p1 in placeholder and asks. The deletion runs
                // in the mode11 branch when the button text comes back, and it reads placeholder at
                // that point.
                if (data.equals("LONG-YD")) {
                    // Each long press overwrites placeholder, so the later answer acts on the last
                    // row pressed. A row without p1 leaves placeholder null and shows no dialog.
                    activity.placeholder = activity.shopAdapter.items.get(message.arg2).get("p1");
                    if (activity.placeholder != null) {
                        activity.dialogs.showListDialog(AppConstants.mode11, "是否删除", "", new String[]{"删除已审核通过的夜店通知", "返回"});
                    }
                }
                if (data.equals("LONG-YDF")) {
                    activity.placeholder = activity.shopAdapter.items.get(message.arg2).get("p1");
                    if (activity.placeholder != null) {
                        activity.dialogs.showListDialog(AppConstants.mode11, "是否删除", "", new String[]{"删除未审核通过的夜店通知", "返回"});
                    }
                }
                if (data.equals("LOOK")) {
                    // Same as the nearby "LOOK": the row goes to currentUserFile and sjw_page
                    // opens with iswb 11.
                    Utils.saveToFile(activity.shopAdapter.items.get(message.arg2), AppConstants.currentUserFile);
                    Intent intent = new Intent();
                    intent.putExtra("iswb", 11);
                    intent.setClass(activity, sjw_page.class);
                    activity.startActivity(intent);
                }
                if (data.equals("LONG")) {
                    activity.placeholder = activity.shopAdapter.items.get(message.arg2).get("p1");
                    if (activity.placeholder != null) {
                        activity.dialogs.showListDialog(AppConstants.mode11, "是否删除", "", new String[]{"删除单聊", "返回"});
                    }
                }
                if (data.equals("MORE")) {
                    // Each "MORE" shows 38 more rows, for example 38 to 76. sortItems runs before
                    // notifyDataSetChanged so the new count is in place.
                    activity.shopAdapter.showCount = activity.shopAdapter.showCount + 38;
                    // sortItems re-reads every row from the store and rebuilds the visible order
                    // capped at the new showCount.
                    activity.shopAdapter.sortItems();
                    activity.shopAdapter.notifyDataSetChanged();
                }
            }
        }
        if (message.what == AppConstants.mode01) {

            // mode01 uses only what, with no arguments.
            activity.dialogs.dismissLoadingBar();
        }
        if (message.what == AppConstants.mode15) {
            // 筛选条件反馈
            activity.filterValues = (String[]) message.obj;
            if (activity.filterValues != null && activity.filterValues.length == 11) {
                // When index 7 is "10", the title is built from indexes 1, 3 and 5 and isNearKey
                // becomes "1". Otherwise a nearby fetch runs with firstLoad true and isNearKey
                // becomes "11".
                if (activity.filterValues[7].equals("10")) {
                    sjw_newyd.fetchFiltered(activity, true);
                    activity.nearTitle = "喜爱夜蒲的人";
                    // appName joins indexes 1, 3 and 5 with dashes after "夜店-".
                    activity.appName = "夜店-" + activity.filterValues[1] + "-" + activity.filterValues[3] + "-" + activity.filterValues[5];
                    activity.txtSecond.setText(activity.nearTitle);
                    activity.dbHelper.saveSetting(AppConstants.isNearKey, "1");
                } else {
                    activity.firstLoad = true;
                    activity.loadType = activity.filterValues[6];
                    // firstLoad is set true here, while fetchNearby still gets false. The "MORE"
                    // path sets firstLoad false.
                    activity.fetchNearby(false);
                    activity.nearTitle = "附近喜爱夜蒲的人";
                    activity.appName = "HI-夜店";
                    activity.dbHelper.saveSetting(AppConstants.isNearKey, "11");
                }
            }
        }
        // Dialog answers are matched by button text, so these strings must stay identical to the
        // labels passed to showChoiceDialog.
        if (message.what == AppConstants.mode11) {

            String data = (String) message.obj;
            // An answer without text, such as a null obj, is ignored.
            if (data != null) {
                // Clears only the unread counts for types "3" and "4" under "15", "2" and "12";
                // the messages themselves remain. Visibility 8 is View.GONE.
                if (data.equals("确定清除")) {
                    //调用本地方法实现未读消息条目的数据清除
                    activity.dbHelper.markReadByKk("15", "3");
                    activity.dbHelper.markReadByKk("15", "4");
                    activity.dbHelper.markReadByKk("2", "3");
                    activity.dbHelper.markReadByKk("12", "3");
                    activity.dbHelper.markReadByKk("2", "4");
                    activity.dbHelper.markReadByKk("12", "4");
                    activity.newBadge.setVisibility(8);
                    activity.refreshCounts();
                }
                if (data.equals("删除单聊")) {
                    // After deleting, the chat list is reloaded. A null query result leaves the
                    // adapter with an empty list.
                    activity.dbHelper.deleteCacheEntries("15", "0", activity.placeholder, activity.userId);
                    activity.shopList.clear();
                    // The list is reloaded from the database rather than edited in place, so the
                    // rows on screen match the stored contacts.
                    activity.shopList = activity.dbHelper.getRelatedContacts("15", "0", activity.userId);
                    if (activity.shopList != null) {
                        activity.shopAdapter.items = activity.shopList;
                    } else {
                        // With a null query result, the adapter keeps its own list object and
                        // empties it, so items never becomes null here.
                        activity.shopAdapter.items.clear();
                    }
                    activity.shopAdapter.sortItems();
                    activity.shopAdapter.notifyDataSetChanged();
                    activity.refreshCounts();
                }
                // "NO" makes DataReceiver show a toast instead of this dialog when no location is
                // found.
                if (data.equals("不再提示")) {
                    // The setting is kept on the activity for this session and saved under
                    // localTsKey for later starts.
                    activity.configValue = "NO";
                    activity.dbHelper.saveSetting(AppConstants.localTsKey, activity.configValue);
                }
                if (data.equals("删除已审核通过的夜店通知")) {
                    // Approved notices are removed with deleteFwyRequests. The pending branch
                    // below uses deleteFwyMessages, and both then reload the list like the chat
                    // delete.
                    activity.dbHelper.deleteFwyRequests(activity.placeholder);
                    activity.shopList.clear();
                    activity.shopList = activity.dbHelper.getRelatedContacts("15", "0", activity.userId);
                    if (activity.shopList != null) {
                        activity.shopAdapter.items = activity.shopList;
                    } else {
                        activity.shopAdapter.items.clear();
                    }
                    activity.shopAdapter.sortItems();
                    activity.shopAdapter.notifyDataSetChanged();
                    activity.refreshCounts();
                }
                if (data.equals("删除未审核通过的夜店通知")) {
                    activity.dbHelper.deleteFwyMessages(activity.placeholder);
                    activity.shopList.clear();
                    activity.shopList = activity.dbHelper.getRelatedContacts("15", "0", activity.userId);
                    if (activity.shopList != null) {
                        activity.shopAdapter.items = activity.shopList;
                    } else {
                        activity.shopAdapter.items.clear();
                    }
                    activity.shopAdapter.sortItems();
                    activity.shopAdapter.notifyDataSetChanged();
                    activity.refreshCounts();
                }
            }
        }
    }
}
