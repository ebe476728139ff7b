/*
 * Turns a tap on a night-club row into a mode08 message for the adapter's handler. Each listener
 * keeps a fixed row index and action, and the adapter's mode is read when the tap happens.
 */
package app.chat;

import android.os.Message;
import android.view.View;

import app.pub.AppConstants;

/**
 * Posts a tap on a NightClubAdapter row: mode08 with the adapter's mode, the index into items and
 * the action given at construction ("SEL", "SEL-YD", "SEL-YDF", "LOOK", "MORE" or "FRIEND").
 */
final class NightClubClickListener implements View.OnClickListener {
	private final String action;
	private final int position;
	final NightClubAdapter owner;

	NightClubClickListener(NightClubAdapter adapter, String action, int position) {
		super();
		this.owner = adapter;
		this.action = action;
		this.position = position;
	}

	public final void onClick(View view) {
		Message message = new Message();
		message.what = AppConstants.mode08;
		// owner.mode is read on each click, so a mode change after the row was bound is what gets
		// sent.
		message.arg1 = owner.mode;
		message.arg2 = this.position;
		message.obj = this.action;
		owner.sendMessage(message);
	}
}
