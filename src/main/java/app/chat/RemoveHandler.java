/*
 * Handles a tab14 message from the sjw_remove list by removing the row at index arg2. It sends a
 * type "16" request for that row's nickname under listKey, deletes the local blacklist entry and
 * drops the row.
 */
package app.chat;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;

import app.pub.AppConstants;
import app.pub.ServiceProxy;
import app.pub.Utils;

final class RemoveHandler extends Handler {
	
	final sjw_remove activity;
	
	RemoveHandler(sjw_remove activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		int reqCode = msg.arg1;
		if (reqCode == AppConstants.tab14) {
			int pos = msg.arg2;
			// The nickname is read before the row is removed below, since afterwards pos would
			// point at another entry.
			String nickName = (String) ((HashMap) activity.adapter.items.get(pos)).get("p1");
			String srcId = Utils.newRequestId();
			final ArrayList<String> lList = new ArrayList<String>();
			lList.add("1");
			String content = Utils.buildRequest("16", "0", activity.listKey, "0", "0", 
					nickName, "0", srcId, "1", "3", lList, ServiceProxy.levelCode, null);
			ServiceProxy.submitRecord(srcId, AppConstants.requestCode1047, "0", content);
			activity.manager.deleteBlacklistEntry(activity.listKey,nickName, "me1");
			activity.adapter.items.remove(pos);
			activity.adapter.notifyDataSetChanged();
		}
	}
	
}
