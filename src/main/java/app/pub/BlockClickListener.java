/*
 * Click handler that opens the owner's confirm dialog asking whether to block the other user, with
 * a confirm-block and a cancel option, and passes along the stored user and room ids.
 */
package app.pub;

import android.view.View;

final class BlockClickListener implements View.OnClickListener {
    private final String tag;
    private final String userId;
    private final String roomId;
    final DialogManager owner;

    BlockClickListener(DialogManager owner, String userId, String roomId, String tag) {
        this.owner = owner;
        this.userId = userId;
        this.roomId = roomId;
        this.tag = tag;
    }

    @Override
    public void onClick(View view) {
        owner.showSelectSendDialog("你确定要拉黑对方吗", "",
                new String[]{"确定拉黑", "放弃返回"},
                this.userId, this.roomId);
    }
}
