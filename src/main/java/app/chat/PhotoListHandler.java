/*
 * Holds a reference to the photo list screen and overrides no message handling.
 */
package app.chat;

import android.os.Handler;

/**
 * Handler of photolist. Nothing posts to it.
 */
final class PhotoListHandler extends Handler {
	final photolist activity;

	PhotoListHandler(photolist activity) {
		this.activity = activity;
	}
}
