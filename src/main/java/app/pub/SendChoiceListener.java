/*
 * Dismisses the dialog and, if either checkbox is ticked, reports the choice to DialogManager's
 * handler under requestId with arg1 set to 1.
 */
package app.pub;

import android.os.Message;
import android.view.View;
import android.widget.CheckBox;

final class SendChoiceListener implements View.OnClickListener {
	private final CheckBox checkBoxA;
	private final CheckBox checkBoxB;
	final DialogManager activity;

	SendChoiceListener(DialogManager dialogmanager, CheckBox checkbox,
			CheckBox checkbox1) {
		activity = dialogmanager;
		checkBoxA = checkbox;
		checkBoxB = checkbox1;
	}

	@Override
	public final void onClick(View view) {
		activity.dialog.dismiss();
		if (checkBoxA.isChecked() || checkBoxB.isChecked()) {
			Message message = new Message();
			message.what = activity.requestId;
			message.arg1 = 1;
			// arg2 is 1 when A is ticked, even if B is too, and 2 only when B alone is ticked.
			if (checkBoxA.isChecked())
				message.arg2 = 1;
			else
				message.arg2 = 2;
			activity.handler.sendMessage(message);
		}
	}
}
