/*
 * Click handler that closes whatever dialog the owner currently holds in its dialog field,
 * ignoring the clicked view.
 */
package app.pub;

import android.view.View;

final class CloseDialogClickListener implements View.OnClickListener {
	final DialogManager owner;

    CloseDialogClickListener(DialogManager owner) {
		this.owner = owner;
	}

    @Override
    public final void onClick(View v) {
		this.owner.dialog.dismiss();
	}
}
