/*
 * Click handler that dismisses the owner DialogManager's dialog; its behaviour matches
 * CancelClickListener.
 */
package app.pub;

import android.view.View;

final class DismissClickListener implements View.OnClickListener
{
	
	final DialogManager owner;

	 DismissClickListener(DialogManager owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onClick(View v) {
		owner.dialog.dismiss();
	}
	
}
