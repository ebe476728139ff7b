/*
 * On click, dismisses the owner's dialog and sends its handler a message with what requestId, arg1
 * the owner's maxLength and obj the input's text as one String.
 */
package app.pub;

import android.os.Message;
import android.view.View;
import android.widget.EditText;

final class SubmitTextArgListener implements View.OnClickListener
{
	
	final DialogManager owner;
	
	private final EditText input;

	 SubmitTextArgListener(DialogManager owner, EditText input) {
		this.owner = owner;
		this.input = input;
	}
	
	@Override
	public final void onClick(View v) {
		owner.dialog.dismiss();
		Message message = new Message();
		message.what = owner.requestId;
		message.arg1 = owner.maxLength;
		message.obj = input.getText().toString();
		owner.handler.sendMessage(message);
	}
	
}
