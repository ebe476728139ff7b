/*
 * Handles broadcast replies for sjw_myggg. The first actionId entry is a task key and the optional
 * second is a count. Codes 1061 and 1062 rebuild the two spinner adapters from stored sections "1"
 * and "2". Code 1063 saves the fetched item list under its type and shows it. Codes 1002 and 1003
 * call refreshAll and post a delayed 12315 message that ShowHandler turns into a retry.
 */
package app.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;

import app.pub.AppConstants;
import app.pub.MultiLineAdapter;

final class ReceiverListener extends BroadcastReceiver {

	final sjw_myggg activity;

	ReceiverListener(sjw_myggg activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		int iAction = intent.getIntExtra(AppConstants.actionType, 0);
		String[] iId = intent.getStringArrayExtra(AppConstants.actionId);
		String iVal = "0";
		int iCount = 0;
		if (iId != null) {
			if (iId.length > 0) {
				iVal = iId[0];
			}
			// A non-numeric count is swallowed and leaves iCount at 0, so the 1061 and 1062
			// branches then do nothing. For example, ["k", "3"] gives iVal "k" and iCount 3.
			if (iId.length > 1) {
				Integer iTmp = 0;
				try {
					iTmp = Integer.valueOf(iId[1]);
					iCount = iTmp;
				} catch (Exception e) {
				}
			}
		}
		if (iAction == AppConstants.requestCode1063) {
			this.activity.connManager.dismissLoadingBar();
			ArrayList<HashMap<String, String>> iList = this.activity.dataStore
					.takeTask(iVal);
			if (iList != null) {
				// A list with one row or none is cleared without saving. Otherwise row 0's "h"
				// value, or "0" if absent, names the type under which the whole list is saved and
				// then read back.
				if (iList.size() > 1) {
					this.activity.selectedType = iList.get(0).get("h");
					if (this.activity.selectedType == null) {
						this.activity.selectedType = "0";
					}
					this.activity.dataStore.saveBookContents(iList,
							this.activity.selectedType);
					this.activity.itemData = this.activity.dataStore
							.getBookContents(this.activity.selectedType);
					if (this.activity.itemData.size() > 0) {
						this.activity.showItems(this.activity.selectedType);
					}
				}
				iList.clear();
			}
		}
		if ((iAction == AppConstants.requestCode1002)
				|| (iAction == AppConstants.requestCode1003)) {
			if (!this.activity.listShown) {
				this.activity.refreshAll();
				// About 5000 ms later, ShowHandler calls showItems if the list is still hidden and
				// a selection is pending.
				this.activity.handler.sendMessageDelayed(
						this.activity.handler.obtainMessage(12315), 5000L);
			}
		}
		if (iAction == AppConstants.requestCode1061) {
			this.activity.connManager.dismissLoadingBar();
			ArrayList<String> list = null;
			MultiLineAdapter iAdap = null;
			// The spinner is rebuilt only when the count exceeds 1. Each row label is "qkh", a
			// space, then "bt", so a missing field prints as "null".
			if (iCount > 1) {
				this.activity.hzzsItems = this.activity.dataStore
						.getBookSections("1");
				list = new ArrayList<String>();
				if (this.activity.hzzsItems != null) {
					for (int i = 0; i < this.activity.hzzsItems.size(); i++) {
						list.add(this.activity.hzzsItems.get(i).get("qkh") + " "
								+ this.activity.hzzsItems.get(i).get("bt"));
					}
				}
				iAdap = new MultiLineAdapter(this.activity, list);
				this.activity.clfsSpinner.setAdapter(iAdap);
			}
		}
		if (iAction == AppConstants.requestCode1062) {
			this.activity.connManager.dismissLoadingBar();
			ArrayList<String> list = null;
			MultiLineAdapter iAdap = null;
			if (iCount > 1) {
				// Sections "2" feed hzzsSpinner and sections "1" feed clfsSpinner.
				// ButtonClickListener relies on this crossed pairing when it indexes the lists by
				// spinner position.
				this.activity.clfsItems = this.activity.dataStore
						.getBookSections("2");
				list = new ArrayList<String>();
				if (this.activity.clfsItems != null) {
					for (int i = 0; i < this.activity.clfsItems.size(); i++) {
						list.add(this.activity.clfsItems.get(i).get("qkh") + " "
								+ this.activity.clfsItems.get(i).get("bt"));
					}
				}
				iAdap = new MultiLineAdapter(this.activity, list);
				this.activity.hzzsSpinner.setAdapter(iAdap);
			}
		}

	}
}
