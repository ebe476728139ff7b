/*
 * Processes dialog results for the sjw_createnewyd screen on the Handler's thread. A mode12
 * message writes the dialog text into one of three fields, chosen by arg1. A mode08 message with
 * tab17 remembers the tapped row's p9 and p10 values and its position, then opens a two-choice
 * dialog. The resulting mode11 message uses those remembered values to send op "7" or op "8" under
 * request code 1056.
 */
package app.chat;

import android.os.Handler;
import android.os.Message;

import app.pub.AppConstants;
import app.pub.ServiceProxy;
import app.pub.Utils;

import java.util.ArrayList;
import java.util.HashMap;

final class CreateNightclubHandler extends Handler
{

	CreateNightclubHandler(sjw_createnewyd owner)
	{
		activity = owner;
	}

	@Override
	public final void handleMessage(Message message)
	{
		if (message.what == AppConstants.mode12)
		{
			String text = (String)message.obj;
			if (message.arg1 == 1)
				activity.mcText.setText(text);
			if (message.arg1 == 2)
				activity.dzText.setText(text);
			if (message.arg1 == 3)
				activity.dhText.setText(text);
		}
		if (message.what == AppConstants.mode08)
		{
			if (message.arg1 == AppConstants.tab17)
			{
				// arg2 indexes listAdapter.items. pendingPosition is stored so that
				// CreateNightclubReceiver can remove that row after a successful reply. It is set
				// even when p9 or p10 is missing and no dialog opens.
				activity.pendingP9 = (String)((HashMap)activity.listAdapter.items.get(message.arg2)).get("p9");
				activity.pendingP10 = (String)((HashMap)activity.listAdapter.items.get(message.arg2)).get("p10");
				activity.pendingPosition = message.arg2;
				if (activity.pendingP9 != null && activity.pendingP10 != null)
					activity.netManager.showSimpleEditDialog(AppConstants.mode11, "\u5982\u679C\u62D2\u7EDD\uFF0C\u8BF7\u8F93\u5165\u7406\u7531", "\u901A\u8FC7", "\u62D2\u7EDD");
			}
		}
		if (message.what == AppConstants.mode11)
		{
			String reason = (String)message.obj;
			if (message.arg1 == 1)
			{
				String key = Utils.newRequestId();
				java.util.ArrayList params = new ArrayList();
				params.add(activity.pendingP9);
				// The row's p10 goes into the slot where the click listener passes shopId.
				String payload = Utils.buildRequest("15", "0", activity.shopId, "0", "0", activity.pendingP10, "0", key, "1", "7", params, ServiceProxy.levelCode, null);
				ServiceProxy.submitRecord(key, AppConstants.requestCode1056, AppConstants.actionCreateYd, payload);
				activity.netManager.showLoadingBar();
			}
			if (message.arg1 == 2)
			{
				String key = Utils.newRequestId();
				java.util.ArrayList params = new ArrayList();
				params.add(activity.pendingP9);
				// Only op "8" carries the dialog text as a second parameter; the arg1 == 1 case
				// ignores it.
				params.add(reason);
				String payload = Utils.buildRequest("15", "0", activity.shopId, "0", "0", activity.pendingP10, "0", key, "1", "8", params, ServiceProxy.levelCode, null);
				ServiceProxy.submitRecord(key, AppConstants.requestCode1056, AppConstants.actionCreateYd, payload);
				activity.netManager.showLoadingBar();
			}
		}
	}

	final sjw_createnewyd activity;
}
