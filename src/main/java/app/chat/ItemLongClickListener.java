/*
 * Posts a LONG-tagged message to the adapter's handler when a user list row is long-pressed. arg1
 * carries the adapter's list type and arg2 carries the row position.
 */
package app.chat;

import android.os.Message;
import android.view.View;

import app.pub.AppConstants;

final class ItemLongClickListener implements View.OnLongClickListener {
    final UserListAdapter adapter;
    private final int position;

    ItemLongClickListener(UserListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final boolean onLongClick(View p1) {
        Message hmsg = new Message();
        hmsg.what = AppConstants.mode08;
        hmsg.arg1 = adapter.listType;
        hmsg.arg2 = position;
        hmsg.obj = "LONG";
        adapter.handler.sendMessage(hmsg);
        // Returning false leaves the press unconsumed, so the framework may still deliver the
        // row's SEL click when the finger lifts.
        return false;
    }


}
