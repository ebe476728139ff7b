/*
 * Forwards a tap to the owning adapter as a Message whose what is AppConstants.mode08, arg1 the
 * adapter's listType, arg2 the row index fixed at construction, and obj "GETM".
 */
package app.chat;

import android.os.Message;
import android.view.View;

import app.pub.AppConstants;

final class GetMClickListener implements View.OnClickListener {
    private final int index;
    final WeiboAdapter owner;
    GetMClickListener(WeiboAdapter adapter, int value) {
        this.owner = adapter;
        this.index = value;
    }

    @Override
    public final void onClick(View butonV) {
        Message message = new Message();
        message.what = AppConstants.mode08;
        message.arg1 = owner.listType;
        message.arg2 = index;
        message.obj = "GETM";
        owner.sendMessage(message);
    }
}
