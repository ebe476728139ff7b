/*
 * Reads the result status, request code and id array from each broadcast for the sjw_remove
 * activity. The branch for requestCode1017 holds no statements, so no state changes.
 */
package app.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.pub.AppConstants;

final class EmptyReceiver extends BroadcastReceiver {
	
	final sjw_remove activity;
	
	EmptyReceiver(sjw_remove activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String status = intent.getStringExtra(AppConstants.actionResult);
		int reqCode = intent.getIntExtra(AppConstants.actionType, 0);
		String[] lastKey = intent.getStringArrayExtra(AppConstants.actionId);
		if (reqCode == AppConstants.requestCode1017) {
		}
	}
	
}
