/*
 * Holds the sjw_remove activity and finishes it from onClick, acting as that screen's close
 * listener.
 */
package app.chat;

import android.view.View;

final class RemoveCloseClickListener implements View.OnClickListener {
	
	final sjw_remove activity;
	
	RemoveCloseClickListener(sjw_remove activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// Any click on the bound view closes the activity.
		activity.finish();
	}
	
}
