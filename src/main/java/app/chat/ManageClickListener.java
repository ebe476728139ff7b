/*
 * Handles every tap on the sjw_glyd management screen: back, three tab headers, the right button,
 * five edit arrows, the logo image and the notice save button. Each tap passes a debounce gate
 * before the matching branch runs. The edit arrows open input dialogs whose replies ManageHandler
 * applies to the text fields by the same 1 to 5 code. The right button submits those fields, and
 * the save button sends a notice and also stores a local copy of it. Server replies arrive through
 * ManageReceiver, which dismisses the loading bars shown here.
 */
package app.chat;

import android.content.Intent;
import android.view.View;

import app.pub.AppConstants;
import app.pub.ServiceProxy;
import app.pub.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

final class ManageClickListener implements View.OnClickListener {
    final sjw_glyd activity;
    
    ManageClickListener(sjw_glyd activity) {
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        // delayTime is stamped on every click, even one that is dropped. refreshInterval only moves
        // when a click passes the gate, so a burst of taps is measured from the last accepted tap.
        this.activity.delayTime = new Date().getTime();
        // ignore clicks that follow the previous one too quickly
        if (this.activity.delayTime - this.activity.refreshInterval > AppConstants.shortDelayMs) {
            this.activity.refreshInterval = this.activity.delayTime;
            if (this.activity.leftButton.equals(v)) {
                this.activity.exitPage();
            }
            // Each tab branch sets all three panels, backgrounds and icons, so the three branches
            // must change together. state records 1, 2 or 3 for the tab shown.
            if (this.activity.modifyLayout.equals(v)) {
                this.activity.editPanel.setVisibility(View.VISIBLE);
                this.activity.noticePanel.setVisibility(View.GONE);
                this.activity.commentList.setVisibility(View.GONE);
                this.activity.modifyLayout.setBackgroundResource(R.drawable.dhbj_sel);
                this.activity.publishLayout.setBackgroundResource(R.drawable.dhbj_jb);
                this.activity.tradeLayout.setBackgroundResource(R.drawable.dhbj_jb);
                this.activity.modifyIcon.setImageResource(R.drawable.dh_xgzl2);
                this.activity.publishIcon.setImageResource(R.drawable.dh_fbtz1);
                this.activity.tradeIcon.setImageResource(R.drawable.dh_jy1);
                this.activity.titleText.setText("修改资料");
                this.activity.state = 1;
                // The right button is visible only on tab 1, so it can be tapped, and the fields
                // submitted, only while the edit panel is shown.
                this.activity.rightButton.setVisibility(View.VISIBLE);
            }
            if (this.activity.publishLayout.equals(v)) {
                this.activity.editPanel.setVisibility(View.GONE);
                this.activity.noticePanel.setVisibility(View.VISIBLE);
                this.activity.commentList.setVisibility(View.GONE);
                this.activity.modifyLayout.setBackgroundResource(R.drawable.dhbj_jb);
                this.activity.publishLayout.setBackgroundResource(R.drawable.dhbj_sel);
                this.activity.tradeLayout.setBackgroundResource(R.drawable.dhbj_jb);
                this.activity.modifyIcon.setImageResource(R.drawable.dh_xgzl1);
                this.activity.publishIcon.setImageResource(R.drawable.dh_fbtz2);
                this.activity.tradeIcon.setImageResource(R.drawable.dh_jy1);
                this.activity.titleText.setText("发布通知");
                this.activity.state = 2;
                this.activity.rightButton.setVisibility(View.INVISIBLE);
            }
            if (this.activity.tradeLayout.equals(v)) {
                this.activity.editPanel.setVisibility(View.GONE);
                this.activity.noticePanel.setVisibility(View.GONE);
                this.activity.commentList.setVisibility(View.VISIBLE);
                this.activity.modifyLayout.setBackgroundResource(R.drawable.dhbj_jb);
                this.activity.publishLayout.setBackgroundResource(R.drawable.dhbj_jb);
                this.activity.tradeLayout.setBackgroundResource(R.drawable.dhbj_sel);
                this.activity.modifyIcon.setImageResource(R.drawable.dh_xgzl1);
                this.activity.publishIcon.setImageResource(R.drawable.dh_fbtz1);
                this.activity.tradeIcon.setImageResource(R.drawable.dh_jy2);
                this.activity.titleText.setText("禁言");
                this.activity.state = 3;
                this.activity.rightButton.setVisibility(View.INVISIBLE);
            }
            if (this.activity.rightButton.equals(v)) {
                // Values and keys are built in parallel, index for index: name p1, phone p2,
                // address p5, hobby p7, validity p8. ManageReceiver later stores these fields in
                // profileData as name p2, address p5, phone p7, hobby p10 and validity p11.
                String serial = Utils.newRequestId();
                ArrayList<String> values = new ArrayList<>();
                ArrayList<String> keys = new ArrayList<>();
                values.add(this.activity.nameText.getText().toString());
                keys.add("p1");
                values.add(this.activity.phoneText.getText().toString());
                keys.add("p2");
                values.add(this.activity.addressText.getText().toString());
                keys.add("p5");
                values.add(this.activity.hobbyText.getText().toString());
                keys.add("p7");
                values.add(this.activity.validityText.getText().toString());
                keys.add("p8");
                String packet = Utils.buildFieldPacket("2", "0", this.activity.userId, "0", "0",
                        ServiceProxy.statusFlag, "0", serial, "1", "12", values, ServiceProxy.levelCode, keys);
                ServiceProxy.submitRecord(serial, AppConstants.saveClubCmd, AppConstants.clubChannel, packet);
                // The loading bar appears after the submit call. ManageReceiver dismisses it when
                // the saveClubCmd reply arrives.
                this.activity.dialogHelper.showLoadingBar();
            }
            if (this.activity.nameArrow.equals(v)) {
                // The second argument is the code that ManageHandler reads from arg1: 1 name, 2
                // address, 3 phone, 4 hobby, 5 validity.
                this.activity.dialogHelper.showEditDialog(AppConstants.inputDialogMsg, 1, "请输入夜店名称", "确定", "放弃");
            }
            if (this.activity.addressArrow.equals(v)) {
                this.activity.dialogHelper.showEditDialog(AppConstants.inputDialogMsg, 2, "请输入夜店地址", "确定", "放弃");
            }
            if (this.activity.phoneArrow.equals(v)) {
                this.activity.dialogHelper.showEditDialog(AppConstants.inputDialogMsg, 3, "请输入夜店电话", "确定", "放弃");
            }
            if (this.activity.hobbyArrow.equals(v)) {
                this.activity.dialogHelper.showEditDialog(AppConstants.inputDialogMsg, 4, "请输入夜店活动", "确定", "放弃");
            }
            if (this.activity.validityArrow.equals(v)) {
                this.activity.dialogHelper.showEditDialog(AppConstants.inputDialogMsg, 5, "请输入夜店有效期", "确定", "放弃");
            }
            // requestType 10 marks a logo pick. ManageReceiver checks it when the upload reply
            // arrives. ManageHandler uses 20 for a gallery photo.
            if (this.activity.avatarView.equals(v)) {
                this.activity.requestType = 10;
                // channelName is set to "yd" before the picker starts. ManageHandler does the same
                // before picking gallery photos.
                ServiceProxy.channelName = "yd";
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setClass(this.activity, dealph_new.class);
                intent.setAction("android.intent.action.GET_CONTENT");
                this.activity.startActivityForResult(intent, AppConstants.pickImageRequest);
            }
            if (this.activity.saveButton.equals(v)) {
                String noticeText = this.activity.contentEdit.getText().toString();
                // An empty notice is dropped without any message.
                if (noticeText.length() > 0) {
                    // Each sender field falls back to 未知 when its key is absent from paramMap. A
                    // key that is present with a null value stays null.
                    String senderInfo = ((String) (ServiceProxy.paramMap.containsKey("p3") ? ServiceProxy.paramMap.get("p3") : "未知"));
                    String senderSex = ((String) (ServiceProxy.paramMap.containsKey("p4") ? ServiceProxy.paramMap.get("p4") : "未知"));
                    String senderNick = ((String) (ServiceProxy.paramMap.containsKey("p2") ? ServiceProxy.paramMap.get("p2") : "未知"));
                    String senderPhoto = ((String) ServiceProxy.paramMap.get("p33"));
                    if (senderPhoto != null) {
                        // p33 is split on a literal '|', and only exactly three parts are
                        // accepted, in which case the third is used. "a|b|c" gives "c", while
                        // "a|b" or "a|b|c|d" gives "0".
                        String[] parts = senderPhoto.split("\\|");
                        if (parts.length == 3) {
                            senderPhoto = parts[2];
                        } else {
                            senderPhoto = "0";
                        }
                    } else {
                        senderPhoto = "0";
                    }
                    // senderFields follows the same order as q1 to q4 in the local copy below: p3,
                    // p4, p2, then the photo.
                    ArrayList<String> senderFields = new ArrayList<>();
                    senderFields.add(senderInfo);
                    senderFields.add(senderSex);
                    senderFields.add(senderNick);
                    senderFields.add(senderPhoto);
                    String serial = Utils.newRequestId();
                    ArrayList<String> contents = new ArrayList<String>();
                    contents.add(noticeText);
                    // One serial links the request, the submitted record and the local copy, which
                    // stores it as both bh and p2.
                    String packet = Utils.buildRequest(ServiceProxy.configFlag, ServiceProxy.statusFlag, this.activity.userId, "0",
                            "0", ServiceProxy.statusFlag, "0", serial, "4", "1", contents, ServiceProxy.levelCode, senderFields);
                    ServiceProxy.submitRecord(serial, AppConstants.sendNoticeCmd, AppConstants.chatChannel, packet);
                    HashMap<String, String> message = new HashMap<>();
                    message.put("j", this.activity.userId);
                    message.put("m", ServiceProxy.statusFlag);
                    message.put("h", ServiceProxy.statusFlag);
                    message.put("bh", serial);
                    message.put("p1", noticeText);
                    message.put("p2", serial);
                    message.put("p3", Utils.formatNow("yyyy-MM-dd HH:mm:ss"));
                    message.put("q1", senderInfo);
                    message.put("q2", senderSex);
                    message.put("q3", senderNick);
                    message.put("q4", senderPhoto);
                    // zt marks the local copy as still being sent. It is stored together with the
                    // current time, formatted as p3.
                    message.put("zt", "正在发送");
                    message.put("f", ServiceProxy.configFlag);
                    message.put("ss", "1");
                    message.put("kk", "4");
                    // stp, snc and sex are added only when all three profile keys exist. So stp
                    // never holds the "0" from a missing p33, though it can hold the "0" from a
                    // p33 without three parts.
                    if (ServiceProxy.paramMap.containsKey("p33") && ServiceProxy.paramMap.containsKey("p2") && ServiceProxy.paramMap.containsKey("p4")) {
                        message.put("stp", senderPhoto);
                        message.put("snc", (String) ServiceProxy.paramMap.get("p2"));
                        message.put("sex", (String) ServiceProxy.paramMap.get("p4"));
                    }
                    // The conversation key is userId followed directly by ServiceProxy.statusFlag, with no
                    // separator.
                    this.activity.db.saveMessage(message, "1", this.activity.userId + ServiceProxy.statusFlag, "2", this.activity.userId);
                    // The success toast appears once the local copy is saved, without waiting for
                    // any server reply.
                    this.activity.dialogHelper.showToast("操作成功");
                }
            }
        }
    }
}
