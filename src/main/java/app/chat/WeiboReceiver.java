/*
 * Refreshes the feed screen's lists when broadcast results arrive, switching on the actionType
 * extra. Types 1002 and 1003 only redraw. Types 1012 and 1040 reload the feed items from
 * getWdList, and 1012 also re-sorts the messages and refreshes the counts. Type 1042 drains the
 * queued results of the unfollow request.
 */
package app.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;

import app.pub.AppConstants;

final class WeiboReceiver extends BroadcastReceiver {

	final sjw_weibo owner;

	WeiboReceiver(sjw_weibo param) {
		owner = param;
	}

	@Override
	public final void onReceive(final Context paramContext,
			final Intent paramIntent) {
		int atype = paramIntent.getIntExtra(AppConstants.actionType, 0);

		if (atype == AppConstants.requestCode1002
				|| atype == AppConstants.requestCode1003) {
			owner.feedAdapter.notifyDataSetChanged();
			owner.fansAdapter.notifyDataSetChanged();
		}    
      
		if(atype==AppConstants.requestCode1012)
		{
			owner.messageAdapter.sortItems();
			owner.messageAdapter.notifyDataSetChanged();
			// Items are replaced before refreshFeeds and the redraw, so both work on fresh data.
			owner.feedAdapter.items = owner.dataManager.getWdList(1,owner.userId,false);
			owner.refreshFeeds();
			owner.feedAdapter.notifyDataSetChanged();
			owner.refreshCounts();
		}

		if(atype==AppConstants.requestCode1040)
		{
			owner.feedAdapter.items = owner.dataManager.getWdList(1,owner.userId,false);
			owner.refreshFeeds();
			owner.feedAdapter.notifyDataSetChanged();

		}

		if (atype == AppConstants.requestCode1042) {
			ArrayList<HashMap<String, String>> rs = owner.dataManager
					.takeTaskByType(String
							.valueOf(AppConstants.requestCode1042));
			// The loop ends only when takeTaskByType returns null; each batch is cleared before
			// the next fetch.
			while (rs != null) {
				if (rs.size() > 0) {
					String s = rs.get(0).get("p1");

					if(s==null)
					{
						s="0";
					}
					
					// Only p1 "1" removes the followed user stashed in defaultCountC and reloads
					// the feed; a null p1 counts as "0".
					if (s.equals("1")) {
						
						owner.dataManager.deleteWdRecord(
								owner.defaultCountC,owner.userId);

						owner.feedAdapter.items = owner.dataManager.getWdList(1,
								owner.userId,false);
						owner.refreshFeeds();
						owner.feedAdapter.notifyDataSetChanged();
					}

				}
				rs.clear();
				rs = owner.dataManager.takeTaskByType(String
						.valueOf(AppConstants.requestCode1042));
			}

		}

	}

}
