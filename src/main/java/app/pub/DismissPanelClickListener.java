/*
 * Click handler that calls dismiss on the owner's dialog field and does nothing else.
 */
package app.pub;

import android.view.View;

final class DismissPanelClickListener implements View.OnClickListener {
	final DialogManager owner;

    DismissPanelClickListener(DialogManager owner) {
		this.owner = owner;
	}

    @Override
    public final void onClick(View v) {
		this.owner.dialog.dismiss();
	}
}
