/*
 * Handles result broadcasts for the chat screen. Each intent carries a result state, a request
 * code as actionType, and an id array whose first entry is the request's message id. Send results
 * update each message's status text and reload the list, and requestCode1012 reloads messages and
 * refreshes the unread count. The add-friend and gender replies are checked against ids stored in
 * ServiceProxy.extraMap before they act, and the gender reply commits ChatHandler's typedText to
 * the user's profile, settings and file.
 */
package app.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.pub.AppConstants;
import app.pub.ServiceProxy;
import app.pub.Utils;

import java.util.ArrayList;
import java.util.HashMap;

final class ChatReceiver extends BroadcastReceiver {
    final sjw_chat_new chat;

    ChatReceiver(sjw_chat_new sjw_chat_new1) {
        chat = sjw_chat_new1;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String resultState = intent.getStringExtra(AppConstants.actionResult);
        int actionType = intent.getIntExtra(AppConstants.actionType, 0);
        String[] actionIds = intent.getStringArrayExtra(AppConstants.actionId);

        if (actionType == AppConstants.requestCode1011) {
            ArrayList<HashMap<String, String>> resultList = chat.dataService.takeTask(actionIds[0]);
            // Drains pending send results. The first row comes from the message id, then further
            // rows come by request code. "p1" of "1" marks the row "bh" as sent, anything else as
            // failed. The loop ends only when a query returns null; an empty list is skipped.
            while (resultList != null) {
                if (resultList.size() > 0 && resultList.get(0).containsKey("p1") && resultList.get(0).containsKey("bh")) {
                    String msgCode = resultList.get(0).get("bh");
                    String stateText;
                    if (resultList.get(0).get("p1").equals("1")) {
                        stateText = "发送成功";
                    } else {
                        stateText = "发送失败";
                    }
                    chat.dataService.updateStatus(ServiceProxy.configFlag, msgCode, stateText);
                    chat.loadMessages(false);
                }
                resultList.clear();
                resultList = chat.dataService.takeTaskByType(String.valueOf(AppConstants.requestCode1011));
            }
        }

        if (actionType == AppConstants.requestCode1012) {
            chat.loadMessages(false);
            chat.refreshUnread();
        }

        if (actionType == AppConstants.requestCode1019) {
            // The success message appears only for the reply whose id matches the one
            // ChatClickListener stored, but the loading bar is dismissed for every 1019 reply.
            if (actionIds[0].equals(ServiceProxy.extraMap.get(AppConstants.requestCode1019))) {
                if (resultState.equals("OK")) {
                    chat.dialogHelper.showMessageByCode(8);
                }
            }
            chat.dialogHelper.dismissLoadingBar();
        }

        if (actionType == AppConstants.requestCode1025) {
            ArrayList<HashMap<String, String>> resultList = chat.dataService.takeTask(actionIds[0]);
            // Same drain as for requestCode1011, with later rows taken by requestCode1025.
            while (resultList != null) {
                if (resultList.size() > 0 && resultList.get(0).containsKey("p1") && resultList.get(0).containsKey("bh")) {
                    String msgCode = resultList.get(0).get("bh");
                    String stateText;
                    if (resultList.get(0).get("p1").equals("1")) {
                        stateText = "发送成功";
                    } else {
                        stateText = "发送失败";
                    }
                    chat.dataService.updateStatus(ServiceProxy.configFlag, msgCode, stateText);
                    chat.loadMessages(false);
                }
                resultList.clear();
                resultList = chat.dataService.takeTaskByType(String.valueOf(AppConstants.requestCode1025));
            }
        }

        if (actionType == AppConstants.requestCode1014) {
            chat.dialogHelper.dismissLoadingBar();
            // updateStatus stays "0" unless the matching OK reply has a task row with p1; an id
            // mismatch skips both the update and the error message.
            String updateStatus = "0";
            if (actionIds[0].equals(ServiceProxy.extraMap.get(AppConstants.requestCode1014))) {
                if (resultState.equals("OK")) {
                    ArrayList<HashMap<String, String>> resultList = chat.dataService.takeTask((String) ServiceProxy.extraMap.get(AppConstants.requestCode1014));
                    if (resultList != null) {
                        if (resultList.size() > 0 && resultList.get(0).containsKey("p1")) {
                            updateStatus = resultList.get(0).get("p1");
                        }
                        resultList.clear();
                    }
                } else {
                    chat.dialogHelper.showMessageByCode(4);
                }
            }

            if (updateStatus.equals("1") && ServiceProxy.paramMap != null) {
                // Sets bit 8 in the user flags: userFlags 5 becomes 13, and a value that already
                // holds 8 is unchanged.
                int newFlag = chat.userFlags | 8;
                ServiceProxy.paramMap.put("p4", chat.typedText);
                // Index 1 of extList is overwritten, so the list needs at least two entries; it is
                // the list passed to Utils.buildRequest for later requests.
                chat.extList.set(1, chat.typedText);
                ServiceProxy.paramMap.put("p28", String.valueOf(newFlag));

                // The updated paramMap goes to the user store, the new flags under upsetKey, and
                // then, after message 7 is shown, to currentUserFile.
                chat.dataService.saveUser(ServiceProxy.paramMap);
                chat.dataService.saveSetting(AppConstants.upsetKey, String.valueOf(newFlag));
                chat.dialogHelper.showMessageByCode(7);
                Utils.saveToFile(ServiceProxy.paramMap, AppConstants.currentUserFile);
            }
        }
    }
}
