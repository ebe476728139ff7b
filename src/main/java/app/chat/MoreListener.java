/*
 * On a click, sends the adapter's handler a "MORE" message whose arg1 is the adapter's tab index
 * read at click time and whose arg2 is the stored row position.
 */
package app.chat;

import android.os.Message;
import android.view.View;

import app.pub.AppConstants;

final class MoreListener implements View.OnClickListener {
	final NearbyUserAdapter adapter;
	private final int position;

	MoreListener(NearbyUserAdapter owner, int pos) {
		adapter = owner;
		position = pos;
	}

	@Override
	public final void onClick(View view) {
		Message message = new Message();
		message.what = AppConstants.mode08;
		message.arg1 = adapter.tabIndex;
		message.arg2 = position;
		message.obj = "MORE";
		adapter.handler.sendMessage(message);
	}
}
