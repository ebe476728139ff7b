/*
 * When a row is picked, closes the owner's dialog and posts the string at that position in the
 * given array to the owner's handler, tagged with requestId, maxLength and type.
 */
package app.pub;

import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

final class SendSelectedItemListener implements AdapterView.OnItemClickListener {
	final DialogManager owner;

    private final String[]
	    email;

    SendSelectedItemListener(DialogManager owner, String[] email) {
		this.owner = owner;
		this.email = email;
	}

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
		this.owner.dialog.dismiss();

		Message message = new Message();
		message.what = this.owner.requestId;
		message.arg1 = this.owner.maxLength;
		message.arg2 = this.owner.type;
		message.obj = this.email[position];
		this.owner.handler.sendMessage(message);
	}
}
