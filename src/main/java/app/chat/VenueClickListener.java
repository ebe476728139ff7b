package app.chat;

import android.os.Message;
import android.view.View;

import app.pub.AppConstants;

/**
 * Posts a tap on a club of VenueAdapter: mode08 with tab01, the index into items and "SEL".
 */
final class VenueClickListener implements View.OnClickListener {
	private final int position;
	final VenueAdapter adapter;

	VenueClickListener(VenueAdapter adapter, int position) {
		super();
		this.adapter = adapter;
		this.position = position;
	}

	public final void onClick(View view) {
		Message message = new Message();
		message.what = AppConstants.mode08;
		message.arg1 = AppConstants.tab01;
		message.arg2 = this.position;
		message.obj = "SEL";
		adapter.handler.sendMessage(message);
	}
}
