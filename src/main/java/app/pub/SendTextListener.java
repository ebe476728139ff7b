/*
 * Dismisses the dialog and passes the edit box's text as the message object to DialogManager's
 * handler, tagged with requestId and with arg1 and arg2 both 1.
 */
package app.pub;

import android.os.Message;
import android.view.View;
import android.widget.EditText;

final class SendTextListener implements View.OnClickListener {
	private final EditText editText;
	final DialogManager activity;

	SendTextListener(DialogManager dialogmanager, EditText edittext) {
		activity = dialogmanager;
		editText = edittext;
	}

	@Override
	public final void onClick(View view) {
		activity.dialog.dismiss();
		Message message = new Message();
		message.what = activity.requestId;
		message.arg1 = 1;
		message.arg2 = 1;
		message.obj = editText.getText().toString();
		activity.handler.sendMessage(message);
	}
}
