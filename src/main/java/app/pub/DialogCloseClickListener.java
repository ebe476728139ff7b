/*
 * Click handler that dismisses the specific dialog passed to its constructor, not the owner's
 * dialog field; the clicked view is ignored.
 */
package app.pub;

import android.app.Dialog;
import android.view.View;

final class DialogCloseClickListener implements View.OnClickListener {
	final DialogManager owner;
    private final Dialog dialog;

    DialogCloseClickListener(DialogManager owner, Dialog dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}

    @Override
    public final void onClick(View v) {
		this.dialog.dismiss();
	}
}
