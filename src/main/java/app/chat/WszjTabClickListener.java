/*
 * Handles taps on the sjw_wszj screen's tabs, buttons and find layout, dropping taps that come
 * within AppConstants.shortDelayMs of the last accepted one. Each view is compared in turn. A
 * match switches mode (1, 2 or 4), the list adapter, tab artwork and labels, or opens a dialog or
 * another activity. The edit button's current text selects its action, so the branches that set
 * that text also decide what the next edit tap does.
 */
package app.chat;

import android.content.Intent;
import android.view.View;

import app.pub.AppConstants;
import app.pub.ServiceProxy;

import java.util.Date;

final class WszjTabClickListener implements View.OnClickListener {
    final sjw_wszj wszjActivity;

    WszjTabClickListener(sjw_wszj activity) {
        wszjActivity = activity;
    }

    @Override
    public final void onClick(View view) {
        // s stays "0" unless p33 splits into exactly three parts, and "0" fails the jpg check
        // below.
        String s = "0";
        wszjActivity.lastUpdateTime = new Date().getTime();
        // lastUpdateTime is the current time and lastCheckTime the last accepted tap. A tap is
        // accepted only when more than shortDelayMs has passed since then, and it becomes the new
        // reference.
        if (wszjActivity.lastUpdateTime - wszjActivity.lastCheckTime > AppConstants.shortDelayMs) {
            wszjActivity.lastCheckTime = wszjActivity.lastUpdateTime;
            // Tab one sets no tab backgrounds or icons here, unlike tab two and the clear layout.
            if (wszjActivity.tabOneLayout.equals(view)) {
                wszjActivity.editButton.setText("发布");
                wszjActivity.mode = 1;
                wszjActivity.showNearbyList(1, true);
                wszjActivity.listView.setAdapter(wszjActivity.nearbyAdapter);
                wszjActivity.tabTwoText.setText(wszjActivity.nearbyLabel);
                wszjActivity.tabOneText.setText(wszjActivity.mineLabel);
                wszjActivity.listView.setDividerHeight(1);
            }

            if (wszjActivity.tabTwoLayout.equals(view)) {
                wszjActivity.editButton.setText("清除未读");
                wszjActivity.mode = 2;
                // 8 and 0 are View.GONE and View.VISIBLE, so the empty placeholder is hidden and
                // the list shown before the message adapter is set.
                wszjActivity.emptyLayout.setVisibility(8);
                wszjActivity.listView.setVisibility(0);
                wszjActivity.showNearbyList(2, true);
                wszjActivity.tabOneLayout.setBackgroundResource(R.drawable.dhbj_jb);
                wszjActivity.tabTwoLayout.setBackgroundResource(R.drawable.dhbj_sel);
                wszjActivity.clearLayout.setBackgroundResource(R.drawable.dhbj_jb);
                wszjActivity.tabOneIcon.setImageResource(R.drawable.dh_wszj1);
                wszjActivity.tabTwoIcon.setImageResource(R.drawable.dh_msg2);
                wszjActivity.clearIcon.setImageResource(R.drawable.dh_gg1);
                wszjActivity.tabTwoText.setText("消息");
                wszjActivity.tabOneText.setText("我是主角");
                wszjActivity.listView.setAdapter(wszjActivity.listAdapter);
                wszjActivity.listView.setDividerHeight(1);
            }
            if (wszjActivity.editButton.equals(view)) {
                // With the 发布 text, posting needs p33 from ServiceProxy.paramMap to split on |
                // into three parts whose first ends with jpg. For example, "a.jpg|x|y" opens
                // sjw_sendwb, while a null p33 or a two-part value shows the dialog instead.
                if (wszjActivity.editButton.getText().toString().equals("发布")) {
                    String s1 = (String) ServiceProxy.paramMap.get("p33");
                    if (s1 != null) {
                        String as[] = s1.split("\\|");
                        if (as.length == 3) {
                            s = as[0];
                        }
                    }
                    if (s.endsWith("jpg")) {
                        Intent intent = new Intent();
                        intent.setClass(wszjActivity, sjw_sendwb.class);
                        wszjActivity.startActivity(intent);
                    } else {
                        wszjActivity.session.showListDialog(AppConstants.mode11, "系统提示", "请设置您的头像后再发送微博",
                                new String[]{
                                        "设置头像"
                                });
                    }
                } else {
                    // Any other button text, such as the one tab two sets, opens the mode11 dialog
                    // for clearing unread counts.
                    wszjActivity.session.showListDialog(AppConstants.mode11, "删除未读消息", "消息未读的叠加数字会清除，消息不会丢失",
                            new String[]{
                                    "确定清除"
                            });
                }
            }
            if (wszjActivity.clearLayout.equals(view)) {
                wszjActivity.editButton.setText("发布");
                // The clear layout selects mode 4 and shows the feedLoader adapter; it is the only
                // branch that sets the divider height to 0.
                wszjActivity.mode = 4;
                wszjActivity.emptyLayout.setVisibility(8);
                wszjActivity.listView.setVisibility(0);
                wszjActivity.tabOneLayout.setBackgroundResource(R.drawable.dhbj_jb);
                wszjActivity.tabTwoLayout.setBackgroundResource(R.drawable.dhbj_jb);
                wszjActivity.clearLayout.setBackgroundResource(R.drawable.dhbj_sel);
                wszjActivity.tabOneIcon.setImageResource(R.drawable.dh_wszj1);
                wszjActivity.tabTwoIcon.setImageResource(R.drawable.dh_msg1);
                wszjActivity.clearIcon.setImageResource(R.drawable.dh_gg2);
                wszjActivity.tabTwoText.setText("逛逛");
                wszjActivity.tabOneText.setText("我是主角");
                wszjActivity.listView.setAdapter(wszjActivity.feedLoader);
                wszjActivity.listView.setDividerHeight(0);
            }
            if (wszjActivity.backButton.equals(view)) {
                wszjActivity.exitActivity();
            }
            // the option icons are compared but trigger no action here
            wszjActivity.optionIcon1.equals(view);
            wszjActivity.optionIcon2.equals(view);
            wszjActivity.optionIcon3.equals(view);
            wszjActivity.optionIcon4.equals(view);
            if (wszjActivity.findLayout.equals(view)) {
                // notNear is true unless the isNearKey setting equals "11", and it is passed on to
                // the find dialog.
                boolean notNear = !wszjActivity.store.getSetting(AppConstants.isNearKey).equals("11");
                wszjActivity.session.showFindNewDialog(AppConstants.mode15, "搜寻", "筛选", notNear);
                wszjActivity.listView.setDividerHeight(1);
            }
        }
    }
}
