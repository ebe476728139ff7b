/*
 * Reports a tap on a nearby-list row as a "SEL" message whose arg1 is the adapter's sourceId and
 * arg2 the row position, sent straight to the adapter's handler.
 */
package app.chat;

import android.os.Message;
import android.view.View;

import app.pub.AppConstants;

final class NearbyClickListener implements View.OnClickListener {
	private final int position;
	final NearbyAdapter owner;

	NearbyClickListener(NearbyAdapter adapter, int position) {
		super();
		this.owner = adapter;
		this.position = position;
	}

	public final void onClick(View p1) {

		Message message = new Message();
		message.what = AppConstants.mode08;
		message.arg1 = owner.sourceId;
		message.arg2 = this.position;
		message.obj = "SEL";
		owner.handler.sendMessage(message);// 触发handler事件

	}
}
