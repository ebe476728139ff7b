/*
 * On click, dismisses the owner's dialog and sends its handler a message with what requestId, arg1
 * fixed at 2, arg2 at 1, and obj the input's text.
 */
package app.pub;

import android.os.Message;
import android.view.View;
import android.widget.EditText;

final class SubmitTextListener implements View.OnClickListener
{
	
	final DialogManager owner;
	
	private final EditText input;

	SubmitTextListener(DialogManager owner, EditText input) {
		this.owner = owner;
		this.input = input;
	}
	
	@Override
	public final void onClick(View v) {
		owner.dialog.dismiss();
		Message message = new Message();
		message.what = owner.requestId;
		message.arg1 = 2;
		message.arg2 = 1;
		message.obj = input.getText().toString();
		owner.handler.sendMessage(message);
	}
	
}
