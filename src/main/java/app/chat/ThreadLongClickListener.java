/*
 * Reports a long press on a conversation row as a "LONG" message carrying sourceId and the mapped
 * item index.
 */
package app.chat;

import android.os.Message;
import android.view.View;

import app.pub.AppConstants;

final class ThreadLongClickListener implements View.OnLongClickListener {
	private final int position;
	final ThreadListAdapter adapter;

	ThreadLongClickListener(ThreadListAdapter paramBuddyAdapter, int p2) {
		super();
		this.adapter = paramBuddyAdapter;
		this.position = p2;
	}

	public final boolean onLongClick(View p1) {

			Message localMessage = new Message();
			localMessage.what = AppConstants.mode08;
			localMessage.arg1 = adapter.sourceId;
			localMessage.arg2 = this.position;
			localMessage.obj = "LONG";
			adapter.handler.sendMessage(localMessage);// 触发handler事件

		// Returning false leaves the long press unconsumed, so the framework may also deliver the
		// row's "SEL" click when the finger lifts.
		return false;
	}
}
