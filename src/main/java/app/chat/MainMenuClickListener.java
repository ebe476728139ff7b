/*
 * Handles taps on the main screen's menu icons and tabs. Once profile data is loaded and the
 * network is up, it drops taps that come within a short delay of the last accepted one. It then
 * compares the tapped view with each of the activity's views and opens the matching screen or
 * dialog. Several branches first set the shared static ServiceProxy.configFlag to their own code
 * before starting an activity. With no network, only the error text responds.
 */
package app.chat;

import android.content.Intent;
import android.view.View;

import app.pub.AppConstants;
import app.pub.ServiceProxy;
import app.pub.Utils;

final class MainMenuClickListener implements View.OnClickListener {
    /**
     * The activity whose views, timing fields, saved password, settings store and dialog helper
     * this listener reads and writes.
     */
    final MainActivity activity;

    MainMenuClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Without the shared parameter map, no menu action runs and only a toast appears.
        if (ServiceProxy.paramMap == null) {
            activity.dialogHelper.showToast("获取资料失败，请重新登录");
        } else {
            if (activity.networkAvailable == true) {
                // lastSyncTime is refreshed on every online tap, but lastCheckTime moves only when
                // a tap is accepted.
                activity.lastSyncTime = (new java.util.Date()).getTime();

                // Example with a 1000 ms delay: a tap 800 ms after the last accepted one is
                // ignored and keeps the old reference time. A tap at 1200 ms passes and becomes
                // the new reference.
                if (activity.lastSyncTime - activity.lastCheckTime > AppConstants.shortDelayMs) {
                    activity.lastCheckTime = activity.lastSyncTime;
                    // These are separate ifs, not else-ifs. Each compares the clicked view with
                    // one activity view, so only the branch for that view acts.
                    if (activity.zjIcon.equals(v)) {
                        Intent intent = new Intent();
                        intent.setClass(activity, sjw_wszj.class);
                        intent.putExtra("pos", "pp");
                        ServiceProxy.configFlag = "14";
                        activity.startActivity(intent);

                    }
                    if (activity.zyIcon.equals(v)) {
                        ServiceProxy.configFlag = "1";
                        // The parameter map is written to the current-user file before sjw_page
                        // opens.
                        Utils.saveToFile(ServiceProxy.paramMap, AppConstants.currentUserFile);
                        Intent intent = new Intent();
                        intent.putExtra("iswb", 11);
                        intent.setClass(activity, sjw_page.class);
                        activity.startActivity(intent);
                    }
                    if (activity.hyIcon.equals(v)) {
                        // When the saved password equals 123456, the mode14 set-password dialog
                        // opens instead of sjw_mychat. The wbIcon branch below applies the same
                        // check before sjw_weibo.
                        if (activity.savedPassword.equals("123456")) {
                            activity.dialogHelper.showSetPasswordDialog(AppConstants.mode14, activity.account, "123456", activity.getResources().getString(R.string.hyhy));
                        } else {
                            ServiceProxy.configFlag = "9";
                            Intent intent = new Intent();
                            intent.setClass(activity, sjw_mychat.class);
                            activity.startActivity(intent);
                        }
                    }

                    if (activity.wbIcon.equals(v)) {

                        if (activity.savedPassword.equals("123456")) {
                            activity.dialogHelper.showSetPasswordDialog(AppConstants.mode14, activity.account, "123456", activity.getResources().getString(R.string.hyhy));
                        } else {
                            ServiceProxy.configFlag = "19";
                            Intent intent = new Intent();
                            intent.setClass(activity, sjw_weibo.class);
                            activity.startActivity(intent);
                        }
                    }
                    if (activity.ppIcon.equals(v)) {
                        ServiceProxy.configFlag = "18";
                        Intent intent = new Intent();
                        intent.setClass(activity, sjw_find_friend.class);
                        activity.startActivity(intent);
                    }
                    if (activity.lyxxIcon.equals(v)) {
                        ServiceProxy.configFlag = "33";
                        Intent intent = new Intent();
                        intent.setClass(activity, sjw_mychatmsg.class);
                        activity.startActivity(intent);
                    }
                    if (activity.tabOneLayout.equals(v)) {
                        Intent intent = new Intent();
                        intent.setClass(activity, sjw_helpme.class);
                        activity.startActivity(intent);
                    }
                    if (activity.tabFrame.equals(v))
                    {
                        // "2" offers an optional upgrade, "3" a required one, and "1" reports up
                        // to date. Any other value does nothing. Before either upgrade dialog the
                        // stored upgrade path is read back into lastStatus, which "升级软件" sends.
                        String checkResult = activity.store.getSetting(AppConstants.softUpKey);
                        if (checkResult.equals("2")) {
                            activity.lastStatus = activity.store.getSetting(AppConstants.lastStatusKey);
                            activity.dialogHelper.showListDialog(AppConstants.mode11, "软件升级", "本软件有更新,现有版本可以继续使用", new String[]{"升级软件"});
                        }

                        if (checkResult.equals("3")) {
                            activity.lastStatus = activity.store.getSetting(AppConstants.lastStatusKey);
                            activity.dialogHelper.showListDialog(AppConstants.mode11, "软件升级", "本软件必须升级才能继续使用", new String[]{"升级软件"});
                        }

                        if (checkResult.equals("1")) {
                            activity.dialogHelper.showToast("您的软件是最新的，目前不需要升级");
                        }

                    }
                    if (activity.tabThreeLayout.equals(v)) {
                        Intent intent = new Intent();
                        intent.setClass(activity, sjw_newhd.class);
                        activity.startActivity(intent);

                    }
                    if (activity.tabFourLayout.equals(v)) {
                        // Shares mode11 with the upgrade dialogs above, so the same dialog mode
                        // serves both prompts.
                        activity.dialogHelper.showListDialog(AppConstants.mode11, "删除未读消息", "消息未读的叠加数字会清除，消息不会丢失", new String[]{"确定清除"});
                    }
                }
            } else {
                // Offline, every view except the error text is ignored. The error text opens
                // sjw_nonet.
                if (activity.errorText.equals(v)) {
                    Intent intent = new Intent();
                    intent.setClass(activity, sjw_nonet.class);
                    activity.startActivity(intent);
                }
            }
        }
    }


}
