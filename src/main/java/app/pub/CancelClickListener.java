/*
 * Click handler that dismisses the owner DialogManager's dialog when the view it is attached to is
 * tapped.
 */
package app.pub;

import android.view.View;

final class CancelClickListener implements 
android.view.View.OnClickListener
{
	
	final DialogManager owner;
	
	CancelClickListener(DialogManager owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View v) {
		owner.dialog.dismiss();
	}
	
}
