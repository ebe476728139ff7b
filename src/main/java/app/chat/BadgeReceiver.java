/*
 * Refreshes two unread-count badges on the sjw_puba activity when a broadcast carries
 * requestCode1012; any other request code is ignored.
 */
package app.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.pub.AppConstants;

final class BadgeReceiver extends BroadcastReceiver {
	
	final sjw_puba activity;
	
	BadgeReceiver(sjw_puba activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		int reqCode = intent.getIntExtra(AppConstants.actionType, 0);
		if (reqCode == AppConstants.requestCode1012) {
			// The unread count for type "2" drives ydNewCount and the count for "12" drives
			// pubaNewCount. A count of 5 shows "5", while 0 hides the badge with GONE so it takes
			// no space.
			int num = activity.pubaManager.countUnreadAll("2");
			if (num > 0) {
				activity.ydNewCount.setVisibility(View.VISIBLE);
				activity.ydNewCount.setText(String.valueOf(num));
			} else {
				activity.ydNewCount.setVisibility(View.GONE);
			}
			
			num = activity.pubaManager.countUnreadAll("12");
			if (num > 0) {
				activity.pubaNewCount.setVisibility(View.VISIBLE);
				activity.pubaNewCount.setText(String.valueOf(num));
			} else {
				activity.pubaNewCount.setVisibility(View.GONE);
			}
		}
	}
	
}
