/*
 * Dispatches list-row actions and dialog choices for the sjw_guanzhu screen. A listActionMsg
 * carries the source list in arg1, the row index in arg2 and an action string in obj. Each row is
 * a map whose p1 is read as a member id and p2 as a display name. Long presses store the row's p1
 * in activity.lastId and open a choice dialog. The dialog reply arrives later as a choiceDialogMsg
 * and acts on that stored lastId, so the list action must come first.
 */
package app.chat;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import app.pub.AppConstants;
import app.pub.ServiceProxy;
import app.pub.Utils;

import java.util.ArrayList;

final class FollowHandler extends Handler {
    final sjw_guanzhu activity;
    
    FollowHandler(sjw_guanzhu activity) {
        this.activity = activity;
    }

    @Override // android.os.Handler
    public final void handleMessage(Message msg) {
        if (msg.what == AppConstants.listActionMsg) {
            if (msg.arg1 == AppConstants.mutualListSource) {
                String action = (String) msg.obj;
                // lastId is set for every action on this list, not just LONG. The unfollow choice
                // below uses the value left here.
                activity.lastId = activity.mutualAdapter.items.get(msg.arg2).get("p1");
                if (action.equals("SEL")) {
                    // The subtitle puts the row's p2 between two fixed fragments. A missing p2 is
                    // appended as the text null.
                    String sub = "与" + activity.mutualAdapter.items.get(msg.arg2).get("p2") + "搭讪";
                    activity.dialogHelper.showDashanDialog(AppConstants.greetDialogMsg, activity.lastId, activity.userId, "0", sub);
                }
                if (action.equals("LOOK")) {
                    // The whole row map is written under profileCacheKey before sjw_page starts
                    // with the extra iswb set to 11.
                    Utils.saveToFile(activity.mutualAdapter.items.get(msg.arg2), AppConstants.profileCacheKey);
                    Intent intent = new Intent();
                    intent.putExtra("iswb", 11);
                    intent.setClass(activity, sjw_page.class);
                    activity.startActivity(intent);
                }
                if (action.equals("LONG")) {
                    // Its first option is the exact string that the choiceDialogMsg branch tests
                    // before it sends the unfollow request.
                    activity.dialogHelper.showListDialog(AppConstants.choiceDialogMsg, "取消收听", "", new String[]{"确定不再收听他", "返回"});
                }
            }
            if (msg.arg1 == AppConstants.requestListSource) {
                // Unlike the mutual list, this branch never sets lastId and has no LONG case.
                String action = (String) msg.obj;
                if (action.equals("SEL")) {
                    String sub = "与" + activity.requestAdapter.items.get(msg.arg2).get("p2") + "搭讪";
                    activity.dialogHelper.showDashanDialog(AppConstants.greetDialogMsg, activity.requestAdapter.items.get(msg.arg2)
                            .get("p1"), activity.userId, "0", sub);
                }
                if (action.equals("LOOK")) {
                    Utils.saveToFile(activity.requestAdapter.items.get(msg.arg2), AppConstants.profileCacheKey);
                    Intent intent = new Intent();
                    intent.putExtra("iswb", 11);
                    intent.setClass(activity, sjw_page.class);
                    activity.startActivity(intent);
                }
            }
            if (msg.arg1 == AppConstants.followListSource) {
                String action = (String) msg.obj;
                // Only this list maps a null action to "0", which matches none of the cases below.
                if (action == null) {
                    action = "0";
                }
                if (action.equals("SEL")) {
                    Utils.saveToFile(activity.followAdapter.items.get(msg.arg2), AppConstants.profileCacheKey);
                    String memberId = activity.followAdapter.items.get(msg.arg2).get("p1");
                    if (memberId != null) {
                        Intent intent = new Intent();
                        intent.setClass(activity, sjw_chat_new.class);
                        // These ServiceProxy statics are set before the chat screen starts.
                        // simCode receives the member id, and chat_group takes statusFlag, which
                        // was just set to "0".
                        ServiceProxy.userId = "3";
                        ServiceProxy.statusFlag = "0";
                        ServiceProxy.simCode = memberId;
                        intent.putExtra("chat_type", "3");
                        intent.putExtra("chat_group", ServiceProxy.statusFlag);
                        intent.putExtra("chat_mem", memberId);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(0, 0);
                    }
                }
                if (action.equals("LONG")) {
                    activity.lastId = activity.followAdapter.items.get(msg.arg2).get("p1");
                    if (activity.lastId != null) {
                        activity.dialogHelper.showListDialog(AppConstants.choiceDialogMsg, "是否删除", "", new String[]{"删除单聊", "返回"});
                    }
                }
                if (action.equals("MORE")) {
                    // Each MORE adds 38 to showCount (for example, 38 becomes 76), then the list
                    // is re-sorted and redrawn.
                    activity.followAdapter.showCount = activity.followAdapter.showCount + 38;
                    activity.followAdapter.sortItems();
                    activity.followAdapter.notifyDataSetChanged();
                }
            }
        }
        if (msg.what == AppConstants.choiceDialogMsg) {
            String choice = (String) msg.obj;
            if (choice != null) {
                if (choice.equals("删除单聊")) {
                    activity.db.deleteCacheEntries(ServiceProxy.configFlag, "0", activity.lastId, activity.userId);
                    // After the cached entries for lastId are deleted, the list is reloaded from
                    // the database. A null result clears the existing list instead of replacing
                    // it.
                    activity.followedList = activity.db.getRelatedContacts(ServiceProxy.configFlag, "0", activity.userId);
                    if (activity.followedList != null) {
                        activity.followAdapter.items = activity.followedList;
                    } else {
                        activity.followAdapter.items.clear();
                    }
                    activity.followAdapter.sortItems();
                    activity.followAdapter.notifyDataSetChanged();
                }
                if (choice.equals("确定不再收听他")) {
                    activity.dialogHelper.showLoadingBar();
                    // The unfollow request targets lastId. Its fresh serial also keys the
                    // submitted record, and the loading bar is shown before the request is built.
                    String serial = Utils.newRequestId();
                    String packet = Utils.buildRequest("13", "0", activity.userId, "0", "0",
                            activity.lastId, "0", serial, "1", "3", (ArrayList<String>) null,
                            ServiceProxy.levelCode, (ArrayList<String>) null);
                    ServiceProxy.submitRecord(serial, AppConstants.unfollowCmd, "0", packet);
                }
            }
        }
    }
}
