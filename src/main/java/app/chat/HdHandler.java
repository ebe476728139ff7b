/*
 * Closes the sjw_newhd loading bar on a message whose what equals AppConstants.mode01 and ignores
 * all other messages.
 */
package app.chat;

import android.os.Handler;
import android.os.Message;

import app.pub.AppConstants;

final class HdHandler extends Handler {

	final sjw_newhd activity;

	HdHandler(sjw_newhd activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message iM) {
		if (iM.what == AppConstants.mode01) {
			this.activity.loader.dismissLoadingBar();
		}
	}
}
