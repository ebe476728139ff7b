/*
 * Turns a click into a Message tagged "msg", with the row position bound at construction, and
 * passes it to the adapter's sendMessage.
 */
package app.chat;

import android.os.Message;
import android.view.View;

import app.pub.AppConstants;

final class SendAvatarClickListener implements View.OnClickListener {
	final ChatMessageAdapter adapter;
	private final int position;
	SendAvatarClickListener(final ChatMessageAdapter _adp, final int _pos) {
		adapter = _adp;
		position = _pos;
	}
	@Override
	public final void onClick(final View v) {
		Message msg2 = new Message();
		msg2.what = AppConstants.mode08;
		msg2.arg1 = AppConstants.tab04;
		msg2.arg2 = position;
		// This is exactly the message RecvAvatarClickListener sends, so the handler cannot tell
		// the two apart.
		msg2.obj = "msg";
		adapter.sendMessage(msg2);
	}
}
