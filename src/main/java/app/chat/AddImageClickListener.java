/*
 * Turns a tap on the trailing add slot of the image grid into a handler message whose obj is "ADD"
 * and whose arg2 is that slot's position.
 */
package app.chat;

import android.os.Message;
import android.view.View;

import app.pub.AppConstants;

final class AddImageClickListener implements View.OnClickListener {

	private final int position;
	final ImageListAdapter owner;

	AddImageClickListener(ImageListAdapter ada, int position) {
		super();
		this.owner = ada;
		this.position = position;
	}

	public final void onClick(View p1) {
		Message message = new Message();
		message.what = AppConstants.mode08;
		message.arg1 = AppConstants.tab03;
		message.arg2 = this.position;
		message.obj = "ADD";
		owner.sendToHandler(message);
	}
}
