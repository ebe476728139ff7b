/*
 * Reloads the message center's contact list when a broadcast arrives whose action type extra
 * equals requestCode1012, then re-sorts and redraws the list and refreshes badges.
 */
package app.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.pub.AppConstants;
import app.pub.ServiceProxy;

final class CenterRefreshReceiver extends BroadcastReceiver {
	final sjw_msg_center msgCenter;

	CenterRefreshReceiver(sjw_msg_center msgCenter) {
		this.msgCenter = msgCenter;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// A broadcast without this extra reads as 0.
		int actionType = intent.getIntExtra(AppConstants.actionType, 0);
		if (actionType == AppConstants.requestCode1012) {
			// Any exception is discarded, which skips the remaining refresh steps.
			try {
				msgCenter.primaryItems = msgCenter.dataStore.getRelatedContacts(ServiceProxy.configFlag, ServiceProxy.statusFlag, msgCenter.selfId);
				// A null result still overwrites primaryItems, but the adapter keeps its previous
				// items and is re-sorted and redrawn anyway.
				if (msgCenter.primaryItems != null) msgCenter.messageAdapter.items = msgCenter.primaryItems;
				msgCenter.messageAdapter.sortItems();
				msgCenter.messageAdapter.notifyDataSetChanged();
				msgCenter.refreshBadges();
			} catch (Exception e) {
			}
		}
	}
}
