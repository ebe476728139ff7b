package app.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;

import app.pub.AppConstants;

/**
 * 刷新关注页的广播接收器
 */
final class GuanzhuRefreshReceiver extends BroadcastReceiver
{
	/**
	 * Holds the follow page whose lists this receiver reloads.
	 */
	final sjw_guanzhu guanzhu;

	GuanzhuRefreshReceiver(sjw_guanzhu paramGuanzhu)
	{
		this.guanzhu = paramGuanzhu;
	}

	@Override
	@SuppressWarnings({ "unchecked"})
	public final void onReceive(Context context, Intent intent)
	{
		// 刷新广播类型
		int refreshType = intent.getIntExtra(AppConstants.actionType, 0);

		// 更新关注页空间信息
		if(refreshType == AppConstants.unfollowCmd)
		{
			guanzhu.showTab(guanzhu.currentTab);//刷新好友列表页
			
			// 逐个取出待处理的刷新数据，直到没有为止
			ArrayList<HashMap<String, String>> m1List = guanzhu.db.takeTaskByType(String.valueOf(AppConstants.unfollowCmd));
			String status = null;
			// Drains every pending batch; the loop stops only when takeTaskByType returns null,
			// so an empty batch is skipped and the next one is still fetched.
			while (m1List != null)
			{
				if(m1List.size() > 0)
				{
					status = m1List.get(0).get("p1");
					// A missing "p1" counts as "0", so only an explicit "1" reloads the follow
					// list.
					if (status == null)
						status = "0";

					if (status.equals("1")) 
					{
						// 获取关注列表
						guanzhu.db.deleteGzRecord(guanzhu.lastId, guanzhu.userId);
						guanzhu.fansList = guanzhu.db.getGzRecords(guanzhu.userId);

						if (guanzhu.fansList != null) 
						{
							guanzhu.mutualAdapter.items = guanzhu.fansList;
						}
						else 
						{
							guanzhu.mutualAdapter.items.clear();
						}
						// The own user is dropped before notifyDataSetChanged so the redraw does
						// not show it.
						guanzhu.mutualAdapter.removeCurrentUser();
						guanzhu.mutualAdapter.notifyDataSetChanged();
					}

				}
			
				m1List.clear();
				m1List = guanzhu.db.takeTaskByType(String.valueOf(AppConstants.unfollowCmd));
			}
		}
	}
}
