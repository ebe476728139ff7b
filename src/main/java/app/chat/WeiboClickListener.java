/*
 * Handles clicks on the feed screen with the same debounce: a click counts only when more than
 * AppConstants.shortDelayMs has passed since the last accepted one. Labelled "发布", the edit button
 * opens sjw_sendwb if the p33 avatar entry is usable and ends in "jpg"; otherwise it shows a
 * set-avatar dialog. With any other label it offers to clear unread counts. The four tabs set that
 * label and switch tabs.
 */
package app.chat;

import android.content.Intent;
import android.view.View;

import java.util.Date;

import app.pub.AppConstants;
import app.pub.ServiceProxy;

final class WeiboClickListener implements View.OnClickListener {

	final sjw_weibo owner;

	WeiboClickListener(sjw_weibo param) {
		owner = param;
	}

	@Override
	public final void onClick(View paramView) {
		owner.lastClickTime = new Date().getTime();
		if (owner.lastClickTime - owner.lastRefreshTime > AppConstants.shortDelayMs) {
			owner.lastRefreshTime = owner.lastClickTime;
		
			if (owner.backButton.equals(paramView)) {
				owner.handleBack();
			}
			if (owner.editButton.equals(paramView)) {
				if(owner.editButton.getText().toString().equals("发布"))
				{
					String pic1 = (String) ServiceProxy.paramMap.get("p33");
					String pics = "0";

					if(pic1!=null)
					{
						String[] p1 = pic1.split("\\|");
						if(p1.length==3)
						{
							pics = p1[0];
						}

					}
					// pics stays "0" unless p33 has exactly three pipe parts, so a missing or odd
					// entry leads to the dialog.
					if(pics.endsWith("jpg")){
						Intent s1 = new Intent();
						s1.setClass(owner,sjw_sendwb.class);
						owner.startActivity(s1);

					}
					else{
						owner.netHelper.showListDialog(AppConstants.mode11,"系统提示","请设置您的头像后再发送微博",new String[]{"设置头像"});
					}
				}
				else
				{
					owner.netHelper.showListDialog(AppConstants.mode11,"删除未读消息","消息未读的叠加数字会清除，消息不会丢失",new String[]{"确定清除"});
				}	
			}
			if (owner.stTab.equals(paramView)) {
				owner.editButton.setText("发布");
				owner.changeTab(1);

			}
			if (owner.tzTab.equals(paramView)) {
				owner.editButton.setText("发布");
				owner.changeTab(2);
			}
			if (owner.msgTab.equals(paramView)) {
				owner.editButton.setText("清除未读");
				owner.changeTab(3);
			}
			if (owner.mdTab.equals(paramView)) {
				owner.editButton.setText("发布");
				owner.changeTab(4);
			}
		}
	}

}
