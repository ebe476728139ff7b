/*
 * Handles messages for the more-pubs page by msg.what. A mode08/tab02 "SEL" message opens the
 * group chat for the list row at arg2. A mode01 message reloads the stored records with their
 * unread counts. A mode07 message takes a six-field scanned record, stores it, picks the group and
 * writes the current-group file. Both chat paths set static ServiceProxy fields before starting
 * sjw_chat_new.
 */
package app.chat;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import java.util.HashMap;

import app.pub.AppConstants;
import app.pub.Utils;
import app.pub.ServiceProxy;

/**
 * 更多夜店1的Handler
 */
final class MorepubHandler extends Handler
{
	final sjw_morepuba morepuba;

	MorepubHandler(sjw_morepuba morepuba)
	{
		this.morepuba = morepuba;
	}

	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public final void handleMessage(Message msg)
	{
		// 夜店类
		if (msg.what == AppConstants.mode08)
		{
			// 进入夜店群聊
			if (msg.arg1 == AppConstants.tab02)
			{
				// msg.obj must be a String or null, since any other type makes the cast throw;
				// null becomes "0", so only the exact text "SEL" opens a chat.
				String perS = (String) msg.obj;

				if (perS == null)
				{
					perS = "0";
				}
				if (perS.equals("SEL"))
				{
					// arg2 is the row index into chatAdapter.items, and an index out of range
					// throws. The row map is saved as the current-group file before the chat
					// starts.
					HashMap<String, String> m3SubMap = (HashMap<String, String>) morepuba.chatAdapter.items.get(msg.arg2);
					Utils.saveToFile(m3SubMap, AppConstants.currentGroupFile);

					Intent intent = new Intent();
					intent.setClass(morepuba, sjw_chat_new.class);
					// 夜店业务关注房间
					ServiceProxy.userId = "4";
					// The row's "p6" value fills statusFlag, simCode and both chat extras alike.
					ServiceProxy.statusFlag = (String) ((HashMap) morepuba.chatAdapter.items.get(msg.arg2)).get("p6");
					ServiceProxy.simCode = (String) ((HashMap) morepuba.chatAdapter.items.get(msg.arg2)).get("p6");
					intent.putExtra("chat_type", "4");
					intent.putExtra("chat_group", (String) ((HashMap) morepuba.chatAdapter.items.get(msg.arg2)).get("p6"));
					intent.putExtra("chat_mem", (String) ((HashMap) morepuba.chatAdapter.items.get(msg.arg2)).get("p6"));
					morepuba.startActivity(intent);
				}
			}
		}

		// 数据类
		if (msg.what == AppConstants.mode01)
		{
			// 刷新本地自己的夜店信息: the stored records again, each with its unread count, as in
			// onResume.
			java.util.ArrayList ispbList = morepuba.db.getIspbRecords(morepuba.db.getSetting(AppConstants.loginKey));
			// When there are no stored records, the adapter keeps its old items and is not
			// redrawn.
			if (ispbList.size() > 0)
			{
				// Each record's "nmsg" becomes its unread count, as text, for configFlag and the
				// record's "p6".
				for (int i = 0; i < ispbList.size(); i++)
				{
					((HashMap) ispbList.get(i)).put("nmsg", String.valueOf(morepuba.db.countUnreadByH(ServiceProxy.configFlag,
							(String) ((HashMap) ispbList.get(i)).get("p6"))));
				}
				morepuba.chatAdapter.items = ispbList;
				morepuba.chatAdapter.notifyDataSetChanged();
			}
		}

		// qr 接收事件
		if (msg.what == AppConstants.mode07)
		{
			String recordStr = "0";
			String[] records = null;

			if (msg.obj != null)
			{
				records = (String[]) msg.obj;
				// Only a record with exactly six fields is used; any other length, or a null obj,
				// does nothing.
				if ((records != null) && (records.length == 6))
				{
					// Fields are joined with hyphens, so {"a","b","c","d","e","0"} is stored as
					// "a-b-c-d-e-0".
					recordStr = records[0] + "-" + records[1] + "-" + records[2] + "-" + records[3] + "-" + records[4] + "-" + records[5];

					// 保存扫描到的夜店信息
					morepuba.db.saveSetting(AppConstants.localKey, recordStr);

					// A last field of "0" makes field 2 the group, with a "p2" like "b-d"; any
					// other value makes field 4 the group, with a "p2" like "b-d-f".
					if (records[5].equals("0"))
					{
						// 加入单群
						ServiceProxy.statusFlag = records[2];
						ServiceProxy.simCode = records[2];
						
						// m3数据初始化
						HashMap<String, String> tempMap = new HashMap<String, String>();
						tempMap.put("p2", records[1] + "-" + records[3]);
						tempMap.put("qunf", "spp");
						tempMap.put("p21", "点击即可与本夜店的所有朋友一起群聊");
						tempMap.put("p6", records[2]);

						// 切换房间
						if (ServiceProxy.configFlag.equals("12"))
						{
							// The stored room is switched only in state "12", and
							// ServiceProxy.statusFlag must already hold the new group before this call.
							morepuba.db.refreshIspbRecord(ServiceProxy.statusFlag, morepuba.db.getSetting(AppConstants.loginKey));
						}

						Utils.saveToFile(tempMap, AppConstants.currentGroupFile);
					}
					else
					{
						// 加入多群
						ServiceProxy.statusFlag = records[4];
						ServiceProxy.simCode = records[4];
						
						// m3数据初始化
						HashMap<String, String> tempMap = new HashMap<String, String>();
						tempMap.put("p2", records[1] + "-" + records[3] + "-" + records[5]);
						tempMap.put("qunf", "spp");
						tempMap.put("p21", "点击即可与本夜店的所有朋友一起群聊");
						tempMap.put("p6", records[4]);

						// 切换房间
						if (ServiceProxy.configFlag.equals("12"))
						{
							morepuba.db.refreshIspbRecord(ServiceProxy.statusFlag, morepuba.db.getSetting(AppConstants.loginKey));
						}

						Utils.saveToFile(tempMap, AppConstants.currentGroupFile);
					}

					// Both extras come from statusFlag and simCode, which the branch above set to
					// the same group.
					Intent intent = new Intent();
					intent.setClass(morepuba, sjw_chat_new.class);
					ServiceProxy.userId = "4";
					intent.putExtra("chat_type", "4");
					intent.putExtra("chat_group", ServiceProxy.statusFlag);
					intent.putExtra("chat_mem", ServiceProxy.simCode);
					morepuba.startActivity(intent);
				}
			}
		}
	}
}
