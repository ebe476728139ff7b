/*
 * On click, dismisses the owner's dialog and sends the owner's handler a message with what set to
 * requestId, arg1 to 3 and arg2 to 1. Its obj is a three-string array: both inputs' text, then "1"
 * if the checkbox is checked, else "2".
 */
package app.pub;

import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

final class SubmitCheckedThreeListener implements View.OnClickListener
{
	
	final DialogManager owner;
	
	private final CheckBox checkbox;
	private final EditText input1;
	private final EditText input2;

	 SubmitCheckedThreeListener(DialogManager owner, CheckBox checkbox, EditText input1,
			EditText input2) {
		this.owner = owner;
		this.checkbox = checkbox;
		this.input1 = input1;
		this.input2 = input2;
	}
	
	@Override
	public final void onClick(View v) {
		owner.dialog.dismiss();
		String flag = checkbox.isChecked() ? "1" : "2";
		Message message = new Message();
		message.what = owner.requestId;
		message.arg1 = 3;
		message.arg2 = 1;
		message.obj = new String[] { input1.getText().toString(), input2.getText().toString(), flag };
		owner.handler.sendMessage(message);
	}
	
}
