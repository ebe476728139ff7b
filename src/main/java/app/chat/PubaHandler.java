/*
 * Handles a mode07 message carrying six strings by saving them as the local setting, writing the
 * current group record to currentGroupFile and starting the group chat screen. strList[5] decides
 * whether the group id is strList[2] or strList[4]. That id is also copied into ServiceProxy's
 * static userId, statusFlag and simCode fields, and the ispb record is refreshed with the login
 * setting before the chat activity starts.
 */
package app.chat;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import java.util.HashMap;

import app.pub.AppConstants;
import app.pub.ServiceProxy;
import app.pub.Utils;

/**
 * Built with the default Handler constructor, so messages run on the looper of the thread that
 * created it.
 */
final class PubaHandler extends Handler {
	
	final sjw_puba activity;
	
	PubaHandler(sjw_puba activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		// Expects exactly six strings. Null or any other length is ignored.
		if (msg.what == AppConstants.mode07) {
			// A non-null obj of any type other than String[] throws ClassCastException here.
			final String[] strList = (String[]) msg.obj;
			if (strList != null && strList.length == 6) {
				// All six are joined with "-" and saved under localKey, so {a,b,c,d,e,0} gives
				// "a-b-c-d-e-0".
				final StringBuilder sb = new StringBuilder(String.valueOf(strList[0])).append("-")
						.append(strList[1]).append("-").append(strList[2]).append("-")
						.append(strList[3]).append("-").append(strList[4])
						.append("-").append(strList[5]);
				// The joined setting is saved before branching, so both paths persist it.
				activity.pubaManager.saveSetting(AppConstants.localKey, sb.toString());
				ServiceProxy.configFlag = "12";
				Intent intent;
				// When strList[5] is "0", the group id is strList[2] and p2 is "b-d". Otherwise
				// the id is strList[4] and p2 also appends strList[5].
				if (strList[5].equals("0")) {
					final HashMap<String,String> hitem = new HashMap<String,String>();
					// Example: {a,b,c,d,e,0} gives p2 "b-d" and group id "c".
					hitem.put("p2", new StringBuilder(String.valueOf(strList[1])).append("-").append(
							strList[3]).toString());
					hitem.put("qunf", "spp");
					hitem.put("p21","点击即可与本夜店的所有朋友一起群聊");
					// p6 carries the group id chosen by this branch.
					hitem.put("p6", strList[2]);
					// The group record is written before the chat activity is started.
					Utils.saveToFile(hitem,AppConstants.currentGroupFile);
					intent = new Intent();
					intent.setClass(activity, sjw_chat_new.class);
					// userId "4" is set together with the chat_type extra of "4".
					ServiceProxy.userId = "4";
					ServiceProxy.statusFlag = strList[2]; 
					ServiceProxy.simCode = strList[2];
					// configFlag was set to "12" just above, so joinRoom always runs here.
					if (ServiceProxy.configFlag.equals("12")) {
						activity.pubaManager.refreshIspbRecord(ServiceProxy.statusFlag, 
								activity.pubaManager.getSetting(AppConstants.loginKey));
					}
					// The same group id is passed as both chat_group and chat_mem.
					intent.putExtra("chat_type","4");
					intent.putExtra("chat_group",strList[2]);
					intent.putExtra("chat_mem", strList[2]);
					activity.startActivity(intent);
				} else {
					final HashMap<String,String> hitem = new HashMap<String,String>();
					// Example: {a,b,c,d,e,7} gives p2 "b-d-7" and group id "e".
					hitem.put("p2", new StringBuilder(String.valueOf(strList[1])).append("-").append(
							strList[3]).append("-").append(strList[5]).toString());
					hitem.put("qunf", "spp");
					hitem.put("p6", strList[4]);
					hitem.put("p21","点击即可与本夜店的所有朋友一起群聊");
					Utils.saveToFile(hitem,AppConstants.currentGroupFile);
					intent = new Intent();
					intent.setClass(activity, sjw_chat_new.class);
					ServiceProxy.userId = "4";
					ServiceProxy.statusFlag = strList[4];
					ServiceProxy.simCode = strList[4];
					// As in the first branch, configFlag is "12" here, so the refresh always runs.
					if (ServiceProxy.configFlag.equals("12")) {
						activity.pubaManager.refreshIspbRecord(ServiceProxy.statusFlag, 
								activity.pubaManager.getSetting(AppConstants.loginKey));
					}
					intent.putExtra("chat_type","4");
					intent.putExtra("chat_group",strList[4]);
					intent.putExtra("chat_mem", strList[4]);
					activity.startActivity(intent);
				}
			}
		}
	}
	
}
