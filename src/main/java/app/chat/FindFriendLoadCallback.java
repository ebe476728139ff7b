/*
 * Reruns the current search when the list is refreshed, unless pageNum is 2, in which case it only
 * ends the refresh.
 */
package app.chat;

import app.pub.Callback;
import app.pub.ServiceProxy;

final class FindFriendLoadCallback implements Callback {
    final sjw_find_friend findFriend;

    FindFriendLoadCallback(sjw_find_friend findFriend) {
        this.findFriend = findFriend;
    }

    @Override
    public final void run() {
        if (findFriend.pageNum != 2) {
            // isShowing makes the next 1049 or 1050 broadcast call onRefreshComplete. The filter
            // dispatch matches the MORE action, except that needsFreshLoad is true, so
            // searchByFilter receives true.
            findFriend.isShowing = true;
            ServiceProxy.stage = 1;
            findFriend.needsFreshLoad = true;
            boolean useDefault = true;
            if (findFriend.filterValues != null && findFriend.filterValues.length == 11) {
                if (findFriend.filterValues[7].equals("10")) {
                    findFriend.searchByFilter(findFriend.needsFreshLoad);
                } else {
                    findFriend.sortType = findFriend.filterValues[6];
                    findFriend.loadNearby(false);
                }
                useDefault = false;
            }
            if (useDefault) {
                findFriend.sortType = "1";
                findFriend.loadNearby(false);
                return;
            }
            return;
        }
        findFriend.listView.onRefreshComplete();
    }
}
