/*
 * tab02 is the value MsgCenterHandler checks in arg1 before it acts on any row action. These taps
 * therefore reach its "SEL" branch whatever list the adapter is used in.
 */
package app.chat;

import android.os.Message;
import android.view.View;

import app.pub.AppConstants;

/**
 * Posts a message for a tap on a group row: mode08 with tab02 rather than a source id, the row
 * position and "SEL".
 */
final class GroupClickListener implements View.OnClickListener {
	private final int position;
	final GroupListAdapter adapter;

	GroupClickListener(GroupListAdapter adapter, int position) {
		super();
		this.adapter = adapter;
		this.position = position;
	}

	public final void onClick(View p1) {
		Message localMessage = new Message();
		localMessage.what = AppConstants.mode08;
		localMessage.arg1 = AppConstants.tab02;
		localMessage.arg2 = this.position;
		localMessage.obj = "SEL";
		// Posted directly on the adapter's handler field.
		adapter.handler.sendMessage(localMessage);
	}
}
