/*
 * Reports a tap on a row's "more" button as a "MORE" message with the adapter's sourceId in arg1
 * and the mapped item index in arg2.
 */
package app.chat;

import android.os.Message;
import android.view.View;

import app.pub.AppConstants;

final class ThreadMoreClickListener implements View.OnClickListener {

	private final int position;
	final ThreadListAdapter adapter;

	ThreadMoreClickListener(ThreadListAdapter paramBuddyAdapter, int p2) {
		super();
		this.adapter = paramBuddyAdapter;
		this.position = p2;
	}

	public final void onClick(View p1) {

		Message localMessage = new Message();
		localMessage.what = AppConstants.mode08;
		localMessage.arg1 = adapter.sourceId;
		localMessage.arg2 = this.position;
		localMessage.obj = "MORE";
		adapter.handler.sendMessage(localMessage);

	}
}
