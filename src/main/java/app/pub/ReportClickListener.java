/*
 * Click handler that opens the owner's confirm dialog for reporting the other user. The dialog
 * carries a note that only improper pictures are accepted, plus the confirm-report and cancel
 * labels that ReportOrBlockListener matches by text.
 */
package app.pub;

import android.view.View;

final class ReportClickListener implements View.OnClickListener {
    private final String tag;
    private final String userId;
    private final String roomId;
    final DialogManager owner;

    ReportClickListener(DialogManager owner, String userId, String roomId, String tag) {
        this.owner = owner;
        this.userId = userId;
        this.roomId = roomId;
        this.tag = tag;
    }

    @Override
    public void onClick(View view) {
        owner.showSelectSendDialog("你确定要举报对方吗",
                "目前系统只受理不良图片的举报",
                new String[]{"确定举报", "放弃返回"},
                this.userId, this.roomId);
    }
}
