/*
 * On click, dismisses the owner's dialog, then sends its handler a message whose what is
 * requestId, arg1 is the owner's maxLength and obj is a two-string array of both inputs' text;
 * arg2 stays 0.
 */
package app.pub;

import android.os.Message;
import android.view.View;
import android.widget.EditText;

final class SubmitPairArgListener implements View.OnClickListener
{
	
	final DialogManager owner;
	
	private final EditText input1;
	private final EditText input2;

	 SubmitPairArgListener(DialogManager owner, EditText input1, EditText input2) {
		this.owner = owner;
		this.input1 = input1;
		this.input2 = input2;
	}
	
	@Override
	public final void onClick(View v) {
		owner.dialog.dismiss();
		Message message = new Message();
		message.what = owner.requestId;
		message.arg1 = owner.maxLength;
		message.obj = new String[] { input1.getText().toString(), input2.getText().toString() };
		owner.handler.sendMessage(message);
	}
	
}
