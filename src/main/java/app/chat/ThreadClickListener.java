/*
 * Reports a tap on a conversation row as a "SEL" message. Its arg2 is the index into the adapter's
 * items list that the row was mapped to through order, and it is sent to the adapter's handler.
 */
package app.chat;

import android.os.Message;
import android.view.View;

import app.pub.AppConstants;

final class ThreadClickListener implements View.OnClickListener {
	private final int position;
	final ThreadListAdapter adapter;

	ThreadClickListener(ThreadListAdapter paramBuddyAdapter, int p2) {
		super();
		this.adapter = paramBuddyAdapter;
		this.position = p2;
	}

	public final void onClick(View p1) {

		Message localMessage = new Message();
		localMessage.what = AppConstants.mode08;
		localMessage.arg1 = adapter.sourceId;
		localMessage.arg2 = this.position;
		localMessage.obj = "SEL";
		adapter.handler.sendMessage(localMessage);// 触发handler事件

	}
}
