/*
 * Reacts to result broadcasts for the sjw_wszj screen, choosing a branch from the integer action
 * type extra. For code 1033 it drains every queued task list of that type from the store. From
 * each list it appends the rows after the first to nearbyItems, saves each row through saveWbb,
 * and redraws the nearby list and tab labels. Other codes dismiss the loading bar, redraw an
 * adapter or start a refresh. A refresh is guarded by the shared refreshing flag: while it is
 * true, a 1052 or 1053 broadcast starts no new refresh.
 */
package app.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.pub.AppConstants;
import app.pub.ServiceProxy;

import java.util.ArrayList;
import java.util.HashMap;

final class WszjBroadcastReceiver extends BroadcastReceiver {
    final sjw_wszj wszjActivity;

    WszjBroadcastReceiver(sjw_wszj activity) {
        wszjActivity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        int code = intent.getIntExtra(AppConstants.actionType, 0);
        String as[] = intent.getStringArrayExtra(AppConstants.actionId);
        // s stays "0" when the id array is missing or empty, so the check under code 1052 never
        // compares against null.
        String s = "0";
        if (as != null && as.length > 0) {
            s = as[0];
        }
        if (code == AppConstants.requestCode1033) {
            // ready is set by WszjRefreshCallback on a pull. Only then is the list view told its
            // refresh is complete, and the flag is cleared so this happens once per pull.
            if (wszjActivity.ready) {
                wszjActivity.ready = false;
                wszjActivity.listView.onRefreshComplete();
            }
            wszjActivity.session.dismissLoadingBar();
            ArrayList arraylist = wszjActivity.store.takeTaskByType(String
                    .valueOf(AppConstants.requestCode1033));
            // Keeps taking task lists of type 1033 until takeTaskByType returns null, so several
            // queued results are all consumed by one broadcast.
            for (; arraylist != null; arraylist = wszjActivity.store
                    .takeTaskByType(String
                            .valueOf(AppConstants.requestCode1033))) {
                // The first row of each list is dropped before the rest are used, so a list of one
                // row adds nothing. For example, a list of 4 rows adds 3 items.
                if (arraylist.size() > 1) {
                    arraylist.remove(0);
                    // nearbyItems is created only when null, so later lists append to the same
                    // list rather than replacing it.
                    if (wszjActivity.nearbyItems == null)
                        wszjActivity.nearbyItems = new ArrayList();
                    for (int i = 0; i < arraylist.size(); i++) {
                        wszjActivity.nearbyItems
                                .add((HashMap) arraylist.get(i));
                        // Passes each row's p6, p3, p4, p5, p7, p8 and p1 values to saveWbb in
                        // that order, followed by the user id.
                        wszjActivity.store.saveWbb(
                                (String) ((HashMap) arraylist.get(i))
                                        .get("p6"),
                                (String) ((HashMap) arraylist.get(i))
                                        .get("p3"),
                                (String) ((HashMap) arraylist.get(i))
                                        .get("p4"),
                                (String) ((HashMap) arraylist.get(i))
                                        .get("p5"),
                                (String) ((HashMap) arraylist.get(i))
                                        .get("p7"),
                                (String) ((HashMap) arraylist.get(i))
                                        .get("p8"),
                                (String) ((HashMap) arraylist.get(i))
                                        .get("p1"),
                                wszjActivity.userId);
                    }

                    wszjActivity.showNearbyList(1, true);
                    // The nearby adapter is put back, and mode set to 1, when the message tab
                    // (mode 2) is showing or ServiceProxy.stage is 1, which WszjRefreshCallback
                    // sets on a pull.
                    if (wszjActivity.mode == 2 || ServiceProxy.stage == 1) {
                        wszjActivity.mode = 1;
                        wszjActivity.listView
                                .setAdapter(wszjActivity.nearbyAdapter);
                    }
                }
                // Each list is cleared after use, whether or not it had more than one row.
                arraylist.clear();
            }

            wszjActivity.tabTwoText.setText(wszjActivity.nearbyLabel);
            wszjActivity.tabOneText.setText(wszjActivity.mineLabel);
        }
        if (code == AppConstants.requestCode1051) {
            wszjActivity.session.dismissLoadingBar();
            // The nearby list is only redrawn while mode 1 is showing.
            if (wszjActivity.mode == 1) {
                wszjActivity.showNearbyList(1, false);
            }
        }
        if (code == AppConstants.requestCode1002
                || code == AppConstants.requestCode1003) {
            wszjActivity.nearbyAdapter.notifyDataSetChanged();
        }
        if (code == AppConstants.requestCode1012) {
            wszjActivity.listAdapter.sortItems();
            wszjActivity.listAdapter.notifyDataSetChanged();
            wszjActivity.updateBadge();
        }
        if (code == AppConstants.requestCode1052) {
            wszjActivity.session.dismissLoadingBar();
            // Only a broadcast whose first id is wszj_local starts a refresh here. lastSync equal
            // to NO picks a short toast; any other value shows a two-choice list dialog under
            // mode11.
            if (s.equals("wszj_local") && !wszjActivity.refreshing) {
                wszjActivity.refreshing = true;
                wszjActivity.refreshList(true);
                if (wszjActivity.lastSync.equals("NO")) {
                    wszjActivity.session.showToast("没有得到定位数据，以上次定位数据进行刷新");
                } else {
                    wszjActivity.session
                            .showListDialog(
                                    AppConstants.mode11,
                                    "系统提示",
                                    "没有得到定位数据，以上次定位数据进行刷新。您也可以使用筛选功能搜寻用户。",
                                    new String[]{
                                            "确定", "不再提示"
                                    });
                }
            }
        }

        if (code == AppConstants.requestCode1053) {
            wszjActivity.session.dismissLoadingBar();

            // Unlike 1052, code 1053 refreshes whatever the id extra holds.
            if (!wszjActivity.refreshing) {
                wszjActivity.refreshing = true;
                wszjActivity.refreshList(true);
            }
        }
    }
}
