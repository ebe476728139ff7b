/*
 * Posts a LOOK-tagged message to the adapter's handler when a row's avatar is tapped. arg1 carries
 * the adapter's list type and arg2 carries the row position.
 */
package app.chat;

import android.os.Message;
import android.view.View;

import app.pub.AppConstants;

final class UserLookClickListener implements View.OnClickListener {
    final UserListAdapter adapter;
    private final int position;


    UserLookClickListener(UserListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }


    @Override
    public final void onClick(View view) {
        Message hmsg = new Message();
        hmsg.what = AppConstants.mode08;
        hmsg.arg1 = adapter.listType;
        hmsg.arg2 = position;
        hmsg.obj = "LOOK";
        adapter.handler.sendMessage(hmsg);
    }
}
