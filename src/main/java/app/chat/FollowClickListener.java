/*
 * Handles taps on the three tab headers and the back button of a sjw_guanzhu screen. A tap is
 * acted on only if more than AppConstants.shortDelayMs has passed since the last accepted tap. The
 * matching branch then shows that tab, records its number in currentTab, and swaps the backgrounds
 * and icons so that only the chosen tab has its selected images.
 */
package app.chat;

import android.view.View;

import app.pub.AppConstants;

import java.util.Date;

final class FollowClickListener implements View.OnClickListener {
    final sjw_guanzhu activity;
    
    FollowClickListener(sjw_guanzhu activity) {
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        // lastTime is stamped on every tap, but startTime moves only when a tap is accepted.
        // Because the test is strict, a gap of exactly shortDelayMs is dropped.
        activity.lastTime = new Date().getTime();
        // ignore clicks that follow the previous one too quickly
        if (activity.lastTime - activity.startTime > AppConstants.shortDelayMs) {
            activity.startTime = activity.lastTime;
            if (activity.msgTab.equals(v)) {
                // This branch calls showTab before it sets currentTab, while the other two
                // branches set currentTab first.
                activity.showTab(1);
                activity.currentTab = 1;
                activity.msgTab.setBackgroundResource(R.drawable.dhbj_sel);
                activity.followTab.setBackgroundResource(R.drawable.dhbj_jb);
                activity.fansTab.setBackgroundResource(R.drawable.dhbj_jb);
                activity.msgIcon.setImageResource(R.drawable.dh_msg2);
                activity.followIcon.setImageResource(R.drawable.dh_gz1);
                activity.fansIcon.setImageResource(R.drawable.dh_fs1);
            }
            if (activity.followTab.equals(v)) {
                activity.currentTab = 2;
                activity.showTab(2);
                activity.msgTab.setBackgroundResource(R.drawable.dhbj_jb);
                activity.followTab.setBackgroundResource(R.drawable.dhbj_sel);
                activity.fansTab.setBackgroundResource(R.drawable.dhbj_jb);
                activity.msgIcon.setImageResource(R.drawable.dh_msg1);
                activity.followIcon.setImageResource(R.drawable.dh_gz2);
                activity.fansIcon.setImageResource(R.drawable.dh_fs1);
            }
            if (activity.fansTab.equals(v)) {
                activity.currentTab = 3;
                activity.showTab(3);
                activity.msgTab.setBackgroundResource(R.drawable.dhbj_jb);
                activity.followTab.setBackgroundResource(R.drawable.dhbj_jb);
                activity.fansTab.setBackgroundResource(R.drawable.dhbj_sel);
                activity.msgIcon.setImageResource(R.drawable.dh_msg1);
                activity.followIcon.setImageResource(R.drawable.dh_gz1);
                activity.fansIcon.setImageResource(R.drawable.dh_fs2);
            }
            // The back button passes the same gate, so a quick tap on back right after a tab
            // switch is ignored.
            if (activity.backButton.equals(v)) {
                activity.exitPage();
            }
        }
    }
}
