/*
 * Dismisses the dialog given at construction when clicked, whichever dialog the owner happens to
 * hold at that time.
 */
package app.pub;

import android.app.Dialog;
import android.view.View;

final class DialogDismissClickListener implements View.OnClickListener {
	final DialogManager owner;
    private final Dialog dialog;

    DialogDismissClickListener(DialogManager owner, Dialog dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}

    @Override
    public final void onClick(View v) {
		this.dialog.dismiss();
	}
}
