/*
 * Clears the owner's enabled flag when its dialog is shown; DismissListener sets it back to true.
 */
package app.pub;

import android.content.DialogInterface;

final class ShowListener implements DialogInterface.OnShowListener
{
	
	final DialogManager owner;
	
	ShowListener(DialogManager owner) {
		this.owner = owner;
	}

	@Override
	public final void onShow(DialogInterface dlg) {
		owner.enabled = false;
	}
	
}
