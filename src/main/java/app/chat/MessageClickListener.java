package app.chat;

import android.os.Message;
import android.view.View;

import app.pub.AppConstants;

final class MessageClickListener implements View.OnClickListener {

	private final int position;
	final PeopleAdapter owner;

	MessageClickListener(final PeopleAdapter owner, final int position) {
		super();
		this.owner = owner;
		this.position = position;
	}

	/**
	 * Posts mode08 to the adapter with its mode, this row's position and the tag "LOOK".
	 */
	public final void onClick(final View v) {
		Message msg = new Message();
		msg.what = AppConstants.mode08;
		msg.arg1 = this.owner.mode;
		msg.arg2 = this.position;
		msg.obj = "LOOK";
		PeopleAdapter.sendMessage(this.owner, msg);

	}

}
