/*
 * On click, closes the owner's dialog and posts the owner's province code to its handler, with
 * requestId as what, arg1 fixed at 1 and type as arg2.
 */
package app.pub;

import android.os.Message;
import android.view.View;

final class SendType1ClickListener implements View.OnClickListener {
	final DialogManager owner;

    SendType1ClickListener(DialogManager owner) {
		this.owner = owner;
	}

    @Override
    public final void onClick(View v) {
		this.owner.dialog.dismiss();

		Message message = new Message();
		message.what = this.owner.requestId;
		message.arg1 = 1;
		message.arg2 = this.owner.type;
        message.obj = this.owner.provinceCode;
		this.owner.handler.sendMessage(message);
	}
}
