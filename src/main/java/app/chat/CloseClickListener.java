/*
 * Closes the sjw_nonet activity it was built with when the view is clicked.
 */
package app.chat;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {
	final sjw_nonet activity;

	CloseClickListener(sjw_nonet activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.finish();
	}
}
