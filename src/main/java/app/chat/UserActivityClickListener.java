/*
 * Routes every click on the member screen's views to an action. It first drops clicks that come
 * too soon after the last accepted one. It then compares the clicked view with each view field of
 * the activity in turn. Some branches build a request with Utils.buildRequest and send it through
 * ServiceProxy.remoteService.authorize under a fresh sessionId. Others start another activity. The
 * checks are separate ifs with no early return, so all of them run for every accepted click.
 */
package app.chat;

import android.content.Intent;
import android.os.RemoteException;
import android.view.View;

import java.util.ArrayList;
import java.util.Date;

import app.pub.AppConstants;
import app.pub.ServiceProxy;
import app.pub.Utils;

final class UserActivityClickListener implements View.OnClickListener {
	final sjw_ydpp_user activity;
	UserActivityClickListener(final sjw_ydpp_user _act) {
		activity = _act;
	}
	@Override
	public final void onClick(final View v) {
		// pageCount holds the time of this click and pageNo the time of the last accepted one.
		// pageNo is updated only when a click passes. A burst of quick taps is therefore measured
		// from the first accepted tap, not from the previous tap.
		activity.pageCount = new Date().getTime();
		long cgap = activity.pageCount - activity.pageNo;
		if (cgap <= AppConstants.shortDelayMs)
			return;
		else
			activity.pageNo = activity.pageCount;
		
		// goBack does not end the method, so the later view checks still run.
		if (activity.backButton.equals(v)) {
			activity.goBack();
		};

		if (activity.editButton.equals(v)){
			// A fresh session id is stored on the activity so the built request and authorize
			// carry the same id.
			activity.sessionId = Utils.newRequestId();
			// The arguments are the group id and "2". This request differs from the radio2Layout
			// one only in its sixth-from-last field, "3" versus "6".
			ArrayList<String> argList2 = new ArrayList<String>();
			argList2.add(activity.groupId);			
			argList2.add("2");
			String rawJson2 = Utils.buildRequest(
					ServiceProxy.configFlag, "0", activity.selfId, "0", "0", 
					activity.selfId, "0", activity.sessionId, "1", "3", 
					argList2, ServiceProxy.levelCode, null);			
			// Message 7 is shown even when remoteService is null and nothing is sent.
			activity.requestSender.showMessageByCode(7);
			if (ServiceProxy.remoteService != null){
				try {
					ServiceProxy.remoteService.authorize(
							activity.sessionId, AppConstants.requestCode1026, "0", rawJson2);
				} catch (final RemoteException e) {
					Utils.handleRemoteError(activity);
				}
			}			
		}		
		activity.radio1Layout.equals(v);
		if (activity.statusView.equals(v)){
			sjw_ydpp_user.reloadFirstPage(activity);
		}
		if (activity.radio2Layout.equals(v)){
			activity.sessionId = Utils.newRequestId();
			ArrayList<String> argList2 = new ArrayList<String>();
			argList2.add(activity.groupId);			
			argList2.add("2");
			String rawJson2 = Utils.buildRequest(
					ServiceProxy.configFlag, "0", activity.selfId, "0", "0", 
					activity.selfId, "0", activity.sessionId, "1", "6", 
					argList2, ServiceProxy.levelCode, null);			
			activity.requestSender.showMessageByCode(7);
			if (ServiceProxy.remoteService != null){
				try {
					ServiceProxy.remoteService.authorize(
							activity.sessionId, AppConstants.requestCode1026, "0", rawJson2);
				} catch (final RemoteException e) {
					Utils.handleRemoteError(activity);
				}
			}							
		}
		// ServiceProxy's static userId, statusFlag and simCode are set before sjw_chat_new starts.
		// The intent extras carry the chat type "4" and the group id.
		if (activity.qunliaoLayout.equals(v)){
			final Intent intent = new Intent();
			intent.setClass(activity, sjw_chat_new.class);
			ServiceProxy.userId = "4";
			ServiceProxy.statusFlag = activity.groupId;
			ServiceProxy.simCode = activity.groupId;			
			intent.putExtra("chat_type", "4");
			intent.putExtra("chat_group", activity.groupId);
			intent.putExtra("chat_mem", activity.groupId);
			activity.startActivity(intent);
			// Passing 0 and 0 turns off the activity transition animation.
			activity.overridePendingTransition(0, 0);
		}
		if (activity.danliaoLayout.equals(v)){
			final Intent intent = new Intent();
			intent.setClass(activity, sjw_msg_center.class);
			intent.putExtra("bott", false);
			activity.startActivity(intent);
			activity.overridePendingTransition(0, 0);
		}
		activity.memLayout.equals(v);
		if (activity.cityLayout.equals(v)){
			activity.requestSender.showAreaDialog(AppConstants.mode07);
		}
		if (activity.guanliLayout.equals(v)){
			// The lookup is keyed by ServiceProxy.statusFlag, not activity.groupId. A result of
			// "0" shows a toast. Any other value opens sjw_glyd.
			String checkValue = activity.dataStore.getBlockType(activity.selfId, ServiceProxy.statusFlag);
			if (checkValue.equals("0")){
				activity.requestSender.showToast("你不是本夜店的管理员");
			}else{
				final Intent intent = new Intent();
				intent.setClass(activity, sjw_glyd.class);
				activity.startActivity(intent);
			}
		}		
		if (activity.moreLayout.equals(v)){
			final Intent intent = new Intent();
			intent.setClass(activity, sjw_moreyd.class);
			activity.startActivity(intent);
		}		
	}
}
