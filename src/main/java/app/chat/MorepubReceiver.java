/*
 * On a requestCode1012 broadcast, recomputes every row's unread count and redraws the more-pubs
 * list; other broadcast types are ignored.
 */
package app.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

import app.pub.AppConstants;
import app.pub.ServiceProxy;

/**
 * 刷新更多丫丫页的广播接收器
 */
final class MorepubReceiver extends BroadcastReceiver
{
	final sjw_morepuba morepuba;

	MorepubReceiver(sjw_morepuba morepuba)
	{
		this.morepuba = morepuba;
	}

	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public final void onReceive(Context context, Intent intent)
	{
		// 刷新广播类型
		int refreshType = intent.getIntExtra(AppConstants.actionType, 0);

		// 刷新最外侧未读消息数据
		String[] ids = intent.getStringArrayExtra(AppConstants.actionId);
		// An empty list is skipped, so notifyDataSetChanged runs only when there are rows to
		// update.
		if ((refreshType == AppConstants.requestCode1012) && (morepuba.chatAdapter.items.size() > 0))
		{
			// Each row's "nmsg" is overwritten with the countUnreadByH result for configFlag and
			// the row's "p6".
			for (int i = 0; i < morepuba.chatAdapter.items.size(); i++)
			{
				// 夜店的数字变化
				((HashMap) morepuba.chatAdapter.items.get(i)).put("nmsg", String.valueOf(morepuba.db.countUnreadByH(ServiceProxy.configFlag, (String) ((HashMap) morepuba.chatAdapter.items.get(i)).get("p6"))));
			}
			morepuba.chatAdapter.notifyDataSetChanged();
		}
	}
}
