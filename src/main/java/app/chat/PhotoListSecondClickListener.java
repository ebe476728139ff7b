/*
 * Closes the photo list screen through its exit method when the bound photo view is tapped,
 * matching the back button.
 */
package app.chat;

import android.view.View;

/**
 * A tap on the photo of photolist closes it, as the back button does.
 */
final class PhotoListSecondClickListener implements View.OnClickListener {
	final photolist activity;

	PhotoListSecondClickListener(photolist activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.exit();
	}
}
