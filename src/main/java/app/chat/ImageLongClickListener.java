/*
 * Sends a "LONG" message with the thumbnail's position in arg2 when a thumbnail in the image grid
 * is long-pressed.
 */
package app.chat;

import android.os.Message;
import android.view.View;

import app.pub.AppConstants;

final class ImageLongClickListener implements View.OnLongClickListener {

	private final int position;
	final ImageListAdapter owner;

	ImageLongClickListener(ImageListAdapter ada, int position) {
		super();
		this.owner = ada;
		this.position = position;
	}

	public final boolean onLongClick(View p1) {
		Message message = new Message();
		message.what = AppConstants.mode08;
		message.arg1 = AppConstants.tab03;
		message.arg2 = this.position;
		message.obj = "LONG";
		owner.sendToHandler(message);
		// Returning false leaves the press unconsumed, so the framework may also deliver a normal
		// click when the finger lifts.
		return false;
	}
}
