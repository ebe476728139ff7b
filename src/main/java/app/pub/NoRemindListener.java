/*
 * Dismisses the owner's dialog on click and, only when built with the label 不再提示, saves "no" under
 * the no-remind setting key.
 */
package app.pub;

import android.view.View;

final class NoRemindListener implements View.OnClickListener
{
	
	final DialogManager owner;
	
	private final String label;

	NoRemindListener(DialogManager owner, String label) {
		this.owner = owner;
		this.label = label;
	}
	
	@Override
	public final void onClick(View v) {
		owner.dialog.dismiss();
		if (label.equals("不再提示")) owner.settings.saveSetting(AppConstants.noRemindKey, "no");
	}
	
}
