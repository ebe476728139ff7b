/*
 * Handles result broadcasts for the sjw_ydpp screen, choosing an action by actionType. The action
 * may restyle and load the page, dismiss the loading bar, post a message to the activity's
 * handler, refresh unread counts or redraw the list. Every branch runs inside one try block that
 * catches and ignores any Exception. A failure in one branch therefore skips the branches after
 * it.
 */
package app.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.pub.AppConstants;

final class YdppReceiver extends BroadcastReceiver {
	final sjw_ydpp activity;
	YdppReceiver(final sjw_ydpp _act) {
		activity = _act;
	}
	@Override
	public final void onReceive(final Context arg0, final Intent intent) {
		try {
			int actType = 0;
			actType = intent.getIntExtra(AppConstants.actionType, 0);
			if (actType == AppConstants.requestCode1007){
				// The backgrounds are switched before loadPage reads the 1007 result.
				activity.typeLayout.setBackgroundResource(R.drawable.dhbj_sel);
				activity.bottomLayout.setBackgroundResource(R.drawable.dhbj_jb);
				sjw_ydpp.loadPage(activity, AppConstants.requestCode1007);
				activity.dialogManager.dismissLoadingBar();
			};
			if (actType == AppConstants.requestCode1013){
				activity.dialogManager.dismissLoadingBar();
				// Posts an empty message with what 12345 to the activity's own handler, after the
				// loading bar is gone.
				activity.handler.sendEmptyMessage(12345);
			};
			if (actType == AppConstants.requestCode1012){
				activity.refreshUnread();
			}
			if (actType == AppConstants.requestCode1002 ||
				actType == AppConstants.requestCode1003) {
				activity.adapter.notifyDataSetChanged();
			}
			if (actType == AppConstants.requestCode1010){
				activity.dialogManager.dismissLoadingBar();
			};
		} catch (final Exception e) {
			;
		}
	}
}
