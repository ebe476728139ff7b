/*
 * Listens for the service's reply broadcasts and redraws the photo list's current picture when a
 * full-size download finishes.
 */
package app.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.pub.AppConstants;

/**
 * Shows the current photo again once a full-size photo (requestCode1003) has been downloaded. A
 * failed download leaves the thumbnail in place.
 */
final class PhotoListReceiver extends BroadcastReceiver {
	final photolist activity;

	PhotoListReceiver(photolist activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		int type = intent.getIntExtra(AppConstants.actionType, 0);
		String status = intent.getStringExtra(AppConstants.actionResult);
		// equals is called on the literal, so a missing actionResult (null) fails the check
		// instead of throwing.
		if (type == AppConstants.requestCode1003 && "OK".equals(status)) {
			// The position is read from the activity at receive time, so a page change since the
			// request shows the current photo.
			activity.showPhoto(activity.position, true);
		}
	}
}
