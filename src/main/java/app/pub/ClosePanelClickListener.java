/*
 * Dismisses the owner's current dialog on click; the view that was clicked plays no part.
 */
package app.pub;

import android.view.View;

final class ClosePanelClickListener implements View.OnClickListener {
	final DialogManager owner;

    ClosePanelClickListener(DialogManager owner) {
		this.owner = owner;
	}

    @Override
    public final void onClick(View v) {
		this.owner.dialog.dismiss();
	}
}
