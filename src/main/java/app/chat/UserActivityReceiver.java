/*
 * Handles result broadcasts for the member screen. It records the first action id as sessionId,
 * then reacts by actionType through independent if blocks. A member-list result (1008) or bubble
 * result (1010) is processed and the loading bar dismissed. Other codes redraw the adapter.
 */
package app.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.pub.AppConstants;

final class UserActivityReceiver extends BroadcastReceiver {
	final sjw_ydpp_user activity;
	UserActivityReceiver(final sjw_ydpp_user _act) {
		activity = _act;
	}
	@Override
	public final void onReceive(final Context arg0, final Intent intent) {

		int actType = 0;
		actType = intent.getIntExtra(AppConstants.actionType, 0);
		final String[] actArray = intent.getStringArrayExtra(AppConstants.actionId);
		// A missing or empty id array leaves the previous sessionId in place.
		if (actArray != null){
			if (actArray.length > 0){
				activity.sessionId = actArray[0];
			}
		}
		if (actType == AppConstants.requestCode1008){
			// This completes the MORE page request sent by UserActivityHandler.
			sjw_ydpp_user.handleMemberListResult(activity);
			activity.requestSender.dismissLoadingBar();
		}
		if (actType == AppConstants.requestCode1010){
			sjw_ydpp_user.handleBubbleResult(activity);
			activity.requestSender.dismissLoadingBar();
		}
		if (actType == AppConstants.requestCode1012){
			// removeCurrentUser comes before notifyDataSetChanged so the redraw does not show the
			// own user.
			activity.adapter.removeCurrentUser();
			activity.adapter.notifyDataSetChanged();
			activity.refreshUnreadCounts();
		}
		// These codes only redraw the list; no data is reloaded here.
		if (actType == AppConstants.requestCode1002 ||
			actType == AppConstants.requestCode1003) {
			activity.adapter.notifyDataSetChanged();
		}			
	}
}
