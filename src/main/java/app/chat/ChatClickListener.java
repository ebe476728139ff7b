/*
 * Routes clicks on the chat screen's controls to actions that read and write fields of the owning
 * sjw_chat_new. Each click is first debounced against the last accepted click time. It is then
 * compared with each known widget in turn; the checks are independent ifs, so a view equal to
 * several fields would run every matching branch. Server requests are built with
 * Utils.buildRequest and passed to ServiceProxy.remoteService.authorize. The add-friend request
 * stores its message id in ServiceProxy.extraMap so ChatReceiver can match the reply. Several
 * branches leave the screen through exitChat or by starting another activity.
 */
package app.chat;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.pub.AppConstants;
import app.pub.ServiceProxy;
import app.pub.Utils;

import java.util.ArrayList;
import java.util.Date;

final class ChatClickListener implements View.OnClickListener {
    /**
     * Owning activity whose widgets and state every branch uses; a view that is not one of its
     * fields matches no branch and is ignored.
     */
    final sjw_chat_new chat;

    ChatClickListener(sjw_chat_new sjw_chat_new1) {
        chat = sjw_chat_new1;
    }

    @Override
    public final void onClick(View view) {
        chat.clickTime = new Date().getTime();
        // ignore clicks that follow the previous one too quickly
        if (chat.clickTime - chat.lastClickTime <= AppConstants.shortDelayMs) {
            return;
        }
        // lastClickTime moves only on an accepted click, so in a burst each click is measured from
        // the last one that went through. With clicks at 0, 0.6 and 1.2 times shortDelayMs, the
        // third acts because it is compared with 0, not with 0.6.
        chat.lastClickTime = chat.clickTime;
        if (chat.selectButton.equals(view)) {
            chat.exitChat();
        }
        if (chat.sendButton.equals(view)) {
            // A restrictNote of "0" allows the action; any other value is itself the text shown in
            // the toast, so one field both gates the action and explains the refusal.
            if (chat.restrictNote.equals("0")) {
                chat.sendChatMessage();
                // The input is cleared after sendChatMessage returns, and the keyboard is then
                // hidden using the edit field's window token.
                chat.inputEdit.setText("");
                InputMethodManager imm = (InputMethodManager) chat.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(chat.inputEdit.getWindowToken(), 0);
            } else {
                chat.dialogHelper.showToast(chat.restrictNote);
            }
        }
        if (chat.chooseButton.equals(view)) {
            if (chat.restrictNote.equals("0")) {
                // moreBarShown mirrors the bar's visibility; every branch here that hides
                // moreSelectBar also clears the flag, which keeps the toggle in step.
                if (chat.moreBarShown) {
                    chat.moreSelectBar.setVisibility(View.GONE);
                    chat.moreBarShown = false;
                } else {
                    chat.moreSelectBar.setVisibility(View.VISIBLE);
                    chat.moreBarShown = true;
                }
            } else {
                chat.dialogHelper.showToast(chat.restrictNote);
            }
        }
        if (chat.inputTextButton.equals(view)) {
            // Text and voice modes are exclusive: text mode shows inputEdit and sendButton and
            // hides voiceButton, and voice mode does the reverse; both close the more bar.
            chat.inputEdit.setVisibility(View.VISIBLE);
            chat.voiceButton.setVisibility(View.GONE);
            chat.sendButton.setVisibility(View.VISIBLE);
            chat.moreSelectBar.setVisibility(View.GONE);
            chat.moreBarShown = false;
        }
        if (chat.inputVoiceButton.equals(view)) {
            chat.inputEdit.setVisibility(View.GONE);
            chat.voiceButton.setVisibility(View.VISIBLE);
            chat.sendButton.setVisibility(View.GONE);
            chat.moreSelectBar.setVisibility(View.GONE);
            chat.moreBarShown = false;
        }
        if (chat.inputEmojiButton.equals(view)) {
            chat.inputEdit.setVisibility(View.VISIBLE);
            chat.voiceButton.setVisibility(View.GONE);
            chat.sendButton.setVisibility(View.VISIBLE);
            // Emoji mode uses the text layout and then opens the face dialog with
            // AppConstants.mode15.
            chat.dialogHelper.showFaceDialog(AppConstants.mode15);
            chat.moreSelectBar.setVisibility(View.GONE);
            chat.moreBarShown = false;
        }
        if (chat.receiveButton.equals(view)) {
            // A fresh request id is taken for each receive action and used both inside the request
            // and as the authorize key.
            chat.messageId = Utils.newRequestId();
            ArrayList<String> paramList = new ArrayList<String>();
            paramList.add(chat.friendId);
            String kindFlag;
            // kindFlag is "3" when configFlag is "12" and "6" otherwise, and with "12" the
            // friend's fwy record is also deleted below. The parameter list is always [friendId,
            // "2"].
            if (ServiceProxy.configFlag.equals("12")) {
                kindFlag = "3";
            } else {
                kindFlag = "6";
            }
            paramList.add("2");
            String data = Utils.buildRequest(ServiceProxy.configFlag, "0", chat.selfId, "0", "0", chat.selfId, "0", chat.messageId, "1", kindFlag, paramList, ServiceProxy.levelCode, chat.extList);
            // Message 7 is shown before the call, so it appears even when remoteService is null or
            // authorize throws.
            chat.dialogHelper.showMessageByCode(7);
            if (ServiceProxy.remoteService != null) {
                try {
                    ServiceProxy.remoteService.authorize(chat.messageId, AppConstants.requestCode1026, "0", data);
                } catch (RemoteException re) {
                    Utils.handleRemoteError(chat);
                }
            }
            if (ServiceProxy.configFlag.equals("12")) {
                chat.dataService.deleteFwyRecord(chat.friendId);
            }
            // exitChat runs whatever happened with authorize, including a RemoteException or a
            // null service.
            chat.exitChat();
        }
        if (chat.switchDisplayButton.equals(view)) {
            // showAvatar tracks whether chatTipBar is visible; the label is set to the action the
            // next click will take, show while hidden and hide while shown.
            if (chat.showAvatar) {
                chat.chatTipBar.setVisibility(View.GONE);
                chat.showAvatar = false;
                chat.switchDisplayButton.setText("显示形象");
            } else {
                chat.chatTipBar.setVisibility(View.VISIBLE);
                chat.showAvatar = true;
                chat.switchDisplayButton.setText("隐藏形象");
            }
        }
        // Tapping the input always hides the tip bar and resets the toggle to its show state;
        // ChatFocusListener applies the same reset on focus.
        if (chat.inputEdit.equals(view)) {
            chat.chatTipBar.setVisibility(View.GONE);
            chat.showAvatar = false;
            chat.switchDisplayButton.setText("显示形象");
        }
        if (chat.selfAvatar.equals(view)) {
            // With no paramMap, no dialog appears. The four lines are nickname, member number, sex
            // and unit, taken from keys p2, p1, p4 and p19; a missing key shows as the text null.
            if (ServiceProxy.paramMap != null) {
                String[] infoLines = new String[4];
                infoLines[0] = "昵称：" + ServiceProxy.paramMap.get("p2");
                infoLines[1] = "会员号：" + ServiceProxy.paramMap.get("p1");
                infoLines[2] = "性别：" + ServiceProxy.paramMap.get("p4");
                infoLines[3] = "单位：" + ServiceProxy.paramMap.get("p19");
                chat.dialogHelper.showListDialog(AppConstants.mode11, "我的信息", "", infoLines);
            }
        }
        if (chat.peerAvatar.equals(view)) {
            // The peer's page opens only for chatKind "3" with non-null extras; for other kinds
            // the tap does nothing.
            if (chat.chatKind.equals("3")) {
                if (chat.extras != null) {
                    Intent intent = new Intent();
                    intent.putExtra("iswb", 11);
                    intent.setClass(chat, sjw_page.class);
                    chat.startActivity(intent);
                }
            }
        }
        if (chat.addFriendButton.equals(view)) {
            if (chat.chatKind.equals("3")) {
                chat.messageId = Utils.newRequestId();
                // The message id goes into extraMap only after authorize returns. ChatReceiver
                // compares the requestCode1019 reply against it and dismisses the progress shown
                // here.
                String data = Utils.buildRequest("9", "0", chat.selfId, "0", "0", chat.memberId, "0", chat.messageId, "3", "4", null, ServiceProxy.levelCode, chat.extList);
                if (ServiceProxy.remoteService != null) {
                    try {
                        ServiceProxy.remoteService.authorize(chat.messageId, AppConstants.requestCode1019, AppConstants.actionChat, data);
                        ServiceProxy.extraMap.put(AppConstants.requestCode1019, chat.messageId);
                        chat.dialogHelper.showLoadingBar();
                    } catch (RemoteException re) {
                        Utils.handleRemoteError(chat);
                    }
                }
            }
        }
        // channelName is set to "gg" before the picker starts, and the result returns to the
        // activity's onActivityResult under request code AppConstants.kindFour.
        if (chat.inputPhotoButton.equals(view)) {
            ServiceProxy.channelName = "gg";
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setClass(chat.context, dealph_new.class);
            intent.setAction(Intent.ACTION_GET_CONTENT);
            chat.startActivityForResult(intent, AppConstants.kindFour);
        }
        if (chat.groupTab.equals(view)) {
            // Only chatKind "3" switches to the group view: userId becomes "4", simCode takes
            // statusFlag, and then initChat is called on the same activity.
            if (chat.chatKind.equals("3")) {
                ServiceProxy.userId = "4";
                ServiceProxy.simCode = ServiceProxy.statusFlag;
                chat.initChat();
            }
        }
        if (chat.privateTab.equals(view)) {
            // Only chatKind "4" opens the message center; the "bott" extra is false, and
            // overridePendingTransition(0, 0) turns off the switch animation.
            if (chat.chatKind.equals("4")) {
                Intent intent = new Intent();
                intent.setClass(chat, sjw_msg_center.class);
                intent.putExtra("bott", false);
                chat.startActivity(intent);
                chat.overridePendingTransition(0, 0);
            }
        }
        if (chat.memberTab.equals(view)) {
            Intent intent = new Intent();
            intent.setClass(chat, sjw_ydpp_user.class);
            // Both sessionFlag and pendingFlag are set to "pb" before the member list starts.
            ServiceProxy.sessionFlag = "pb";
            ServiceProxy.pendingFlag = "pb";
            chat.startActivity(intent);
            chat.overridePendingTransition(0, 0);
        }
        if (chat.cityTab.equals(view)) {
            chat.dialogHelper.showAreaDialog(AppConstants.mode07);
        }
        if (chat.manageTab.equals(view)) {
            // When getBlockType returns "0", the user is not a manager here and a toast says so;
            // any other value opens the management screen.
            String roleFlag = chat.dataService.getBlockType(chat.selfId, ServiceProxy.statusFlag);
            if (roleFlag.equals("0")) {
                chat.dialogHelper.showToast("你不是本夜店的管理员");
            } else {
                Intent intent = new Intent();
                intent.setClass(chat, sjw_glyd.class);
                chat.startActivity(intent);
            }
        }
        if (chat.moreTab.equals(view)) {
            Intent intent = new Intent();
            intent.setClass(chat, sjw_moreyd.class);
            chat.startActivity(intent);
        }
    }
}
