/*
 * Handles the member screen's Messages, dispatching on msg.what through independent if blocks.
 * mode08 with tab02 carries a list-row action in obj, which is SEL, LOOK or MORE. Its arg2 indexes
 * activity.messageList, whose entries are HashMaps keyed "p1" and "p2". Other codes dismiss the
 * loading bar, reload the first page, apply an area choice or submit a record. The area choice
 * rewrites groupId and ServiceProxy.statusFlag and then rebuilds the view.
 */
package app.chat;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.HashMap;

import app.pub.AppConstants;
import app.pub.ServiceProxy;
import app.pub.Utils;

final class UserActivityHandler extends Handler {
	final sjw_ydpp_user activity;
	UserActivityHandler(final sjw_ydpp_user _act) {
		activity = _act;
	}
	@Override
	public final void handleMessage(final Message msg) {

		if (msg.what == AppConstants.mode08) {
			if (msg.arg1 == AppConstants.tab02) {
				// obj must be a String here; any other type fails the cast.
				final String param = (String) msg.obj;
				if (param.equals("SEL")) {
					// The dialog title is built from the row's "p2" value, and "p1" is passed as
					// the dialog's target.
					String cmsg1 = "与"
					+ (String) ((HashMap) activity.messageList.get(msg.arg2)).get("p2")
					+ "搭讪";
					activity.requestSender.showDashanDialog(
							AppConstants.mode20, 
							(String) ((HashMap) activity.messageList.get(msg.arg2)).get("p1"),
							activity.selfId, 
							activity.groupId, cmsg1);
				}				
				if (param.equals("LOOK")) {
					// listPosition is recorded from the list's first visible row before the page
					// is left.
					activity.listPosition = activity.mainList
							.getFirstVisiblePosition();
					
					// The tapped row's map is written to currentUserFile, and sjw_page is then
					// opened with extra "iswb" set to 11.
					Utils.saveToFile((HashMap) activity.messageList.get(msg.arg2), AppConstants.currentUserFile);
					Intent intent = new Intent();
					intent.putExtra("iswb", 11);
					intent.setClass(activity, sjw_page.class);
					activity.startActivity(intent);
				}
				if (param.equals("MORE")) {
					// MORE pages only when loadMode > 0 and counts every tap. The adapter's
					// pageSize grows by 38 until it passes items.size(). Then the next page is
					// requested, but only while items stays under limitSize. With 100 items,
					// pageSize goes 38, 76, 114, and the next MORE sends the request.
					if (activity.loadMode > 0) {
						activity.loadMode += 1;
						if (activity.adapter.pageSize < activity.adapter.items.size()){
							activity.adapter.pageSize += 38;	
							ServiceProxy.memberPageSize = activity.adapter.pageSize;
							activity.adapter.removeCurrentUser();
							activity.adapter.notifyDataSetChanged();
						}else{
							if (activity.adapter.items.size() < AppConstants.limitSize){
								activity.sessionId = Utils.newRequestId();
								ArrayList<String> argList2 = new ArrayList<String>();
								argList2.add(activity.groupId);
								// The page number sent is the already incremented loadMode.
								argList2.add(String.valueOf(activity.loadMode));
								String rawJson2 = Utils.buildRequest(
										ServiceProxy.configFlag, "0", activity.selfId, "0", "0", 
										activity.selfId, "0", activity.sessionId, "1", "2", 
										argList2, ServiceProxy.levelCode, null);			
								// UserActivityReceiver dismisses this loading bar when the
								// requestCode1008 result arrives.
								activity.requestSender.showLoadingBar();
								if (ServiceProxy.remoteService != null){
									try {
										ServiceProxy.remoteService.authorize(
												activity.sessionId, AppConstants.requestCode1008, 
												AppConstants.actionYdppUser, rawJson2);
									} catch (final RemoteException e) {
										Utils.handleRemoteError(activity);
									}
								}
							}
						}
					}
				}
			}
		}
		if (msg.what == AppConstants.mode09){
				// obj must be a String array; it is passed unchanged to sendBubble.
				String[] checkArray = (String[]) msg.obj;
				sjw_ydpp_user.sendBubble(activity, checkArray);
		}
		if (msg.what == AppConstants.mode01){
			activity.requestSender.dismissLoadingBar();
			// arg1 33 also shows message 7 after the loading bar is dismissed.
			if (msg.arg1 == 33){
				activity.requestSender.showMessageByCode(7);
			}
		}
		if (msg.what == 1301){
			sjw_ydpp_user.reloadFirstPage(activity);
		}
		
		if (msg.what == AppConstants.mode07) {
			final String[] quArray = (String[]) msg.obj;
			if (quArray  != null){
				if (quArray.length == 6) {
					// The six area parts are joined with "-" and saved under localKey.
					// ["a","b","c","d","e","0"] becomes "a-b-c-d-e-0".
					String checkAdn = quArray[0]
					         + "-"
					         + quArray[1]
   					         + "-"
   					         + quArray[2]
   					         + "-"
   					         + quArray[3]
					         + "-"
   					         + quArray[4]   	         
					         + "-"
					         + quArray[5];		
					activity.dataStore.saveSetting(AppConstants.localKey, checkAdn);

					if (!checkAdn.equals("0")) {

						String[] checkArray = checkAdn.split("-");
							if (quArray.length == 6){
								// A sixth part of "0" makes quArray[2] the group and labels it
								// with parts 1 and 3: for the example above, p2 "b-d" and groupId
								// "c". Otherwise quArray[4] is the group and the label adds part
								// 5.
								if (checkArray[5].equals("0")) {
									activity.infoMap.put("p2", quArray[1] + "-" + quArray[3]);
									activity.infoMap.put("qunf", "spp");
									activity.infoMap.put("p21", "点击即可与本夜店的所有朋友一起群聊");
									activity.groupId = quArray[2];
									ServiceProxy.statusFlag = quArray[2];
								} else {
									activity.infoMap.put("p2", quArray[1] + "-"
											+ quArray[3] + "-" + quArray[5]);
									activity.infoMap.put("qunf", "spp");
									activity.infoMap.put("p21", "点击即可与本夜店的所有朋友一起群聊");
									activity.groupId = quArray[4];
									ServiceProxy.statusFlag = quArray[4];
								}
							
								// Only config "12" refreshes the stored record for the new
								// statusFlag and the saved login key.
								if (ServiceProxy.configFlag.equals("12")){
									activity.dataStore.refreshIspbRecord(ServiceProxy.statusFlag, activity.dataStore.getSetting(AppConstants.loginKey));
								}

								// groupId and statusFlag are already set here, before clearMessageList
								// and setupView run.
								Utils.saveToFile(activity.infoMap, AppConstants.currentGroupFile);
								sjw_ydpp_user.clearMessageList(activity);
								activity.setupView();
							}						
					}
				}				
			}
		}
		
		if (msg.what == AppConstants.mode20){
			// Uses its own session id and config "13" instead of configFlag. It is sent through
			// ServiceProxy.submitRecord rather than remoteService.
			String sessionId = Utils.newRequestId();
			// The only argument is "1".
			ArrayList<String> argList2 = new ArrayList<String>();
			argList2.add("1");
			String rawJson2 = Utils.buildRequest(
					"13", "0", activity.selfId, "0", "0", 
					activity.selfId, "0", sessionId, "1", "1", 
					argList2, ServiceProxy.levelCode, null);	
			ServiceProxy.submitRecord(sessionId, AppConstants.requestCode1029, "0", rawJson2);	
		}
		
	}
}
