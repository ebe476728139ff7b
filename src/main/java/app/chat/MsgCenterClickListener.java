/*
 * One listener serves every button and tab of the message-center page. It compares the clicked
 * view with each field in turn. Clicks are debounced through the pollStamp and syncStamp fields on
 * the page. The chat and member tabs set static ServiceProxy fields before starting their
 * activities.
 */
package app.chat;

import android.content.Intent;
import android.view.View;

import java.util.Date;

import app.pub.AppConstants;
import app.pub.ServiceProxy;

/**
 * 消息中心页的button点击监听器
 */
final class MsgCenterClickListener implements View.OnClickListener
{
	// 消息中心页
	final sjw_msg_center msgCenter;

	MsgCenterClickListener(sjw_msg_center msgCenter)
	{
		this.msgCenter = msgCenter;
	}

	@Override
	public final void onClick(View view)
	{
		// pollStamp updates on every click, syncStamp only on accepted ones, so a click within
		// shortDelayMs of the last accepted one does nothing.
		msgCenter.pollStamp = new Date().getTime();

		// button点击间隔过短无效
		if (msgCenter.pollStamp - msgCenter.syncStamp > AppConstants.shortDelayMs)
		{
			// syncStamp moves only on an accepted click. The test is a strict greater-than, so a
			// click exactly shortDelayMs later is still ignored.
			msgCenter.syncStamp = msgCenter.pollStamp;

			// 返回
			if (msgCenter.backButton.equals(view))
			{
				msgCenter.goBack();
			}
			// 清空消息
			if (msgCenter.clearButton.equals(view))
			{
				// The dialog, tagged mode11, offers one option that clears the unread counts.
				msgCenter.loader.showListDialog(AppConstants.mode11, "删除未读消息", "消息未读的叠加数字会清除，消息不会丢失", new String[] { "确定清除" });
			}
			// 进入单聊
			if (msgCenter.singleChatTab.equals(view))
			{
				// The single-chat tab acts the same as the back button.
				msgCenter.goBack();
			}
			// 进入群聊
			if (msgCenter.groupChatTab.equals(view))
			{
				msgCenter.selectChatTab();
			}
			// 群聊Tab
			if (msgCenter.qunLiaoTab.equals(view))
			{
				// userId is set to "4" and the group is taken from statusFlag and simCode.
				// overridePendingTransition(0, 0) turns off the switch animation.
				Intent intent = new Intent();
				intent.setClass(msgCenter, sjw_chat_new.class);
				// 夜店业务关注房间
				ServiceProxy.userId = "4";
				intent.putExtra("chat_type", "4");
				intent.putExtra("chat_group", ServiceProxy.statusFlag);
				intent.putExtra("chat_mem", ServiceProxy.simCode);
				msgCenter.startActivity(intent);
				msgCenter.overridePendingTransition(0, 0);
			}
			// 单聊Tab
			if (msgCenter.danLiaoTab.equals(view))
			{
			}
			// 成员Tab
			if (msgCenter.memberTab.equals(view))
			{
				// 进入成员列表
				Intent intent = new Intent();
				intent.setClass(msgCenter, sjw_ydpp_user.class);
				// Both flags are set to "pb" before the member list opens.
				ServiceProxy.sessionFlag = "pb";
				ServiceProxy.pendingFlag = "pb";
				msgCenter.startActivity(intent);
				msgCenter.overridePendingTransition(0, 0);
			}
			if(msgCenter.cityTab.equals(view)){
				// The city tab opens the area dialog tagged mode07.
				msgCenter.loader.showAreaDialog(AppConstants.mode07);
			}
			// 管理Tab
			if (msgCenter.manageTab.equals(view))
			{
				// 检查当前是否为管理员
				String mang = msgCenter.dataStore.getBlockType(msgCenter.selfId, ServiceProxy.statusFlag);
				// Any flag other than "0" opens management; the flag is read for the current
				// ServiceProxy.statusFlag.
				if (mang.equals("0"))
				{
					msgCenter.loader.showToast("你你不是本夜店的管理员");
				}
				else
				{
					// 进入夜店管理页面
					Intent intent = new Intent();
					intent.setClass(msgCenter, sjw_glyd.class);
					msgCenter.startActivity(intent);
				}
			}
			if (msgCenter.moreTab.equals(view))
			{
				// 更多模块-夜店模块详情
				Intent intent = new Intent();
				// Opens the detail page with no extras.
				intent.setClass(msgCenter, sjw_moreyd.class);
				msgCenter.startActivity(intent);
			}

		}
	}
}
