/*
 * Handles clicks on the sjw_createnewyd screen. A time gate first drops rapid repeats, then each
 * matching view runs its own action. The field views open an edit dialog whose text comes back to
 * CreateNightclubHandler under mode12. The add, confirm, cancel, fetch and show buttons build a
 * request with Utils.buildRequest and send it under request code 1054, 1056 or 1057, and
 * CreateNightclubReceiver handles the replies. All three classes share state through fields on the
 * activity, such as pendingPosition, pageCount and listAdapter.items, and through static fields on
 * ServiceProxy.
 */
package app.chat;

import android.content.Intent;
import android.os.RemoteException;
import android.view.View;

import app.pub.AppConstants;
import app.pub.ServiceProxy;
import app.pub.Utils;

import java.util.ArrayList;
import java.util.Date;

final class CreateNightclubClickListener
	implements android.view.View.OnClickListener
{

	CreateNightclubClickListener(sjw_createnewyd owner)
	{
		activity = owner;
	}

	@Override
	public final void onClick(View view)
	{
		// lastTime changes only when a click passes the gate, so the delay is measured from the
		// last accepted click. For example, taps at 0, shortDelayMs/2 and shortDelayMs all count
		// against the tap at 0, and only the first of them goes through.
		activity.now = (new Date()).getTime();
		// ignore clicks that follow the previous one too quickly
		if (activity.now - activity.lastTime <= AppConstants.shortDelayMs)
			return;
		activity.lastTime = activity.now;
		// The view checks are separate ifs, not else-ifs, so the comparisons below still run after
		// exit() returns.
		if (activity.cdButton.equals(view))
			activity.exit();
		if (activity.avatarView.equals(view))
		{
			activity.cleanPageData();
			// ServiceProxy.channelName is static, so it is set to "YD" before dealph_new starts
			// and is already in place when that activity runs; cleanPageData runs before either
			// step.
			ServiceProxy.channelName = "YD";
			Intent intent1 = new Intent();
			intent1.setType("image/*");
			// Because the class is explicit, this GET_CONTENT intent goes straight to dealph_new
			// rather than to a chooser, and its result comes back tagged with kindFour.
			intent1.setClass(activity, dealph_new.class);
			intent1.setAction("android.intent.action.GET_CONTENT");
			activity.startActivityForResult(intent1, AppConstants.kindFour);
		}
		// The layout and its icon open the same dialog. The second argument, 1, 2 or 3, matches
		// the arg1 cases that CreateNightclubHandler maps to mcText, dzText and dhText.
		if (activity.selMcLayout.equals(view))
			activity.netManager.showEditDialog(AppConstants.mode12, 1, "\u8BF7\u8F93\u5165\u591C\u5E97\u540D\u79F0", "\u786E\u5B9A", "\u653E\u5F03");
		if (activity.mcIcon.equals(view))
			activity.netManager.showEditDialog(AppConstants.mode12, 1, "\u8BF7\u8F93\u5165\u591C\u5E97\u540D\u79F0", "\u786E\u5B9A", "\u653E\u5F03");
		if (activity.selDzLayout.equals(view))
			activity.netManager.showEditDialog(AppConstants.mode12, 2, "\u8BF7\u8F93\u5165\u591C\u5E97\u5730\u5740", "\u786E\u5B9A", "\u653E\u5F03");
		if (activity.dzIcon.equals(view))
			activity.netManager.showEditDialog(AppConstants.mode12, 2, "\u8BF7\u8F93\u5165\u591C\u5E97\u5730\u5740", "\u786E\u5B9A", "\u653E\u5F03");
		if (activity.selDhLayout.equals(view))
			activity.netManager.showEditDialog(AppConstants.mode12, 3, "\u8BF7\u8F93\u5165\u591C\u5E97\u7535\u8BDD", "\u786E\u5B9A", "\u653E\u5F03");
		if (activity.dhIcon.equals(view))
			activity.netManager.showEditDialog(AppConstants.mode12, 3, "\u8BF7\u8F93\u5165\u591C\u5E97\u7535\u8BDD", "\u786E\u5B9A", "\u653E\u5F03");
		if (activity.selJwdLayout.equals(view))
		{
			// pendingCount is set to 100 before sjw_getlocal starts. The add branch requires it to
			// equal 10, so creation stays blocked until it is changed to 10.
			ServiceProxy.pendingCount = 100;
			Intent intent = new Intent();
			intent.setClass(activity, sjw_getlocal.class);
			activity.startActivity(intent);
		}
		if (activity.jwdIcon.equals(view))
		{
			ServiceProxy.pendingCount = 100;
			Intent intent2 = new Intent();
			intent2.setClass(activity, sjw_getlocal.class);
			activity.startActivity(intent2);
		}
		if (activity.addButton.equals(view))
		{
			// error holds "0" for no error, and each failed check overwrites it. The toast
			// therefore shows the message of the last failing check in the order icon, location,
			// name, address, phone; with both name and phone empty, the phone message is shown.
			String error = "0";
			if (!activity.photoChanged)
				error = "\u8BF7\u8BBE\u7F6E\u591C\u5E97\u56FE\u6807";
			if (ServiceProxy.pendingCount != 10)
				error = "\u8BF7\u5148\u5B9A\u4F4D";
			String name = activity.mcText.getText().toString();
			String phone = activity.dhText.getText().toString();
			String address = activity.dzText.getText().toString();
			// A null value becomes "0", which the checks below treat the same as empty text, so
			// typing a literal "0" is rejected too.
			if (name == null)
				name = "0";
			if (address == null)
				address = "0";
			if (phone == null)
				phone = "0";
			if (name.equals("0") || name.length() <= 0)
				error = "\u8BF7\u8F93\u5165\u591C\u5E97\u540D\u79F0";
			if (address.equals("0") || address.length() <= 0)
				error = "\u8BF7\u8F93\u5165\u591C\u5E97\u5730\u5740";
			if (phone.equals("0") || phone.length() <= 0)
				error = "\u8BF7\u8F93\u5165\u591C\u5E97\u7535\u8BDD";
			if (error.equals("0"))
			{
				String key = Utils.newRequestId();
				// The server reads these by position: name, phone, longitude, latitude, address,
				// area, then modeFlag with imageDir removed. For example, modeFlag "abc123"
				// with imageDir "abc" gives "123".
				java.util.ArrayList params = new ArrayList();
				params.add(name);
				params.add(phone);
				params.add(activity.dataManager.getSetting(AppConstants.longitudeKey));
				params.add(activity.dataManager.getSetting(AppConstants.latitudeKey));
				params.add(address);
				params.add(activity.dataManager.getSetting(AppConstants.myAreaSnKey));
				params.add(ServiceProxy.modeFlag.replace(ServiceProxy.imageDir, ""));
				// shopId fills two slots of the request, and the same key goes into the payload
				// and into authorizeExtended.
				String payload = Utils.buildRequest(ServiceProxy.configFlag, "0", activity.shopId, "0", "0", activity.shopId, "0", key, "1", "9", params, ServiceProxy.levelCode, null);
				// Unlike the other requests, this one goes straight through remoteService. With no
				// remote service set, the click shows no toast and no spinner.
				if (ServiceProxy.remoteService != null)
					try
					{
						ServiceProxy.remoteService.authorizeExtended(key, AppConstants.requestCode1054, AppConstants.actionCreateYd, payload, ServiceProxy.modeFlag);
						// The spinner shows only after authorizeExtended returns. A RemoteException
						// leaves the screen unchanged.
						activity.netManager.showLoadingBar();
					}
					catch (RemoteException e) { }
			} else
			{
				activity.netManager.showToast(error);
			}
		}
		// Confirm and cancel both send the searchInput text under request code 1056: confirm as op
		// "7" with one parameter, cancel as op "8" with two.
		if (activity.confirmButton.equals(view))
		{
			String message = activity.searchInput.getText().toString();
			if (message != null)
			{
				String key = Utils.newRequestId();
				java.util.ArrayList params = new ArrayList();
				params.add(message);
				// This uses request code 1056, the same as the review actions in the handler, so
				// the receiver's 1056 branch handles the reply; with no row pending it removes none.
				activity.pendingPosition = -1;
				String payload = Utils.buildRequest("15", "0", activity.shopId, "0", "0", activity.shopId, "0", key, "1", "7", params, ServiceProxy.levelCode, null);
				ServiceProxy.submitRecord(key, AppConstants.requestCode1056, AppConstants.actionCreateYd, payload);
				activity.netManager.showLoadingBar();
			}
		}
		if (activity.cancelButton.equals(view))
		{
			String message = activity.searchInput.getText().toString();
			if (message != null)
			{
				String key = Utils.newRequestId();
				java.util.ArrayList params = new ArrayList();
				params.add(message);
				// A fixed text fills the second parameter, the slot where the handler's op "8"
				// sends the reason typed into the dialog.
				params.add("\u4F60OUT\u4E86");
				activity.pendingPosition = -1;
				String payload = Utils.buildRequest("15", "0", activity.shopId, "0", "0", activity.shopId, "0", key, "1", "8", params, ServiceProxy.levelCode, null);
				ServiceProxy.submitRecord(key, AppConstants.requestCode1056, AppConstants.actionCreateYd, payload);
				activity.netManager.showLoadingBar();
			}
		}
		// Fetch clears the list only when it exists and leaves both views as they are.
		if (activity.fetchButton.equals(view))
		{
			String key = Utils.newRequestId();
			java.util.ArrayList params = new ArrayList();
			params.add("1");
			// Refresh starts again at page 1 on an empty list, as the receiver appends the reply
			// and pages on from pageCount.
			activity.pageCount = 1;
			if (activity.listAdapter.items != null)
				activity.listAdapter.items.clear();
			activity.listAdapter.notifyDataSetChanged();
			String payload = Utils.buildRequest("2", "0", activity.shopId, "0", "0", activity.shopId, "0", key, "1", "10", params, ServiceProxy.levelCode, null);
			ServiceProxy.submitRecord(key, AppConstants.requestCode1057, AppConstants.actionCreateYd, payload);
			activity.netManager.showLoadingBar();
		}
		if (activity.showButton.equals(view))
		{
			// Show creates the list if it is missing, then switches scrollView out for shopList; 8
			// and 0 are View.GONE and View.VISIBLE. It asks for page pageCount, which is 1 here,
			// while fetch sends a literal "1".
			activity.pageCount = 1;
			if (activity.listAdapter.items == null)
				activity.listAdapter.items = new ArrayList();
			activity.listAdapter.items.clear();
			activity.scrollView.setVisibility(8);
			activity.shopList.setVisibility(0);
			String key = Utils.newRequestId();
			java.util.ArrayList params = new ArrayList();
			params.add(String.valueOf(activity.pageCount));
			String payload = Utils.buildRequest("2", "0", activity.shopId, "0", "0", activity.shopId, "0", key, "1", "10", params, ServiceProxy.levelCode, null);
			ServiceProxy.submitRecord(key, AppConstants.requestCode1057, AppConstants.actionCreateYd, payload);
			activity.netManager.showLoadingBar();
		}
	}

	/**
	 * This is the owner screen whose views and fields every branch reads and writes; the listener
	 * keeps no state of its own.
	 */
	final sjw_createnewyd activity;
}
