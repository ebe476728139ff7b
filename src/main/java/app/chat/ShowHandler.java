/*
 * On message 12315, calls showItems for selectedType only while listShown is false and
 * selectPending is true; all other messages are ignored.
 */
package app.chat;

import android.os.Handler;
import android.os.Message;

final class ShowHandler extends Handler {

	final sjw_myggg activity;

	ShowHandler(sjw_myggg activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message iM) {
		// delayed retry posted by ReceiverListener
		if (iM.what == 12315) {
			if ((!this.activity.listShown) && (this.activity.selectPending)) {
				this.activity.showItems(this.activity.selectedType);
			}
		}
	}
}
