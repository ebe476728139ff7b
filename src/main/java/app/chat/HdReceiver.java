/*
 * Handles broadcast replies for sjw_newhd, acting only on the requestCode1014 hide-status reply.
 * The first actionId entry is the key for taking the stored result list from settings. A "p1" of
 * "1" in the first row counts as success. Success flips hideMode, stores it as "p34" in
 * ServiceProxy.paramMap, saves that map with saveUser and syncs the check box.
 */
package app.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;

import app.pub.AppConstants;
import app.pub.ServiceProxy;

final class HdReceiver extends BroadcastReceiver {

	final sjw_newhd activity;

	HdReceiver(sjw_newhd activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String iResult = intent.getStringExtra(AppConstants.actionResult);
		int iAction = intent.getIntExtra(AppConstants.actionType, 0);

		String[] iId = intent.getStringArrayExtra(AppConstants.actionId);
		// A missing or empty id array falls back to key "0".
		String iVal = "0";
		if ((iId != null) && (iId.length > 0)) {
			iVal = iId[0];
		}
		if (iAction == AppConstants.requestCode1014) {
			this.activity.loader.dismissLoadingBar();
			// The flag stays "0", a failure, when the list is null or empty or its first row lacks
			// "p1".
			String iFlag = "0";
			ArrayList<HashMap<String, String>> iList = this.activity.settings
					.takeTask(iVal);
			if (iList != null) {
				if ((iList.size() > 0) && (iList.get(0).containsKey("p1"))) {
					iFlag = iList.get(0).get("p1");
				}
				iList.clear();
			}
			if (iFlag.equals("1")) {
				this.activity.loader.showToast("设置成功");
				if (this.activity.hideMode.equals("1")) {
					this.activity.hideMode = "2";
				} else {
					this.activity.hideMode = "1";
				}
				ServiceProxy.paramMap.put("p34", this.activity.hideMode);
				this.activity.settings.saveUser(ServiceProxy.paramMap);
				// hideMode "1" maps to a checked box and any other value to unchecked.
				if (this.activity.hideMode.equals("1")) {
					this.activity.hideStatusCheck.setChecked(true);
				} else {
					this.activity.hideStatusCheck.setChecked(false);
				}
			} else {
				this.activity.loader.showToast("设置失败");
			}
		}
	}
}
