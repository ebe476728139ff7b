/*
 * Reacts to broadcasts for the sjw_newyd screen by the actionType extra. A 1032 result drains
 * queued batches from dbHelper, saves them, appends them to nearList and shows the nearby tab.
 * Types 1002 and 1003 redraw the adapter, and 1012 refreshes counts. The location outcomes 1052
 * and 1053 start fetchNearby only while refreshed is still false.
 */
package app.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.pub.AppConstants;
import app.pub.ServiceProxy;

import java.util.ArrayList;
import java.util.HashMap;

final class DataReceiver extends BroadcastReceiver {
    final sjw_newyd activity;

    DataReceiver(sjw_newyd activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        int actionType = intent.getIntExtra(AppConstants.actionType, 0);
        String[] actionIds = intent.getStringArrayExtra(AppConstants.actionId);
        // Only the first actionId element is read; a null or empty array gives "0", which never
        // matches "hiyd_local".
        String pageNum = actionIds != null && actionIds.length > 0 ? actionIds[0] : "0";
        if (actionType == AppConstants.requestCode1032) {
            // Ends a refresh that AutoRefreshCallback started by setting busy.
            if (activity.busy) {
                activity.busy = false;
                activity.listView.onRefreshComplete();
            }
            activity.dialogs.dismissLoadingBar();
            ArrayList<HashMap<String, String>> list = activity.dbHelper.takeTaskByType(String.valueOf(AppConstants.requestCode1032));
            // Repeats until takeTaskByType returns null, so every queued 1032 batch is handled in
            // one broadcast.
            while (list != null) {
                // The first entry of each batch is dropped before saving, so a batch of one adds
                // nothing; a batch of 5 adds 4 rows and raises pageSize by 4.
                if (list.size() > 1) {
                    list.remove(0);
                    activity.dbHelper.saveContactList(list, activity.userId);
                    //更新显示的列表
                    if (activity.nearList == null) {
                        activity.nearList = new ArrayList<HashMap<String, String>>();
                    }
                    if (activity.nearList.size() == 0) {
                        // When hidden is set, the tip entry goes in only while nearList is empty,
                        // keeping it at the head and added once.
                        if (activity.hidden) {
                            activity.nearList.add(activity.tipsSecond); //把提示内容加到头
                        }
                    }
                    for (int i = 0; i < list.size(); i++) {
                        activity.nearList.add(list.get(i));
                    }
                    // pageSize grows only by the fetched rows; the tip entry is not counted.
                    activity.nearAdapter.pageSize = activity.nearAdapter.pageSize + list.size();
                    sjw_newyd.handleLoaded(activity, 1);
                    activity.yhLayout.setBackgroundResource(R.drawable.dhbj_sel);
                    activity.msgLayout.setBackgroundResource(R.drawable.dhbj_jb);
                    activity.yhImage.setImageResource(R.drawable.dh_user2);
                    activity.msgImage.setImageResource(R.drawable.dh_msg1);
                    activity.txtSecond.setText(activity.nearTitle);
                    activity.titleText.setText(activity.appName + activity.statusSuffix);
                    // The header adapter is swapped only when the messages tab was showing or
                    // stage is 1, as set by AutoRefreshCallback; otherwise the current adapter
                    // stays.
                    if (activity.tabIndex == 2 || ServiceProxy.stage == 1) {
                        activity.tabIndex = 1;
                        activity.listView.setHeaderAdapter(activity.nearAdapter);
                    }
                }
                list.clear(); //清空列表
                list = activity.dbHelper.takeTaskByType(String.valueOf(AppConstants.requestCode1032)); //读取下一组数据
            }
        }
        if (actionType == AppConstants.requestCode1002 || actionType == AppConstants.requestCode1003) {
            activity.nearAdapter.notifyDataSetChanged();
        }
        if (actionType == AppConstants.requestCode1012) {
            activity.refreshCounts();
        }
        if (actionType == AppConstants.requestCode1052) {
            //没有获取到定位数据
            activity.dialogs.dismissLoadingBar();
            // A missing location falls back to the last saved one only when the first id is
            // "hiyd_local" and no refresh has run yet.
            if (pageNum.equals("hiyd_local") && !activity.refreshed) {
                sjw_newyd.markRefreshed(activity);
                activity.fetchNearby(true);
                // "NO" gives a plain toast; any other value shows a dialog that also offers to
                // stop the prompt.
                if (activity.configValue.equals("NO")) {
                    activity.dialogs.showToast("没有得到定位数据，以上次定位数据进行刷新");
                } else {
                    activity.dialogs.showListDialog(AppConstants.mode11, "系统提示", "没有得到定位数据，以上次定位数据进行刷新。您也可以使用筛选功能搜寻用户。",
                            new String[]{"确定", "不再提示"});
                }
            }
        }
        if (actionType == AppConstants.requestCode1053) {
            //获取到定位，可以进行数据加载了
            activity.dialogs.dismissLoadingBar();
            // Location is ready, so nearby data loads once unless a refresh already happened.
            if (!activity.refreshed) {
                sjw_newyd.markRefreshed(activity);
                activity.fetchNearby(true);
            }
        }
    }
}
