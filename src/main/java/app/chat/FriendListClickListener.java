/*
 * Created in each FriendListAdapter bind with the row's position. tab is read from the adapter at
 * tap time, and the message goes straight to the adapter's handler.
 */
package app.chat;

import android.os.Message;
import android.view.View;

import app.pub.AppConstants;

/**
 * Posts a tap on a FriendListAdapter row: mode08 with the adapter's tab, the row position and
 * "SEL".
 */
final class FriendListClickListener implements View.OnClickListener {
	/**
	 * Fixed when the listener is made for one bind.
	 */
	private final int position;
	final FriendListAdapter adapter;

	FriendListClickListener(FriendListAdapter adapter, int position) {
		super();
		this.adapter = adapter;
		this.position = position;
	}

	public final void onClick(View view) {
		Message message = new Message();
		message.what = AppConstants.mode08;
		message.arg1 = adapter.tab;
		message.arg2 = this.position;
		message.obj = "SEL";
		adapter.handler.sendMessage(message);
	}
}
