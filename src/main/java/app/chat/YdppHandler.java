/*
 * Handles dialog and list results for the sjw_ydpp screen, dispatching on message.what. A
 * six-entry area result is stored as a setting and turned into the venueKey, then clearCache and
 * loadList run; any other area result resets configFields to null. A mode08 tap on tab01 saves the
 * chosen row to two files, records a visit in viewMode 1, and opens sjw_chat_new with the row's p6
 * as group and member. mode09 and mode17 lead from an owner choice through a multi-select dialog
 * to submitItems. Any exception ends the handling of that message inside the handler.
 */
package app.chat;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import app.pub.AppConstants;
import app.pub.ServiceProxy;
import app.pub.Utils;

import java.util.HashMap;

final class YdppHandler extends Handler {
    final sjw_ydpp ydppActivity;

    YdppHandler(sjw_ydpp activity) {
        ydppActivity = activity;
    }

    @Override
    public final void handleMessage(Message message) {
        try {
            if (message.what == AppConstants.mode01) {
                ydppActivity.dialogManager.dismissLoadingBar();
            }

            if (message.what == AppConstants.mode07) {
                // configFields is assigned before the length check so YdppClickListener can later
                // read entry 4; it is set back to null below unless the array has six entries.
                ydppActivity.configFields = (String[]) message.obj;
                boolean flag = false;
                if (ydppActivity.configFields != null
                        && ydppActivity.configFields.length == 6) {
                    // All six entries are joined with dashes for the localKey setting. For
                    // example, {a,b,c,d,e,f} gives a-b-c-d-e-f.
                    String s3 = (new StringBuilder(
                            String.valueOf(ydppActivity.configFields[0])))
                            .append("-").append(ydppActivity.configFields[1])
                            .append("-").append(ydppActivity.configFields[2])
                            .append("-").append(ydppActivity.configFields[3])
                            .append("-").append(ydppActivity.configFields[4])
                            .append("-").append(ydppActivity.configFields[5])
                            .toString();
                    ydppActivity.dataStore.saveSetting(AppConstants.localKey,
                            s3);
                    // venueKey joins posType with entries 0, 2 and 4. For example, posType yd and
                    // {a,b,c,d,e,f} give yd-a-c-e.
                    ydppActivity.venueKey = (new StringBuilder(
                            String.valueOf(ydppActivity.posType))).append("-")
                            .append(ydppActivity.configFields[0]).append("-")
                            .append(ydppActivity.configFields[2]).append("-")
                            .append(ydppActivity.configFields[4]).toString();
                    // venueKey is set before clearCache and loadList run, so both calls see the
                    // new area's key.
                    sjw_ydpp.clearCache(ydppActivity);
                    ydppActivity.loadList();
                    // The top text shows entries 1 and 3, e.g. b-d.
                    ydppActivity.topText
                            .setText((new StringBuilder(
                                    String.valueOf(ydppActivity.configFields[1])))
                                    .append("-")
                                    .append(ydppActivity.configFields[3])
                                    .toString());
                    flag = true;
                }
                if (!flag)
                    ydppActivity.configFields = null;
            }
            // arg2 is the row index in adapter.items. An index out of range throws at the first
            // save and is caught below, so no file is written and no chat opens.
            if (message.what == AppConstants.mode08
                    && message.arg1 == AppConstants.tab01) {
                Utils.saveToFile((HashMap) ydppActivity.adapter.items.get(message.arg2),
                        AppConstants.currentYdFile);
                // The visit record, with the loginKey setting, is saved only in viewMode 1.
                if (ydppActivity.viewMode == 1) {

                    ydppActivity.dataStore
                            .saveFwyRecord(
                                    (HashMap) ydppActivity.adapter.items
                                            .get(message.arg2),
                                    ydppActivity.dataStore.getSetting(AppConstants.loginKey));
                }
                Utils.saveToFile((HashMap) ydppActivity.adapter.items.get(message.arg2),
                        AppConstants.currentGroupFile);
                Intent i = new Intent();
                i.setClass(ydppActivity, sjw_chat_new.class);
                // ServiceProxy.userId becomes "4" and statusFlag and simCode become the row's p6,
                // matching the chat_type extra of "4".
                ServiceProxy.userId = "4";
                ServiceProxy.statusFlag = (String) ((HashMap) ydppActivity.adapter.items
                        .get(message.arg2)).get("p6");
                ServiceProxy.simCode = (String) ((HashMap) ydppActivity.adapter.items
                        .get(message.arg2)).get("p6");
                i.putExtra("chat_type", "4");
                i.putExtra("chat_group", (String) ((HashMap) ydppActivity.adapter.items
                        .get(message.arg2)).get("p6"));
                i.putExtra("chat_mem", (String) ((HashMap) ydppActivity.adapter.items
                        .get(message.arg2)).get("p6"));
                ydppActivity.startActivity(i);
            }
            // Message 12345 reopens the area dialog under mode07.
            if (message.what == 12345)
                ydppActivity.dialogManager.showAreaDialog(AppConstants.mode07);
            if (message.what == AppConstants.mode09) {
                String res[] = (String[]) message.obj;
                if (res != null && res.length == 2) {
                    // res holds the owner name at index 0 and the id at index 1; only a two-entry
                    // result opens the dialog.
                    ydppActivity.ownerId = res[1];
                    ydppActivity.ownerName = res[0];
                    String label = "选择要发布的泡泡名称";
                    if (ServiceProxy.configFlag.equals("2"))
                        label = "选择要发布的夜店名称";
                    ydppActivity.dialogManager
                            .showMultiSelectDialog(AppConstants.mode17,
                                    ServiceProxy.configFlag, label, "发布",
                                    "取消", ydppActivity.adapter.items);
                }
            }
            if (message.what == AppConstants.mode17) {
                String opt[] = (String[]) message.obj;
                if (opt != null) {
                    // arg1 of 2 or 3 is passed to submitItems as the type; other values submit
                    // nothing.
                    if (message.arg1 == 2)
                        sjw_ydpp.submitItems(ydppActivity, opt, "2");
                    if (message.arg1 == 3)
                        sjw_ydpp.submitItems(ydppActivity, opt, "3");
                }
            }
        } catch (Exception ee) {
        }
    }
}
