/*
 * Reloads the sjw_newyd list when a refresh fires, unless tab 2 is showing, in which case it only
 * ends the list refresh; before reloading it sets busy, ServiceProxy.stage and firstLoad, which
 * DataReceiver later reads.
 */
package app.chat;

import app.pub.Callback;
import app.pub.ServiceProxy;

final class AutoRefreshCallback implements Callback {
    final sjw_newyd activity;

    AutoRefreshCallback(sjw_newyd activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.tabIndex != 2) {
            // busy is cleared, with onRefreshComplete called, by DataReceiver when the next 1032
            // result arrives.
            activity.busy = true;
            ServiceProxy.stage = 1;
            //自动刷新
            activity.firstLoad = true;
            boolean found = false;
            // Saved filters count only when exactly 11 values exist: index 7 equal to "10" picks
            // fetchFiltered, otherwise index 6 becomes loadType; null or any other length falls
            // back to loadType "1".
            if (activity.filterValues != null && activity.filterValues.length == 11) {
                if (activity.filterValues[7].equals("10")) {
                    sjw_newyd.fetchFiltered(activity, true);
                } else {
                    activity.loadType = activity.filterValues[6];
                    activity.fetchNearby(false);
                }
                found = true;
            }
            if (!found) {
                activity.loadType = "1";
                activity.fetchNearby(false);
            }
        } else {
            activity.listView.onRefreshComplete();
        }
    }
}
