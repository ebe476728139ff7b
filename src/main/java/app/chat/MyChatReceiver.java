/*
 * Applies service-result broadcasts to the sjw_mychat screen, testing each request code in its own
 * if. Results for 1017 and 1020 act only when the first actionId equals activity.pendingRequestId
 * and actionResult is "OK". Both dismiss the loading bar whatever the outcome. A 1020 result takes
 * the task rows from dataStore.takeTask and removes the friend at activity.pendingMode from
 * storage and from chatFriendAdapter. 1002 and 1003 redraw the lists with a throttle kept in
 * fetchStep and fetchCursor, and 1012 and 1060 reload the moment list from dataStore.
 */
package app.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.pub.AppConstants;
import app.pub.ServiceProxy;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Handles service results broadcast back to the chat screen. actionType selects the branch and
 * actionId carries the request ids.
 */
final class MyChatReceiver extends BroadcastReceiver {
    final sjw_mychat activity;

    MyChatReceiver(sjw_mychat activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String actionResult = intent.getStringExtra(AppConstants.actionResult);
        int actionType = intent.getIntExtra(AppConstants.actionType, 0);
        String[] requestIds = intent.getStringArrayExtra(AppConstants.actionId);
        // A result is matched against pendingRequestId, the id of the screen's own request. Only a
        // 1020 result takes its own first id, as the friend removal sends a 1046 request at once
        // whose id replaces pendingRequestId.
        if (actionType == AppConstants.requestCode1020 && requestIds != null && requestIds.length > 0) {
            activity.pendingRequestId = requestIds[0];
        }

        // A matching OK result reloads both the conversations and the friends.
        if (actionType == AppConstants.requestCode1017) {
            if (requestIds[0].equals(activity.pendingRequestId) && actionResult.equals("OK")) {
                activity.reloadConversations();
                activity.reloadFriends();
            }
            // The bar is hidden even when the id or the result does not match.
            activity.loader.dismissLoadingBar();
        }

        // Result of removing a chat friend
        if (actionType == AppConstants.requestCode1020) {
            if (requestIds[0].equals(activity.pendingRequestId) && actionResult.equals("OK")) {
                // A null task list, or one with no "p1" in its first row, leaves the friend list
                // unchanged.
                ArrayList<HashMap<String, Object>> arr = activity.dataStore.takeTask(activity.pendingRequestId);
                if (arr != null) {
                    // Only the first result row is checked. The friend is removed locally only
                    // when its "p1" is "1".
                    if (arr.size() > 0 && arr.get(0).containsKey("p1")) {
                        if (arr.get(0).get("p1").equals("1")) {
                            // The row index is pendingMode, saved when the delete dialog opened.
                            String peerId = (String) activity.chatFriendAdapter.items.get(activity.pendingMode).get("p1");
                            // Storage removes the record for the pair made of the friend's "p1"
                            // and this user's selfId.
                            activity.dataStore.deleteLyRecord(peerId, activity.selfId);
                            // Storage is updated before the adapter row is removed. The reload
                            // runs after the removal.
                            activity.chatFriendAdapter.items.remove(activity.pendingMode);
                            activity.chatFriendAdapter.rebuildOrder();
                            activity.chatFriendAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
            activity.loader.dismissLoadingBar();
        }

        if (actionType == AppConstants.requestCode1002 || actionType == AppConstants.requestCode1003) {
            // The friend list redraws at most once per ten shortDelayMs, so a 300 ms delay allows
            // one redraw per 3000 ms. Moments redraw on every 1002 or 1003 result.
            activity.fetchStep = new Date().getTime();
            // Refresh the chat friend list at most once per ten delay periods
            if (activity.fetchStep - activity.fetchCursor > AppConstants.shortDelayMs * 10L) {
                // fetchCursor moves only when a redraw happens. Example with a 300 ms delay: a
                // redraw happens at 0 ms, results at 1000 and 2900 ms skip it, and a result at
                // 3500 ms redraws again.
                activity.fetchCursor = activity.fetchStep;
                activity.chatFriendAdapter.notifyDataSetChanged();
            }
            activity.momentAdapter.notifyDataSetChanged();
        }

        if (actionType == AppConstants.requestCode1012) {
            // The unread count depends on the static ServiceProxy.configFlag, so it follows
            // whatever value a screen last wrote there.
            int nf = activity.dataStore.countUnreadKk3(ServiceProxy.configFlag);
            // The badge shows the count only when it is positive and is hidden otherwise.
            if (nf > 0) {
                activity.friendBadge.setVisibility(View.VISIBLE);
                activity.friendBadge.setText(String.valueOf(nf));
            } else {
                activity.friendBadge.setVisibility(View.GONE);
            }
            // The moment list is replaced wholesale from storage, not merged.
            activity.momentAdapter.items = activity.dataStore.getLyRecords(activity.selfId);
            // refresh runs between replacing the items and notifying the adapter.
            activity.refresh();
            activity.momentAdapter.notifyDataSetChanged();
        }

        if (actionType == AppConstants.requestCode1060) {
            // A 1060 result reloads the moment list the same way as 1012 but leaves the badge as
            // it is.
            activity.momentAdapter.items = activity.dataStore.getLyRecords(activity.selfId);
            activity.refresh();
            activity.momentAdapter.notifyDataSetChanged();
        }
    }
}
