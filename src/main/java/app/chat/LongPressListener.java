/*
 * Sends the adapter's handler a "LONG" message with the adapter's tab index and the row position
 * fixed when this listener was built.
 */
package app.chat;

import android.os.Message;
import android.view.View;

import app.pub.AppConstants;

final class LongPressListener implements View.OnLongClickListener {
	final NearbyUserAdapter adapter;
	private final int position;

	LongPressListener(NearbyUserAdapter owner, int pos) {
		adapter = owner;
		position = pos;
	}

	@Override
	public final boolean onLongClick(View view) {
		Message message = new Message();
		message.what = AppConstants.mode08;
		message.arg1 = adapter.tabIndex;
		message.arg2 = position;
		message.obj = "LONG";
		adapter.handler.sendMessage(message);
		// Returning false reports the long click as not consumed.
		return false;
	}
}
