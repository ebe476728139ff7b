/*
 * On click, dismisses the dialog that the owner holds at that moment.
 */
package app.pub;

import android.view.View;

final class DismissDialogClickListener implements View.OnClickListener {
	final DialogManager owner;

    DismissDialogClickListener(DialogManager owner) {
		this.owner = owner;
	}

    @Override
    public final void onClick(View v) {
		this.owner.dialog.dismiss();
	}
}
