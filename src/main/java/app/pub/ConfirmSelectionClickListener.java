/*
 * On click, closes the owner's dialog and posts the owner's current selection to its handler as a
 * String array, tagged with requestId, maxLength and type.
 */
package app.pub;

import android.os.Message;
import android.view.View;

final class ConfirmSelectionClickListener implements View.OnClickListener {
	final DialogManager owner;

    ConfirmSelectionClickListener(DialogManager owner) {
		this.owner = owner;
	}

    @Override
    public final void onClick(View v) {
		this.owner.dialog.dismiss();
		Message message = new Message();
		message.what = this.owner.requestId;
		message.arg1 = this.owner.maxLength;
		message.arg2 = this.owner.type;

        // Filled in list order; an empty selection still sends a zero-length array, and each
        // element is cast to String.
        String selected[] = new String[owner.selectedItems.size()];

        for (int i = 0; i < owner.selectedItems.size(); i++)
            selected[i] = (String) owner.selectedItems.get(i);

        message.obj = selected;
		this.owner.handler.sendMessage(message);
	}
}
