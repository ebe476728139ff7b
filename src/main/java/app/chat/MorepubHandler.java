package app.chat;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import java.util.HashMap;

import app.pub.Constants;
import app.pub.MessageUtil;
import app.pub.Session;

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
		if (msg.what == Constants.MSG_PUB)
		{
			// 进入夜店群聊
			if (msg.arg1 == Constants.ARG_PUB_CHAT)
			{
				String perS = (String) msg.obj;

				if (perS == null)
				{
					perS = "0";
				}
				if (perS.equals("SEL"))
				{
					// arg2 is the tapped row's position in chatAdapter.items; that row's "p6"
					// becomes both the chat group and the chat member.
					HashMap<String, String> m3SubMap = (HashMap<String, String>) morepuba.chatAdapter.items.get(msg.arg2);
					MessageUtil.updateChatEntry(m3SubMap, Constants.CHAT_LIST_KEY);

					Intent intent = new Intent();
					intent.setClass(morepuba, sjw_chat_new.class);
					// 夜店业务关注房间
					Session.chatType = "4";
					Session.chatGroup = (String) ((HashMap) morepuba.chatAdapter.items.get(msg.arg2)).get("p6");
					Session.chatMember = (String) ((HashMap) morepuba.chatAdapter.items.get(msg.arg2)).get("p6");
					intent.putExtra("chat_type", "4");
					intent.putExtra("chat_group", (String) ((HashMap) morepuba.chatAdapter.items.get(msg.arg2)).get("p6"));
					intent.putExtra("chat_mem", (String) ((HashMap) morepuba.chatAdapter.items.get(msg.arg2)).get("p6"));
					morepuba.startActivity(intent);
				}
			}
		}

		// 数据类
		if (msg.what == Constants.MSG_DATA)
		{
			// 刷新本地自己的夜店信息
			morepuba.loader.refreshPubInfo();
		}

		// qr 接收事件
		if (msg.what == Constants.MSG_QR)
		{
			String recordStr = "0";
			String[] records = null;

			// A QR result is used only when it is a String array of exactly six parts; anything
			// else does nothing.
			if (msg.obj != null)
			{
				records = (String[]) msg.obj;
				if ((records != null) && (records.length == 6))
				{
					// Parts are joined with "-", so a,b,c,d,e,f is saved as "a-b-c-d-e-f".
					recordStr = records[0] + "-" + records[1] + "-" + records[2] + "-" + records[3] + "-" + records[4] + "-" + records[5];

					// 保存扫描到的夜店信息
					morepuba.dataStore.saveValue(Constants.KEY_QR_RECORD, recordStr);

					// When records[5] is "0", records[2] is the group id; otherwise records[4] is,
					// and records[5] is added to the title.
					if (records[5].equals("0"))
					{
						// 加入单群
						Session.chatGroup = records[2];
						Session.chatMember = records[2];
						
						// m3数据初始化
						HashMap<String, String> tempMap = new HashMap<String, String>();
						tempMap.put("p2", records[1] + "-" + records[3]);
						tempMap.put("qunf", "spp");
						tempMap.put("p21", "点击即可与本夜店的所有朋友一起群聊");
						tempMap.put("p6", records[2]);

						// 切换房间
						if (Session.currentState.equals("12"))
						{
							// The stored room is switched only in state "12", and
							// Session.chatGroup must already hold the new group before this call.
							morepuba.dataStore.switchRoom(Session.chatGroup, morepuba.dataStore.getValue(Constants.KEY_ROOM));
						}

						MessageUtil.updateChatEntry(tempMap, Constants.CHAT_LIST_KEY);
					}
					else
					{
						// 加入多群
						Session.chatGroup = records[4];
						Session.chatMember = records[4];
						
						// m3数据初始化
						HashMap<String, String> tempMap = new HashMap<String, String>();
						tempMap.put("p2", records[1] + "-" + records[3] + "-" + records[5]);
						tempMap.put("qunf", "spp");
						tempMap.put("p21", "点击即可与本夜店的所有朋友一起群聊");
						tempMap.put("p6", records[4]);

						// 切换房间
						if (Session.currentState.equals("12"))
						{
							morepuba.dataStore.switchRoom(Session.chatGroup, morepuba.dataStore.getValue(Constants.KEY_ROOM));
						}

						MessageUtil.updateChatEntry(tempMap, Constants.CHAT_LIST_KEY);
					}

					// Both branches end here, opening the group chat with the same id as group and
					// member.
					Intent intent = new Intent();
					intent.setClass(morepuba, sjw_chat_new.class);
					Session.chatType = "4";
					intent.putExtra("chat_type", "4");
					intent.putExtra("chat_group", Session.chatGroup);
					intent.putExtra("chat_mem", Session.chatMember);
					morepuba.startActivity(intent);
				}
			}
		}
	}
}
