/*
 * Closes the photo list screen by calling its exit method when the bound view is tapped.
 */
package app.chat;

import android.view.View;

/**
 * The back button of photolist.
 */
final class PhotoListClickListener implements View.OnClickListener {
	final photolist activity;

	PhotoListClickListener(photolist activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.exit();
	}
}
