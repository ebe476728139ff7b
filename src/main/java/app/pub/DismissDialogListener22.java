/*
 * Click handler that closes the DialogManager's current dialog and does nothing else.
 */
package app.pub;

import android.view.View;

final class DismissDialogListener22 implements View.OnClickListener {
	final DialogManager activity;

	DismissDialogListener22(DialogManager dialogmanager) {
		activity = dialogmanager;
	}

	@Override
	public final void onClick(View view) {
		activity.dialog.dismiss();
	}
}
