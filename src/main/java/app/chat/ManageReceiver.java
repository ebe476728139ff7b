/*
 * Handles server replies for the management screen, branching on the command number in cmdExtra.
 * Each branch dismisses the loading bar and reads result rows from the database. On success it
 * updates profileData, writes it to both cache keys and the database, and refreshes the matching
 * views. Save replies are drained by command type, while photo replies are read by the task id in
 * args[0]. Both photo branches then delete the file at ServiceProxy.modeFlag, whatever the result.
 */
package app.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.LinearLayout;

import app.pub.AppConstants;
import app.pub.ServiceProxy;
import app.pub.Utils;

import java.util.ArrayList;
import java.util.HashMap;

final class ManageReceiver extends BroadcastReceiver {
    final sjw_glyd activity;
    
    ManageReceiver(sjw_glyd activity) {
        this.activity = activity;
    }

    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        // cmd defaults to 0 when the extra is missing. args is read only by the photo branches.
        int cmd = intent.getIntExtra(AppConstants.cmdExtra, 0);
        String[] args = intent.getStringArrayExtra(AppConstants.argsExtra);
        if (cmd == AppConstants.saveClubCmd) {
            String result = "0";
            this.activity.dialogHelper.dismissLoadingBar();
            // drain all queued results for this command
            for (ArrayList<HashMap<String, String>> results = this.activity.db.takeTaskByType(String.valueOf(AppConstants.saveClubCmd));
                    results != null; results = this.activity.db.takeTaskByType(String
                            .valueOf(AppConstants.saveClubCmd))) {
                // Each non-empty batch whose first row has p1 overwrites result, so the last such
                // batch decides. If no batch has rows, result stays "0" and the failure toast is
                // shown.
                if (results.size() > 0) {
                    if (results.get(0).containsKey("p1")) {
                        result = results.get(0).get("p1");
                    }
                    if (result == null) {
                        result = "0";
                    }
                }
                results.clear();
            }
            // Only the exact string "1" counts as success.
            if (result.equals("1")) {
                this.activity.dialogHelper.showToast("提交成功");
                this.activity.profileData.put("p2", this.activity.nameText.getText().toString());
                this.activity.profileData.put("p5", this.activity.addressText.getText().toString());
                this.activity.profileData.put("p7", this.activity.phoneText.getText().toString());
                this.activity.profileData.put("p10", this.activity.hobbyText.getText().toString());
                this.activity.profileData.put("p11", this.activity.validityText.getText().toString());
                // profileData is written to both cache keys and the database, and every change below
                // does the same.
                Utils.saveToFile(this.activity.profileData, AppConstants.clubCacheKey);
                Utils.saveToFile(this.activity.profileData, AppConstants.clubEditCacheKey);
                this.activity.db.saveFwyRecord(this.activity.profileData, this.activity.userId);
            } else {
                this.activity.dialogHelper.showToast("提交失败");
            }
        }
        if (cmd == AppConstants.uploadPhotoCmd) {
            this.activity.dialogHelper.dismissLoadingBar();
            ArrayList<HashMap<String, String>> results = this.activity.db.takeTask(args[0]);
            if (results != null) {
                if (results.size() > 0 && results.get(0).containsKey("p1")) {
                    // The file at modeFlag is copied into imageDir under the reply's p1, with
                    // every '/' turned into '_'. For example, "club/a.jpg" becomes "club_a.jpg".
                    Utils.copyFile(ServiceProxy.modeFlag, ServiceProxy.imageDir + results.get(0).get("p1").replaceAll("/", "_"));
                    // requestType 10 means the upload was the logo, so p1 becomes the profile
                    // logo. Otherwise a reply with p2 is a gallery photo, and a reply without p2
                    // only has its file copied.
                    if (this.activity.requestType == 10) {
                        this.activity.profileData.put("p1", results.get(0).get("p1"));
                        Utils.saveToFile(this.activity.profileData, AppConstants.clubCacheKey);
                        Utils.saveToFile(this.activity.profileData, AppConstants.clubEditCacheKey);
                        this.activity.db.saveFwyRecord(this.activity.profileData, this.activity.userId);
                        this.activity.showAvatar(ServiceProxy.imageDir + results.get(0).get("p1").replaceAll("/", "_"));
                    } else if (results.get(0).containsKey("p2")) {
                        Utils.copyFile(ServiceProxy.modeFlag, ServiceProxy.imageDir + results.get(0).get("p2").replaceAll("/", "_"));
                        // p1 and p2 are appended to paths and extraItems together, so the lists
                        // keep equal length, and p8 stores the two lists joined.
                        this.activity.imageAdapter.paths.add(results.get(0).get("p1"));
                        this.activity.imageAdapter.extraItems.add(results.get(0).get("p2"));
                        this.activity.profileData.put("p8", Utils.joinLists(this.activity.imageAdapter.extraItems, this.activity.imageAdapter.paths));
                        Utils.saveToFile(this.activity.profileData, AppConstants.clubCacheKey);
                        Utils.saveToFile(this.activity.profileData, AppConstants.clubEditCacheKey);
                        this.activity.db.saveFwyRecord(this.activity.profileData, this.activity.userId);
                        // The grid gets one more column than there are photos, and a width that
                        // fits them all. For example, 3 photos with columnWidth 100 give 4 columns
                        // and a width of 4 * 114 = 456. The -2 height is WRAP_CONTENT.
                        this.activity.imageGrid.setNumColumns(this.activity.imageAdapter.paths.size() + 1);
                        this.activity.imageGrid.setColumnWidth(this.activity.columnWidth + 14);
                        LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(
                                (this.activity.imageAdapter.paths.size() + 1) * (this.activity.columnWidth + 14), -2);
                        this.activity.imageGrid.setLayoutParams(layoutparams);
                        this.activity.imageAdapter.notifyDataSetChanged();
                    }
                }
                results.clear();
            }
            // The file at modeFlag is deleted even when no result rows came back.
            Utils.deleteFile(ServiceProxy.modeFlag);
        }
        if (cmd == AppConstants.deletePhotoCmd) {
            this.activity.dialogHelper.dismissLoadingBar();
            ArrayList<HashMap<String, String>> results = this.activity.db.takeTask(args[0]);
            if (results != null) {
                if (results.size() > 0 && results.get(0).containsKey("p1")) {
                    String status = results.get(0).get("p1");
                    // Only status "1" removes the photo. Any other status leaves the lists and
                    // profileData unchanged.
                    if (status.equals("1")) {
                        // Both lists lose the same index, so extraItems and paths stay
                        // aligned.
                        this.activity.imageAdapter.extraItems.remove(this.activity.requestType_);
                        // requestType_ comes from the most recent long press in ManageHandler, so
                        // a second long press before this reply changes which row is removed.
                        this.activity.imageAdapter.paths.remove(this.activity.requestType_);
                        this.activity.profileData.put("p8", Utils.joinLists(this.activity.imageAdapter.extraItems,
                                this.activity.imageAdapter.paths));
                        Utils.saveToFile(this.activity.profileData, AppConstants.clubCacheKey);
                        Utils.saveToFile(this.activity.profileData, AppConstants.clubEditCacheKey);
                        this.activity.db.saveFwyRecord(this.activity.profileData, this.activity.userId);
                        // The grid is resized with the same formula as after an upload, now with
                        // one photo fewer.
                        this.activity.imageGrid.setNumColumns(this.activity.imageAdapter.paths.size() + 1);
                        this.activity.imageGrid.setColumnWidth(this.activity.columnWidth + 14);
                        LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(
                                (this.activity.imageAdapter.paths.size() + 1) * (this.activity.columnWidth + 14), -2);
                        this.activity.imageGrid.setLayoutParams(layoutparams);
                        this.activity.imageAdapter.notifyDataSetChanged();
                    }
                }
                results.clear();
            }
            Utils.deleteFile(ServiceProxy.modeFlag);
        }
    }
}
