package app.chat;

import android.view.View;

import app.pub.AppConstants;

import java.util.Date;

/**
 * One listener serves the bottom tabs, the settings button and the clear-unread button. The
 * clicked view is matched by equals against each field.
 */
final class MsgTabClickListener implements View.OnClickListener {
    final sjw_mychatmsg activity;

    MsgTabClickListener(sjw_mychatmsg activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.clickTime = new Date().getTime();
        long elapsed = activity.clickTime - activity.lastClickTime;
        // Clicks within shortDelayMs of the last accepted click are dropped. With 500 ms, a tap
        // 400 ms later is ignored. lastClickTime moves only on accepted clicks, so ignored taps
        // never extend the window.
        if (!(elapsed > AppConstants.shortDelayMs)) {
            return;
        }
        activity.lastClickTime = activity.clickTime;

        // ---- Bottom tabs ----
        if (activity.listener_setting.equals(view)) {
            activity.openSetting();
        }
        // Each tab sets its own adapter and currentTab: single is 2, group 1, puba 4, user 5. It
        // marks itself with the _sel background and "2" icon and resets the other three tabs.
        // refreshList runs last so the list reloads for the new tab.
        if (activity.singleTab.equals(view)) {
            activity.listView.setAdapter(activity.replyAdapter);
            activity.currentTab = 2;
            activity.singleTab.setBackgroundResource(R.drawable.dhbj_sel);
            activity.groupTab.setBackgroundResource(R.drawable.dhbj_jb);
            activity.pubaTab.setBackgroundResource(R.drawable.dhbj_jb);
            activity.userTab.setBackgroundResource(R.drawable.dhbj_jb);

            activity.groupIcon.setImageResource(R.drawable.dh_qunliao1);
            activity.singleIcon.setImageResource(R.drawable.dh_danliao2);
            activity.pubaIcon.setImageResource(R.drawable.dh_puba1);
            activity.userIcon.setImageResource(R.drawable.dh_user1);
            activity.refreshList();
        }
        if (activity.groupTab.equals(view)) {
            activity.currentTab = 1;
            activity.listView.setAdapter(activity.messageAdapter);
            activity.groupTab.setBackgroundResource(R.drawable.dhbj_sel);
            activity.singleTab.setBackgroundResource(R.drawable.dhbj_jb);
            activity.pubaTab.setBackgroundResource(R.drawable.dhbj_jb);
            activity.userTab.setBackgroundResource(R.drawable.dhbj_jb);

            activity.groupIcon.setImageResource(R.drawable.dh_qunliao2);
            activity.singleIcon.setImageResource(R.drawable.dh_danliao1);
            activity.pubaIcon.setImageResource(R.drawable.dh_puba1);
            activity.userIcon.setImageResource(R.drawable.dh_user1);
            activity.refreshList();
        }
        if (activity.pubaTab.equals(view)) {
            activity.currentTab = 4;
            activity.listView.setAdapter(activity.goodsAdapter);
            activity.groupTab.setBackgroundResource(R.drawable.dhbj_jb);
            activity.singleTab.setBackgroundResource(R.drawable.dhbj_jb);
            activity.pubaTab.setBackgroundResource(R.drawable.dhbj_sel);
            activity.userTab.setBackgroundResource(R.drawable.dhbj_jb);

            activity.groupIcon.setImageResource(R.drawable.dh_qunliao1);
            activity.singleIcon.setImageResource(R.drawable.dh_danliao1);
            activity.pubaIcon.setImageResource(R.drawable.dh_puba2);
            activity.userIcon.setImageResource(R.drawable.dh_user1);
            activity.refreshList();
        }
        if (activity.userTab.equals(view)) {
            activity.currentTab = 5;
            activity.listView.setAdapter(activity.chatAdapter);
            activity.groupTab.setBackgroundResource(R.drawable.dhbj_jb);
            activity.singleTab.setBackgroundResource(R.drawable.dhbj_jb);
            activity.pubaTab.setBackgroundResource(R.drawable.dhbj_jb);
            activity.userTab.setBackgroundResource(R.drawable.dhbj_sel);

            activity.groupIcon.setImageResource(R.drawable.dh_qunliao1);
            activity.singleIcon.setImageResource(R.drawable.dh_danliao1);
            activity.pubaIcon.setImageResource(R.drawable.dh_puba1);
            activity.userIcon.setImageResource(R.drawable.dh_user2);
            activity.refreshList();
        }

        // ---- Delete unread messages header button ----
        if (activity.clearUnreadButton.equals(view)) {
            // The clear-unread menu reports its choice under mode11 and offers a single confirm
            // button.
            activity.connManager.showListDialog(AppConstants.mode11, "删除未读消息", "消息未读的叠加数字会清除，消息不会丢失",
                    new String[]{"确定清除"});
        }
    }
}
