/*
 * Click handler that dismisses whichever dialog the owner's dialog field holds when the click
 * happens.
 */
package app.pub;

import android.view.View;

final class DismissDialogListener implements View.OnClickListener {
    final DialogManager owner;

    DismissDialogListener(DialogManager owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.dialog.dismiss();
    }
}
