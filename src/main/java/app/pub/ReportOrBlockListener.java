/*
 * Item-click handler for the confirm list. It reads the tapped label from items, and for the
 * report or block confirmation label it builds and submits a request about the peer. Any other
 * label, such as the cancel option, only closes the dialog.
 */
package app.pub;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import java.util.ArrayList;

final class ReportOrBlockListener implements AdapterView.OnItemClickListener {
    private final Dialog dialog;
    private final String peerId;
    private final String reportId;
    private final String[] items;
    final DialogManager owner;

    ReportOrBlockListener(DialogManager owner, String[] items, String peerId, String reportId, Dialog dialog) {
        this.owner = owner;
        this.items = items;
        this.peerId = peerId;
        this.reportId = reportId;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int item, long itemId) {
        String operation = this.items[item];
        // Labels are compared by exact text, so they must match the strings passed in by the click
        // listeners that opened this dialog.
        if (operation.equals("确定举报")) {
            String msgId = Utils.newRequestId();
            ArrayList<String> params = new ArrayList<>();
            params.add("未知");

            String sendMsg = Utils.buildRequest("10", "0", this.peerId, "0", "0", this.reportId,
                    "0", msgId, "1", "2", params, ServiceProxy.levelCode, null);

            ServiceProxy.submitRecord(msgId, AppConstants.requestCode1024, "0", sendMsg);
            Toast.makeText(owner.context, "举报成功", Toast.LENGTH_LONG).show();
        }

        if (operation.equals("确定拉黑")) {
            ArrayList<String> params = new ArrayList<>();
            String reason = "1";
            params.add(reason);

            String msgId = Utils.newRequestId();
            String sendMsg = Utils.buildRequest("16", "0", this.peerId, "0", "0", this.reportId,
                    "0", msgId, "1", "2", params, ServiceProxy.levelCode, null);

            ServiceProxy.submitRecord(msgId, AppConstants.requestCode1046, "0", sendMsg);
            // Blocking also adds a local blacklist entry with reason "1", the same value sent in
            // the request params.
            owner.settings.addBlacklistEntry(this.peerId, this.reportId, reason, 1);
        }

        // The dialog closes in every case, after any request has been submitted.
        this.dialog.dismiss();
    }
}
