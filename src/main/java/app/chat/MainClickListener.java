/*
 * Handles taps on the sjw_newyd screen's controls and drops any tap that comes within shortDelayMs
 * of the last accepted one. The two tab views set tabIndex, highlights, titles and the header
 * adapter (nearAdapter or shopAdapter). The other views open sjw_puba, the filter dialog, the
 * clear-unread dialog, openNext or the sjw_xiugai editor.
 */
package app.chat;

import android.content.Intent;
import android.view.View;

import app.pub.AppConstants;

import java.util.Date;

final class MainClickListener implements View.OnClickListener {
	final sjw_newyd activity;

	MainClickListener(sjw_newyd activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// startTime moves only when a tap is accepted; if shortDelayMs were 500, taps 300 ms and
		// 600 ms after an accepted one would be dropped and accepted in turn.
		activity.stopTime = new Date().getTime();
		// 防止连续点击
		if (activity.stopTime - activity.startTime > AppConstants.shortDelayMs) {
			activity.startTime = activity.stopTime;
			// Each branch compares the tapped view with one field; this tab's update matches the
			// one DataReceiver applies after loading 1032 data.
			if (activity.yhLayout.equals(view)) {
				activity.tabIndex = 1;
				sjw_newyd.handleLoaded(activity, 1);
				activity.yhLayout.setBackgroundResource(R.drawable.dhbj_sel);
				activity.msgLayout.setBackgroundResource(R.drawable.dhbj_jb);
				activity.yhImage.setImageResource(R.drawable.dh_user2);
				activity.msgImage.setImageResource(R.drawable.dh_msg1);
				activity.txtSecond.setText(activity.nearTitle);
				activity.titleText.setText(activity.appName + activity.statusSuffix);
				activity.listView.setHeaderAdapter(activity.nearAdapter);
			}
			if (activity.msgLayout.equals(view)) {
				activity.tabIndex = 2;
				sjw_newyd.handleLoaded(activity, 2);
				activity.yhLayout.setBackgroundResource(R.drawable.dhbj_jb);
				activity.msgLayout.setBackgroundResource(R.drawable.dhbj_sel);
				activity.yhImage.setImageResource(R.drawable.dh_user1);
				activity.msgImage.setImageResource(R.drawable.dh_msg2);
				activity.txtSecond.setText("消息");
				activity.titleText.setText("HI-夜店" + activity.statusSuffix);
				activity.listView.setHeaderAdapter(activity.shopAdapter);
			}
			if (activity.ydLayout.equals(view)) {
				Intent intent = new Intent();
				intent.setClass(activity, sjw_puba.class);
				activity.startActivity(intent);
			}
			if (activity.findLayout.equals(view)) {
				// isSel is true for any isNearKey setting other than "11".
				boolean isSel = false;
				if (!activity.dbHelper.getSetting(AppConstants.isNearKey).equals("11")) {
					isSel = true;
				}
				activity.dialogs.showFindDialog(AppConstants.mode15, 1, "筛选", "确定", isSel);
			}
			if (activity.clearLayout.equals(view)) {
				activity.dialogs.showListDialog(AppConstants.mode11, "删除未读消息", "消息未读的叠加数字会清除，消息不会丢失",
						new String[] { "确定清除" });
			}
			if (activity.backButton.equals(view)) {
				activity.openNext();
			}
			if (activity.editButton.equals(view)) {
				Intent intent = new Intent();
				intent.setClass(activity, sjw_xiugai.class);
				intent.putExtra("mn", "p21");
				intent.putExtra("bt", "宣言");
				activity.startActivity(intent);
			}
		}
	}
}
