/*
 * Applies replies from the management screen's dialogs and photo grid. Input dialog text goes into
 * one of five fields, chosen by the code in arg1. Photo grid actions use arg2 as the row index to
 * view a photo, mark one for deletion, or add one. The delete choice sends a request for the file
 * name stored by the preceding long press, and ManageReceiver handles the outcome.
 */
package app.chat;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import app.pub.AppConstants;
import app.pub.ServiceProxy;
import app.pub.Utils;

import java.util.ArrayList;

final class ManageHandler extends Handler {
    final sjw_glyd activity;
    
    ManageHandler(sjw_glyd activity) {
        this.activity = activity;
    }

    @Override // android.os.Handler
    public final void handleMessage(Message msg) {
        if (msg.what == AppConstants.inputDialogMsg) {
            String value = (String) msg.obj;
            // These codes match the ones ManageClickListener passes; any other arg1 is ignored.
            if (msg.arg1 == 1) {
                this.activity.nameText.setText(value);
            }
            if (msg.arg1 == 2) {
                this.activity.addressText.setText(value);
            }
            if (msg.arg1 == 3) {
                this.activity.phoneText.setText(value);
            }
            if (msg.arg1 == 4) {
                this.activity.hobbyText.setText(value);
            }
            if (msg.arg1 == 5) {
                this.activity.validityText.setText(value);
            }
        }
        if (msg.what == AppConstants.listActionMsg && msg.arg1 == AppConstants.photoListSource) {
            String value = (String) msg.obj;
            if (value == null) {
                value = "0";
            }
            if (value.equals("SEL")) {
                Intent intent = new Intent();
                intent.setClass(this.activity, photolist.class);
                // Both lists go to photolist with the tapped index, which points at the same photo
                // in each list only while the two lists stay aligned.
                intent.putStringArrayListExtra("adp", this.activity.imageAdapter.extraItems);
                intent.putStringArrayListExtra("adpsmall", this.activity.imageAdapter.paths);
                intent.putExtra("pos", msg.arg2);
                this.activity.startActivity(intent);
            }
            if (value.equals("LONG")) {
                this.activity.lastId = (String) this.activity.imageAdapter.paths.get(msg.arg2);
                // Only the last path segment is kept: "x/y/z.jpg" gives "z.jpg". A path with no
                // '/' shows no dialog and leaves requestType_ as it was.
                String[] parts = this.activity.lastId.split("/");
                if (parts != null && parts.length > 1) {
                    this.activity.lastId = parts[parts.length - 1];
                    this.activity.dialogHelper.showListDialog(AppConstants.choiceDialogMsg, "请选择", "", new String[]{"删除该图片"});
                    // requestType_ keeps the row index that ManageReceiver removes from both lists
                    // when the delete succeeds.
                    this.activity.requestType_ = msg.arg2;
                }
            }
            if (value.equals("ADD")) {
                // 20 marks a gallery add. ManageReceiver treats any requestType other than 10 as a
                // gallery upload when the reply carries p2.
                this.activity.requestType = 20;
                ServiceProxy.channelName = "yd";
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setClass(this.activity, dealph_new.class);
                intent.setAction("android.intent.action.GET_CONTENT");
                this.activity.startActivityForResult(intent, AppConstants.pickImageRequest);
            }
        }
        if (msg.what == AppConstants.choiceDialogMsg) {
            String value = (String) msg.obj;
            // A null choice becomes "0" and so matches nothing.
            if ((value == null ? "0" : value).equals("删除该图片")) {
                String serial = Utils.newRequestId();
                ArrayList<String> values = new ArrayList<>();
                // lastId holds the file name segment kept by the long press, not the full path.
                values.add(this.activity.lastId);
                String packet = Utils.buildRequest("2", "0", this.activity.userId, "0", "0",
                        ServiceProxy.statusFlag, "0", serial, "1", "15", values, ServiceProxy.levelCode, null);
                ServiceProxy.submitRecord(serial, AppConstants.deletePhotoCmd, AppConstants.clubChannel, packet);
                this.activity.dialogHelper.showLoadingBar();
            }
        }
    }
}
