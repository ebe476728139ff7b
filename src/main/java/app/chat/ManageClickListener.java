package app.chat;

import android.content.Intent;
import android.view.View;

import app.pub.AppConstants;
import app.pub.ServiceProxy;
import app.pub.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Click handler for the club management screen. One listener serves every control and compares the
 * clicked view against each field in turn.
 */
final class ManageClickListener implements View.OnClickListener {
    final sjw_glyd activity;
    
    ManageClickListener(sjw_glyd activity) {
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        // delayTime is stamped on every click, even one that is dropped. lastClickTime only moves
        // when a click passes the gate, so a burst of taps is measured from the last accepted tap.
        this.activity.delayTime = new Date().getTime();
        // ignore clicks that follow the previous one too quickly
        if (this.activity.delayTime - this.activity.lastClickTime > AppConstants.shortDelayMs) {
            this.activity.lastClickTime = this.activity.delayTime;
            // These are separate ifs, not else-if. Each view is expected to match at most one
            // field.
            if (this.activity.backButton.equals(v)) {
                this.activity.exitPage();
            }
            // Each tab branch sets all three panels, backgrounds and icons, so the three branches
            // must change together. currentTab records 1, 2 or 3 for the tab shown.
            if (this.activity.editTab.equals(v)) {
                this.activity.editPanel.setVisibility(View.VISIBLE);
                this.activity.noticePanel.setVisibility(View.GONE);
                this.activity.mutePanel.setVisibility(View.GONE);
                this.activity.editTab.setBackgroundResource(R.drawable.dhbj_sel);
                this.activity.noticeTab.setBackgroundResource(R.drawable.dhbj_jb);
                this.activity.muteTab.setBackgroundResource(R.drawable.dhbj_jb);
                this.activity.editIcon.setImageResource(R.drawable.dh_xgzl2);
                this.activity.noticeIcon.setImageResource(R.drawable.dh_fbtz1);
                this.activity.muteIcon.setImageResource(R.drawable.dh_jy1);
                this.activity.titleText.setText("修改资料");
                this.activity.currentTab = 1;
                // Submit is visible only on tab 1. The other tabs use INVISIBLE, which keeps its
                // layout space.
                this.activity.submitButton.setVisibility(View.VISIBLE);
            }
            if (this.activity.noticeTab.equals(v)) {
                this.activity.editPanel.setVisibility(View.GONE);
                this.activity.noticePanel.setVisibility(View.VISIBLE);
                this.activity.mutePanel.setVisibility(View.GONE);
                this.activity.editTab.setBackgroundResource(R.drawable.dhbj_jb);
                this.activity.noticeTab.setBackgroundResource(R.drawable.dhbj_sel);
                this.activity.muteTab.setBackgroundResource(R.drawable.dhbj_jb);
                this.activity.editIcon.setImageResource(R.drawable.dh_xgzl1);
                this.activity.noticeIcon.setImageResource(R.drawable.dh_fbtz2);
                this.activity.muteIcon.setImageResource(R.drawable.dh_jy1);
                this.activity.titleText.setText("发布通知");
                this.activity.currentTab = 2;
                this.activity.submitButton.setVisibility(View.INVISIBLE);
            }
            if (this.activity.muteTab.equals(v)) {
                this.activity.editPanel.setVisibility(View.GONE);
                this.activity.noticePanel.setVisibility(View.GONE);
                this.activity.mutePanel.setVisibility(View.VISIBLE);
                this.activity.editTab.setBackgroundResource(R.drawable.dhbj_jb);
                this.activity.noticeTab.setBackgroundResource(R.drawable.dhbj_jb);
                this.activity.muteTab.setBackgroundResource(R.drawable.dhbj_sel);
                this.activity.editIcon.setImageResource(R.drawable.dh_xgzl1);
                this.activity.noticeIcon.setImageResource(R.drawable.dh_fbtz1);
                this.activity.muteIcon.setImageResource(R.drawable.dh_jy2);
                this.activity.titleText.setText("禁言");
                this.activity.currentTab = 3;
                this.activity.submitButton.setVisibility(View.INVISIBLE);
            }
            if (this.activity.submitButton.equals(v)) {
                // The same serial goes into the packet and is passed to send.
                String serial = Utils.newSerial();
                // values and keys are parallel lists: the value at index i is sent under the key
                // at index i, so adds must stay paired. Here that is name p1, phone p2, address
                // p5, event p7, validity p8.
                ArrayList<String> values = new ArrayList<>();
                ArrayList<String> keys = new ArrayList<>();
                values.add(this.activity.nameText.getText().toString());
                keys.add("p1");
                values.add(this.activity.phoneText.getText().toString());
                keys.add("p2");
                values.add(this.activity.addressText.getText().toString());
                keys.add("p5");
                values.add(this.activity.eventText.getText().toString());
                keys.add("p7");
                values.add(this.activity.validityText.getText().toString());
                keys.add("p8");
                String packet = Utils.buildFieldPacket("2", "0", this.activity.clubId, "0", "0",
                        ServiceProxy.chatGroup, "0", serial, "1", "12", values, ServiceProxy.token, keys);
                ServiceProxy.send(serial, AppConstants.saveClubCmd, AppConstants.clubChannel, packet);
                // The progress dialog stays up until ManageReceiver gets saveClubCmd and hides it.
                this.activity.dialogs.showProgress();
            }
            // The number passed here (1 to 5) comes back as msg.arg1 in ManageHandler and picks
            // the text field that gets the entry. Keep both sides matched.
            if (this.activity.nameRow.equals(v)) {
                this.activity.dialogs.showInputDialog(AppConstants.inputDialogMsg, 1, "请输入夜店名称", "确定", "放弃");
            }
            if (this.activity.addressRow.equals(v)) {
                this.activity.dialogs.showInputDialog(AppConstants.inputDialogMsg, 2, "请输入夜店地址", "确定", "放弃");
            }
            if (this.activity.phoneRow.equals(v)) {
                this.activity.dialogs.showInputDialog(AppConstants.inputDialogMsg, 3, "请输入夜店电话", "确定", "放弃");
            }
            if (this.activity.eventRow.equals(v)) {
                this.activity.dialogs.showInputDialog(AppConstants.inputDialogMsg, 4, "请输入夜店活动", "确定", "放弃");
            }
            if (this.activity.validityRow.equals(v)) {
                this.activity.dialogs.showInputDialog(AppConstants.inputDialogMsg, 5, "请输入夜店有效期", "确定", "放弃");
            }
            // pickMode 10 marks a logo pick. ManageReceiver checks it when the upload reply
            // arrives. ManageHandler uses 20 for a gallery photo.
            if (this.activity.logoButton.equals(v)) {
                this.activity.pickMode = 10;
                ServiceProxy.pickSource = "yd";
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setClass(this.activity, dealph_new.class);
                intent.setAction("android.intent.action.GET_CONTENT");
                this.activity.startActivityForResult(intent, AppConstants.pickImageRequest);
            }
            if (this.activity.sendButton.equals(v)) {
                String noticeText = this.activity.noticeInput.getText().toString();
                // An empty notice is ignored without any feedback.
                if (noticeText.length() > 0) {
                    // Missing profile entries fall back to "未知", so senderFields always holds four
                    // entries.
                    String senderInfo = ((String) (ServiceProxy.myProfile.containsKey("p3") ? ServiceProxy.myProfile.get("p3") : "未知"));
                    String senderSex = ((String) (ServiceProxy.myProfile.containsKey("p4") ? ServiceProxy.myProfile.get("p4") : "未知"));
                    String senderNick = ((String) (ServiceProxy.myProfile.containsKey("p2") ? ServiceProxy.myProfile.get("p2") : "未知"));
                    String senderPhoto = ((String) ServiceProxy.myProfile.get("p33"));
                    // The photo entry must have exactly three '|'-separated parts, and only the
                    // third is kept: "a|b|c" gives "c". Any other shape, or no entry, becomes "0".
                    if (senderPhoto != null) {
                        String[] parts = senderPhoto.split("\\|");
                        if (parts.length == 3) {
                            senderPhoto = parts[2];
                        } else {
                            senderPhoto = "0";
                        }
                    } else {
                        senderPhoto = "0";
                    }
                    ArrayList<String> senderFields = new ArrayList<>();
                    senderFields.add(senderInfo);
                    senderFields.add(senderSex);
                    senderFields.add(senderNick);
                    senderFields.add(senderPhoto);
                    String serial = Utils.newSerial();
                    ArrayList<String> contents = new ArrayList<String>();
                    contents.add(noticeText);
                    String packet = Utils.buildPacket(ServiceProxy.myId, ServiceProxy.chatGroup, this.activity.clubId, "0",
                            "0", ServiceProxy.chatGroup, "0", serial, "4", "1", contents, ServiceProxy.token, senderFields);
                    ServiceProxy.send(serial, AppConstants.sendNoticeCmd, AppConstants.chatChannel, packet);
                    // A local copy is stored at once with status "正在发送", carrying the same serial
                    // under "bh" and "p2" as in the packet.
                    HashMap<String, String> message = new HashMap<>();
                    message.put("j", this.activity.clubId);
                    message.put("m", ServiceProxy.chatGroup);
                    message.put("h", ServiceProxy.chatGroup);
                    message.put("bh", serial);
                    message.put("p1", noticeText);
                    message.put("p2", serial);
                    message.put("p3", Utils.formatNow("yyyy-MM-dd HH:mm:ss"));
                    message.put("q1", senderInfo);
                    message.put("q2", senderSex);
                    message.put("q3", senderNick);
                    message.put("q4", senderPhoto);
                    message.put("zt", "正在发送");
                    message.put("f", ServiceProxy.myId);
                    message.put("ss", "1");
                    message.put("kk", "4");
                    // stp, snc and sex are added only when all three profile entries exist. stp
                    // takes the reduced photo value, not the raw entry.
                    if (ServiceProxy.myProfile.containsKey("p33") && ServiceProxy.myProfile.containsKey("p2") && ServiceProxy.myProfile.containsKey("p4")) {
                        message.put("stp", senderPhoto);
                        message.put("snc", (String) ServiceProxy.myProfile.get("p2"));
                        message.put("sex", (String) ServiceProxy.myProfile.get("p4"));
                    }
                    // The conversation key is clubId followed directly by chatGroup, with no
                    // separator.
                    this.activity.db.saveMessage(message, "1", this.activity.clubId + ServiceProxy.chatGroup, "2", this.activity.clubId);
                    // This toast follows the local save and send call without waiting for any
                    // reply.
                    this.activity.dialogs.showToast("操作成功");
                }
            }
        }
    }
}
