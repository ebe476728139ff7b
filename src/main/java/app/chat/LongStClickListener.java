/*
 * Reports the press through WeiboAdapter.sendMessage, reading listType at press time. It returns
 * true, so the long press is consumed and no ordinary click follows it.
 */
package app.chat;

import android.os.Message;
import android.view.View;

import app.pub.AppConstants;

/**
 * Long press on a WeiboAdapter row: posts "LONGST" with the row position.
 */
final class LongStClickListener implements View.OnLongClickListener {
    /**
     * The row position captured when the listener was made.
     */
    private final int index;
    final WeiboAdapter owner;
    LongStClickListener(WeiboAdapter adapter, int value) {
        this.owner = adapter;
        this.index = value;
    }

    @Override
    public final boolean onLongClick(View butonV) {
        Message message = new Message();
        message.what = AppConstants.mode08;
        message.arg1 = owner.listType;
        message.arg2 = index;
        message.obj = "LONGST";
        owner.sendMessage(message);
        return true;
    }
}
