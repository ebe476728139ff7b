package app.chat;

import android.os.Message;
import android.view.View;

import app.pub.AppConstants;

final class MessageLongClickListener implements View.OnLongClickListener {

	private final int position;
	final PeopleAdapter owner;

	MessageLongClickListener(final PeopleAdapter owner, final int position) {
		super();
		this.owner = owner;
		this.position = position;
	}

	/**
	 * Same message as a click but tagged "LONG". Returning false leaves the long press unconsumed,
	 * so the click still fires on release.
	 */
	public final boolean onLongClick(final View v) {
		Message msg = new Message();
		msg.what = AppConstants.mode08;
		msg.arg1 = this.owner.mode;
		msg.arg2 = this.position;
		msg.obj = "LONG";
		PeopleAdapter.sendMessage(this.owner, msg);
		return false;

	}

}
