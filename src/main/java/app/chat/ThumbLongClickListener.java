/*
 * Turns a long press on a thumbnail into a message for the owning NightClubAdapter's sendMessage.
 * The word in obj is chosen by the mode passed to the constructor, while arg1 carries the owner's
 * own mode field and arg2 the position.
 */
package app.chat;

import android.os.Message;
import android.view.View;

import app.pub.AppConstants;

final class ThumbLongClickListener implements View.OnLongClickListener {
	private final int position;
	private final int mode;
	final NightClubAdapter owner;

	ThumbLongClickListener(NightClubAdapter paramBuddyAdapter, int mode, int position) {
		super();
		this.owner = paramBuddyAdapter;
		this.mode = mode;
		this.position = position;
	}

	public final boolean onLongClick(View p1) {
		// Modes below 2, including negative ones, send "LONG". Mode 2 sends "LONG-YD", and any
		// mode above 2 sends "LONG-YDF", so mode 3 gives "LONG-YDF".
		if (this.mode < 2) {
			Message localMessage = new Message();
			localMessage.what = AppConstants.mode08;
			// arg1 is read from the owner when the press happens, so it reflects the owner's mode
			// at that moment, not the mode given to this listener.
			localMessage.arg1 = owner.mode;
			localMessage.arg2 = this.position;
			localMessage.obj = "LONG";
			owner.sendMessage(localMessage);
		} else if (this.mode == 2) {
			Message localMessage = new Message();
			localMessage.what = AppConstants.mode08;
			localMessage.arg1 = owner.mode;
			localMessage.arg2 = this.position;
			localMessage.obj = "LONG-YD";
			owner.sendMessage(localMessage);
		} else {
			Message localMessage = new Message();
			localMessage.what = AppConstants.mode08;
			localMessage.arg1 = owner.mode;
			localMessage.arg2 = this.position;
			localMessage.obj = "LONG-YDF";
			owner.sendMessage(localMessage);
		}
		// Returning false does not consume the long press, so the framework may still deliver a
		// click when the finger lifts.
		return false;
	}
}
