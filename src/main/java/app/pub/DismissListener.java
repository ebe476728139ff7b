/*
 * When the owner's dialog closes, calls onDismissed first and then sets enabled back to true,
 * undoing ShowListener.
 */
package app.pub;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnDismissListener
{
	
	final DialogManager owner;
	
	DismissListener(DialogManager owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onDismiss(DialogInterface dlg) {
		owner.onDismissed();
		owner.enabled = true;
	}
		
}
