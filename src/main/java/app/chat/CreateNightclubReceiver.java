/*
 * Handles broadcast replies for the sjw_createnewyd screen and picks a branch from the actionType
 * extra. For request codes 1054 and 1056 it drains every queued result set from dataManager, takes
 * p1 from a set's first row as the result, and shows a success or failure toast. A 1056 reply also
 * removes the pending list row when it succeeds. A 1057 reply appends a page of rows and asks for
 * the next page when the page is full, while 1002 and 1003 only redraw the list.
 */
package app.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.pub.AppConstants;
import app.pub.ServiceProxy;
import app.pub.Utils;

import java.util.ArrayList;
import java.util.HashMap;

final class CreateNightclubReceiver extends BroadcastReceiver
{

	CreateNightclubReceiver(sjw_createnewyd owner)
	{
		activity = owner;
	}

	@Override
	public final void onReceive(Context context, Intent intent)
	{
		ArrayList rows;
		int type = intent.getIntExtra(AppConstants.actionType, 0);
		intent.getStringArrayExtra(AppConstants.actionId);
		if (type == AppConstants.requestCode1054)
		{
			// result keeps the p1 of the latest set that has one; a set without p1 leaves the
			// previous value in place. If no set has p1, "0" leads to the failure toast.
			String result = "0";
			// The loading bar is dismissed before the queue is read, even when nothing is queued.
			activity.netManager.dismissLoadingBar();
			// drain every queued result for this request
			for (ArrayList submitRows = activity.dataManager.takeTaskByType(String.valueOf(AppConstants.requestCode1054)); submitRows != null; submitRows = activity.dataManager.takeTaskByType(String.valueOf(AppConstants.requestCode1054)))
			{
				if (submitRows.size() > 0)
				{
					if (((HashMap)submitRows.get(0)).containsKey("p1"))
						result = (String)((HashMap)submitRows.get(0)).get("p1");
					if (result == null)
						result = "0";
				}
				submitRows.clear();
			}

			if (result.equals("1"))
				activity.netManager.showToast("\u63D0\u4EA4\u6210\u529F");
			else
				activity.netManager.showToast("\u63D0\u4EA4\u5931\u8D25");
		}
		if (type == AppConstants.requestCode1056)
		{
			String result = "0";
			activity.netManager.dismissLoadingBar();
			for (ArrayList reviewRows = activity.dataManager.takeTaskByType(String.valueOf(AppConstants.requestCode1056)); reviewRows != null; reviewRows = activity.dataManager.takeTaskByType(String.valueOf(AppConstants.requestCode1056)))
			{
				if (reviewRows.size() > 0)
				{
					if (((HashMap)reviewRows.get(0)).containsKey("p1"))
						result = (String)((HashMap)reviewRows.get(0)).get("p1");
					if (result == null)
						result = "0";
					// This check runs for each drained set, but because pendingPosition is reset
					// to -1 right after the removal, a second successful set cannot remove another
					// row.
					if (result.equals("1") && activity.pendingPosition >= 0)
					{
						// A successful review removes the row at pendingPosition once. Send and
						// kick leave it at -1, as they have no row.
						activity.listAdapter.items.remove(activity.pendingPosition);
						activity.pendingPosition = -1;
						activity.listAdapter.notifyDataSetChanged();
					}
				}
				reviewRows.clear();
			}

			if (result.equals("1"))
				activity.netManager.showToast("\u5BA1\u6838\u6307\u4EE4\u63D0\u4EA4\u6210\u529F");
			else
				activity.netManager.showToast("\u5BA1\u6838\u6307\u4EE4\u63D0\u4EA4\u5931\u8D25");
		}
		if (type == AppConstants.requestCode1057)
		{
			activity.netManager.dismissLoadingBar();
			rows = activity.dataManager.takeTaskByType(String.valueOf(AppConstants.requestCode1057));
			// Row 0 is skipped both in the size test and in the loop, so a reply needs at least
			// two rows to add anything; for example, 5 rows add items 1 to 4.
			if (rows != null && rows.size() > 1)
			{
				if (activity.listAdapter.items == null)
					activity.listAdapter.items = new ArrayList();
				for (int i = 1; i < rows.size(); i++)
					activity.listAdapter.items.add((HashMap)rows.get(i));

				activity.listAdapter.notifyDataSetChanged();
				// a full page came back, so request the next one
				if (rows.size() > 37)
				{
					// For example, 38 rows give 37 items and move pageCount from 1 to 2. Each full
					// reply re-enters this branch, so paging continues until a shorter page
					// arrives.
					activity.pageCount = activity.pageCount + 1;
					String key = Utils.newRequestId();
					java.util.ArrayList params = new ArrayList();
					params.add(String.valueOf(activity.pageCount));
					String payload = Utils.buildRequest("2", "0", activity.shopId, "0", "0", activity.shopId, "0", key, "1", "10", params, ServiceProxy.levelCode, null);
					ServiceProxy.submitRecord(key, AppConstants.requestCode1057, AppConstants.actionCreateYd, payload);
					activity.netManager.showLoadingBar();
				}
			}
		}
		// These codes take nothing from dataManager; they only make the adapter redraw its current
		// items.
		if (type == AppConstants.requestCode1002 || type == AppConstants.requestCode1003)
			activity.listAdapter.notifyDataSetChanged();
	}

	final sjw_createnewyd activity;
}
