/*
 * Key handler for a dialog: while the owner's visible flag is set, keys pass through untouched;
 * otherwise every key is consumed and each key-down shows message 3.
 */
package app.pub;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyListener implements DialogInterface.OnKeyListener {
	final DialogManager owner;

    BackKeyListener(DialogManager owner) {
		this.owner = owner;
	}

    @Override
    public final boolean onKey(DialogInterface dialog, int key, KeyEvent event) {
		if (this.owner.visible) {
			return false;
		}

		if (event.getAction() == KeyEvent.ACTION_DOWN)
			this.owner.showMessageByCode(3);

		return true;
	}
}
