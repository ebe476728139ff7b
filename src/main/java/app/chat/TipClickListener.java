/*
 * Posts a BZTS-tagged message to the adapter's handler when a row's tip image is tapped. arg1
 * carries the list type and arg2 carries the row position.
 */
package app.chat;

import android.os.Message;
import android.view.View;

import app.pub.AppConstants;

final class TipClickListener implements View.OnClickListener {
    final UserListAdapter adapter;
    private final int position;


    TipClickListener(UserListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }


    @Override
    public final void onClick(View view) {
        Message hmsg = new Message();
        hmsg.what = AppConstants.mode08;
        hmsg.arg1 = adapter.listType;
        hmsg.arg2 = position;
        hmsg.obj = "BZTS";
        adapter.handler.sendMessage(hmsg);
    }
}
