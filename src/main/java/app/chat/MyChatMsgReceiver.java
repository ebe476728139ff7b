/*
 * Receives service-result broadcasts for sjw_mychatmsg and applies them in a fixed way. The first
 * entry of the actionId extra becomes the screen title. A 1002 or 1003 actionType redraws
 * replyAdapter and messageAdapter from their current items, and 1012 calls refreshViews. Any other
 * type only updates the title.
 */
package app.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.pub.AppConstants;

/**
 * Receiver for the chat-message screen. It takes actionId[0] as the title and redraws the lists
 * for the actions below.
 */
final class MyChatMsgReceiver extends BroadcastReceiver {

	final sjw_mychatmsg activity;

	MyChatMsgReceiver(sjw_mychatmsg activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String iResult = intent.getStringExtra(AppConstants.actionResult);
		// A broadcast without actionType reads as 0.
		int iAction = intent.getIntExtra(AppConstants.actionType, 0);
		String[] iId = intent.getStringArrayExtra(AppConstants.actionId);
		// The title is left unchanged when actionId is missing or empty.
		if (iId != null) {
			if (iId.length > 0) {
				this.activity.title = iId[0];
			}
		}
		// Either of these two codes only notifies both adapters; it does not reload them.
		if (iAction == AppConstants.requestCode1002
				|| iAction == AppConstants.requestCode1003) {
			this.activity.replyAdapter.notifyDataSetChanged();
			this.activity.messageAdapter.notifyDataSetChanged();
		}
		if (iAction == AppConstants.requestCode1012) {
			this.activity.refreshViews();
		}
	}
}
