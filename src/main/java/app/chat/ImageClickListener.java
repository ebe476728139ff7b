/*
 * Turns a tap on a shown thumbnail into a handler message with the thumbnail's position in arg2
 * and the adapter's imageTag as obj, so the receiver can tell grids apart.
 */
package app.chat;

import android.os.Message;
import android.view.View;

import app.pub.AppConstants;

final class ImageClickListener implements View.OnClickListener {

	private final int position;
	final ImageListAdapter owner;

	ImageClickListener(ImageListAdapter ada, int position) {
		super();
		this.owner = ada;
		this.position = position;
	}

	public final void onClick(View p1) {
		Message message = new Message();
		message.what = AppConstants.mode08;
		message.arg1 = AppConstants.tab03;
		message.arg2 = this.position;
		message.obj = owner.imageTag;
		owner.sendToHandler(message);
	}
}
