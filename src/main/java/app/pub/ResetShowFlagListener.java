/*
 * Clears the owner's enabled flag each time the dialog this listener is attached to is shown.
 */
package app.pub;

import android.content.DialogInterface;

final class ResetShowFlagListener implements DialogInterface.OnShowListener {
    final DialogManager owner;

    ResetShowFlagListener(DialogManager owner) {
        this.owner = owner;
    }

    @Override
    public final void onShow(DialogInterface arg0) {
        owner.enabled = false;
    }
}
