/*
 * Turns a click into a Message tagged "play" and passes it to the adapter's sendMessage.
 */
package app.chat;

import android.os.Message;
import android.view.View;

import app.pub.AppConstants;

final class PlayClickListener implements View.OnClickListener {
	final ChatMessageAdapter adapter;
	private final int position;
	PlayClickListener(final ChatMessageAdapter _adp, final int _pos) {
		adapter = _adp;
		position = _pos;
	}
	@Override
	public final void onClick(final View v) {
		Message msg2 = new Message();
		msg2.what = AppConstants.mode08;
		msg2.arg1 = AppConstants.tab04;
		// The row position is fixed when the listener is built, so each row needs its own
		// instance.
		msg2.arg2 = position;
		msg2.obj = "play";
		adapter.sendMessage(msg2);
	}
}
