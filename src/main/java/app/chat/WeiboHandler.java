/*
 * Dispatches the feed screen's UI messages. A mode08 message carries an action name in obj, a list
 * tab in arg1 and a row index in arg2, and acts on that tab's adapter. It can load more rows, open
 * a profile, chat or photo viewer, or stash a row key for a confirmation dialog. A mode11 message
 * carries the chosen dialog label and carries out that choice, using the key stashed in
 * defaultCountB or defaultCountC. Message 100101, posted by DelayedRefreshThread, measures the
 * feed views and saves the sizes, or loads the feeds if no photo view exists yet.
 */
package app.chat;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;

import app.pub.AppConstants;
import app.pub.ServiceProxy;
import app.pub.Utils;

final class WeiboHandler extends Handler {

	final sjw_weibo owner;

	WeiboHandler(sjw_weibo param) {

		owner = param;
	}

	@Override
	public final void handleMessage(Message msg) {
		// Each tab branch below reads arg2 as an index into its adapter's items, so arg2 must be
		// in range.
		if (msg.what == AppConstants.mode08) {
			if (msg.arg1 == AppConstants.tab11) {
				String user = null;
				String action = (String) msg.obj;
				HashMap<String, String> u = null;
				Intent im = null;
				if (action.equals("GETM")) {
					//加载更多
					owner.feedAdapter.limit = owner.feedAdapter.limit + 38;
					owner.feedAdapter.notifyDataSetChanged();
				}
				if (action.equals("SELECT")) {
					//点击事件
					user = (String) owner.feedAdapter.items.get(msg.arg2).get(
							"p1");
					// Only a user found by getContact opens the profile; an unknown id does
					// nothing.
					u = owner.dataManager.getContact(user);
					if (u != null) {

						Utils.saveToFile(u, AppConstants.currentUserFile);
						im = new Intent();
						im.putExtra("iswb",22);
                        // The new-post flag is cleared in both the data manager and the cached
                        // row, so the row updates without a reload.
                        owner.dataManager.markWdNew(false, user);
						owner.feedAdapter.items.get(msg.arg2).put("newwb", "0");
						owner.feedAdapter.notifyDataSetChanged();
						im.setClass(owner, sjw_page.class);
						owner.startActivity(im);

					}

				}

				if (action.equals("LONGST")) {
					//长按的时候，删除关注
					owner.defaultCountC = owner.feedAdapter.items.get(msg.arg2)
							.get("p1");

					// The row's p1 is kept in defaultCountC because the answer arrives later as a
					// mode11 message, where the unfollow request reads it.
					owner.netHelper.showListDialog(AppConstants.mode11, "您正在删除关注","",
							new String[] { "确定不再关注他？" });

				}

				if (action.equals("DISTP1")) {

					String pic1 = null; 
                     String pic2 = null;
                     
                     pic1 = (String) owner.feedAdapter.items.get(msg.arg2).get("wbtp");
                     pic2 = (String) owner.feedAdapter.items.get(msg.arg2).get("p33");
                     // p33 is used only when it has exactly three pipe parts, which gives its
                     // first part; any other shape becomes "0".
                     if(pic2!=null)
                     {
                     	String[] p1 =pic2.split("\\|");
                     	if(p1.length==3)
                     	{
                     		pic2 =p1[0];
                     	}
                     	else
                     	{
                     		pic2 =  "0";
                     	}
                     }
                    
                     if(pic1==null)
                     {
                    	 pic1 = "0";
                     }
                     
                     
                     
					ArrayList<String> adp = new ArrayList<String>();
					ArrayList<String> padp = new ArrayList<String>();

					// With no wbtp value the viewer gets the avatar alone, as both the full and
					// the small image, or empty lists if there is no avatar.
					if(pic1.equals("0"))
					{
						if(pic2!=null&&(!pic2.equals("0")))
						{
							 adp.add(pic2);
							 padp.add(pic2);
	
						}
						
					}
					else
					{
						// wbtp is a comma list of pipe triples, and entries with fewer than three
						// parts are skipped. Full images take part 0. Small images take part 1 for
						// the first entry and part 2 after that; e.g. "a|b|c,d|e|f" gives adp [a,
						// d] and adpsmall [b, f].
						String[] p6 = pic1.split(",");
					     for (int i=0;i<p6.length;i++) {
					    	String[] p7 = p6[i].split("\\|");
					        if (p7.length>2) {
					           
					        	adp.add( p7[0]);	
					            if(i==0)
					            {
					            	padp.add( p7[1]);	
					            }
					            else
					            {
					            	padp.add( p7[2]);	
					            }
					           
					        }
					      }
					     
					}

				

					Intent s5 = new Intent();
					s5.setClass(owner,photolist.class);
					s5.putStringArrayListExtra("adp",adp);
					s5.putStringArrayListExtra("adpsmall",padp);
					// The viewer opens at index 0; DISTP2 and DISTP3 build the same lists and open
					// at 1 and 2.
					s5.putExtra("pos",0);
					owner.startActivity(s5);
				}
				
				// Same list building as DISTP1; only the start position differs.
				if (action.equals("DISTP2")) {
					
					String pic1 = null; 
	                String pic2 = null;
	                
	                pic1 = (String) owner.feedAdapter.items.get(msg.arg2).get("wbtp");
	                pic2 = (String) owner.feedAdapter.items.get(msg.arg2).get("p33");
	                if(pic2!=null)
	                {
	                	String[] p1 =pic2.split("\\|");
	                	if(p1.length==3)
	                	{
	                		pic2 =p1[0];
	                	}
	                	else
	                	{
	                		pic2 =  "0";
	                	}
	                }
	               
	                if(pic1==null)
	                {
	               	 pic1 = "0";
	                }
	                
	                
	               
					ArrayList<String> adp = new ArrayList<String>();
					ArrayList<String> padp = new ArrayList<String>();

					if(pic1.equals("0"))
					{
						if(pic2!=null&&(!pic2.equals("0")))
						{
							 adp.add(pic2);
							 padp.add(pic2);
	
						}
						
					}
					else
					{
						String[] p6 = pic1.split(",");
					     for (int i=0;i<p6.length;i++) {
					    	String[] p7 = p6[i].split("\\|");
					        if (p7.length>2) {
					           
					        	adp.add( p7[0]);	
					            if(i==0)
					            {
					            	padp.add( p7[1]);	
					            }
					            else
					            {
					            	padp.add( p7[2]);	
					            }
					           
					        }
					      }
					     
					}

				

					Intent s5 = new Intent();
					s5.setClass(owner,photolist.class);
					s5.putStringArrayListExtra("adp",adp);
					s5.putStringArrayListExtra("adpsmall",padp);
					s5.putExtra("pos",1);
					owner.startActivity(s5);
				}
				
				if (action.equals("DISTP3")) {
					
					String pic1 = null; 
	                String pic2 = null;
	                
	                pic1 = (String) owner.feedAdapter.items.get(msg.arg2).get("wbtp");
	                pic2 = (String) owner.feedAdapter.items.get(msg.arg2).get("p33");
	                if(pic2!=null)
	                {
	                	String[] p1 =pic2.split("\\|");
	                	if(p1.length==3)
	                	{
	                		pic2 =p1[0];
	                	}
	                	else
	                	{
	                		pic2 =  "0";
	                	}
	                }
	                
	                if(pic1==null)
	                {
	               	 pic1 = "0";
	                }
	                
	                
	               
					ArrayList<String> adp = new ArrayList<String>();
					ArrayList<String> padp = new ArrayList<String>();

					if(pic1.equals("0"))
					{
						if(pic2!=null&&(!pic2.equals("0")))
						{
							 adp.add(pic2);
							 padp.add(pic2);
	
						}
						
					}
					else
					{
						String[] p6 = pic1.split(",");
					     for (int i=0;i<p6.length;i++) {
					    	String[] p7 = p6[i].split("\\|");
					        if (p7.length>2) {
					           
					        	adp.add( p7[0]);	
					            if(i==0)
					            {
					            	padp.add( p7[1]);	
					            }
					            else
					            {
					            	padp.add( p7[2]);	
					            }
					           
					        }
					      }
					     
					}

				

					Intent s5 = new Intent();
					s5.setClass(owner,photolist.class);
					s5.putStringArrayListExtra("adp",adp);
					s5.putStringArrayListExtra("adpsmall",padp);
					s5.putExtra("pos",2);
					owner.startActivity(s5);
				}
				
				
			}

			if (msg.arg1 == AppConstants.tab12) {
				// 粉丝
				String action = (String) msg.obj;
				if (action.equals("SEL")) {

					// A row without a py key counts as "0". Only py "0" opens the greeting dialog,
					// with p1 as the target and p2 in the text.
					String py = "0";

					if (owner.fansAdapter.items.get(msg.arg2).containsKey("py")) {
						py = owner.fansAdapter.items.get(msg.arg2).get("py");
					}

					if (py.equals("0")) {
						String message = "与"
								+ (String)  owner.fansAdapter.items.get(msg.arg2).get("p2")
								+ "搭讪";
						owner.netHelper.showDashanDialog(AppConstants.mode20, (String)  owner.fansAdapter.items.get(msg.arg2).get("p1"), owner.userId,"0", message);
					}

				}




				if (action.equals("LOOK")) {
					// The chosen row is written to currentUserFile before sjw_page starts; iswb 11
					// is passed here, while feed rows pass 22.
					Utils.saveToFile(owner.fansAdapter.items.get(msg.arg2),AppConstants.currentUserFile);
					Intent im = new Intent();
					im.putExtra("iswb",11);
					im.setClass(owner, sjw_page.class);
					owner.startActivity(im);
				}

				if (action.equals("MORE")) {
					owner.fansAdapter.pageSize = owner.fansAdapter.pageSize + 38;
					owner.fansAdapter.removeCurrentUser();
					owner.fansAdapter.notifyDataSetChanged();
				}

			}
           //我的信息
			if (msg.arg1 == AppConstants.tab10) {
				// 消息
				String action = (String) msg.obj;

				if (action.equals("SEL")) {

					Utils.saveToFile(owner.messageAdapter.items.get(msg.arg2),AppConstants.currentUserFile);
					// 启动消息界面
					String p1 = owner.messageAdapter.items.get(msg.arg2).get("p1");
					if (p1 != null) {
						Intent im = new Intent();
						im.setClass(owner,sjw_chat_new.class);
						// ServiceProxy's static userId, statusFlag and simCode are set before the
						// chat starts, matching the chat_type, chat_group and chat_mem extras.
						ServiceProxy.userId = "3";
						ServiceProxy.statusFlag = "0";
						ServiceProxy.simCode = p1;
						im.putExtra("chat_type", "3");
						im.putExtra("chat_group", ServiceProxy.statusFlag);
						im.putExtra("chat_mem", p1);
						owner.startActivity(im);
						// Passing 0, 0 turns off the activity transition animation.
						owner.overridePendingTransition(0, 0);

					}

				}

				if (action.equals("LOOK")) {
					Utils.saveToFile(owner.messageAdapter.items.get(msg.arg2),AppConstants.currentUserFile);
					Intent im = new Intent();
					im.putExtra("iswb",11);
					im.setClass(owner, sjw_page.class);
					owner.startActivity(im);

				}

				if (action.equals("LONG")) {
					// The peer id goes to defaultCountB for the later "删除单聊" choice; a row without
					// p1 shows no dialog.
					owner.defaultCountB = owner.messageAdapter.items.get(msg.arg2).get("p1");
					if(owner.defaultCountB!=null)
					{  
						owner.netHelper.showListDialog(AppConstants.mode11, "是否删除","",
								new String[] { "删除单聊", "返回" });
					}

				}

				if (action.equals("MORE")) {
					// The shown count grows by 38 and the items are re-sorted before the redraw.
					owner.messageAdapter.showCount = owner.messageAdapter.showCount + 38;
					owner.messageAdapter.sortItems();
					owner.messageAdapter.notifyDataSetChanged();
				}

			}

			// Followed list: the same SEL, LOOK and MORE handling as the fans tab, on
			// followAdapter.
			if (msg.arg1 == AppConstants.tab08) {
				String action = (String) msg.obj;

				if (action.equals("SEL")) {

					String py = "0";

					if (owner.followAdapter.items.get(msg.arg2).containsKey("py")) {

						py = owner.followAdapter.items.get(msg.arg2).get("py");
					}

					if (py.equals("0")) {
						String message = "与"
								+ (String)  owner.followAdapter.items.get(msg.arg2).get("p2")
								+ "搭讪";
						owner.netHelper.showDashanDialog(AppConstants.mode20, (String) owner. followAdapter.items.get(msg.arg2).get("p1"), owner.userId,"0", message);
					}

				}




				if (action.equals("LOOK")) {
					Utils.saveToFile(owner.followAdapter.items.get(msg.arg2),AppConstants.currentUserFile);
					Intent im = new Intent();
					im.putExtra("iswb",11);
					im.setClass(owner, sjw_page.class);
					owner.startActivity(im);
				}

				if (action.equals("MORE")) {
					owner.followAdapter.pageSize = owner.followAdapter.pageSize + 38;
					owner.followAdapter.removeCurrentUser();
					owner.followAdapter.notifyDataSetChanged();
				}

			}
		}

		// 测量列表宽度并保存
		if(msg.what==100101){
			// With no measured photo view, the feeds are loaded instead and no size is saved.
			if(owner.feedAdapter.firstPhoto!=null)
			{
				int width = owner.feedAdapter.avatarView.getWidth();
				// Row width is twice the avatar view's width plus 10; e.g. a 60-pixel avatar gives
				// 130.
				owner.feedAdapter.itemWidth = (width*2)+10 ;
				owner.feedAdapter.imageSize = owner.feedAdapter.firstPhoto.getWidth();

				// Both sizes are stored as strings under dipKey plus wb1 and wb2, and then loaded
				// marks the adapter as measured.
				owner.dataManager.saveSetting(AppConstants.dipKey+"wb1", String.valueOf(owner.feedAdapter.itemWidth));
				owner.dataManager.saveSetting(AppConstants.dipKey+"wb2",  String.valueOf(owner.feedAdapter.imageSize));
				owner.feedAdapter.loaded = true;
				owner.feedAdapter.notifyDataSetChanged();

			}
			else
			{
				owner.loadFeedsAsync();
			}

		}

		if (msg.what == AppConstants.mode11) {
			// 加载底部，弹出确定返回
			String dialogVal = (String) msg.obj;
			// obj holds the chosen dialog label, so each branch matches one button text shown by
			// the mode08 branches or by WeiboClickListener; a null choice does nothing.
			if (dialogVal != null) {
				if (dialogVal.equals("确定清除")) {
					
					// Marks entries read through markReadByKk and markAllRead, then redraws both
					// lists and refreshes the counts.
					owner.dataManager.markReadByKk(ServiceProxy.configFlag, "3");
					owner.dataManager.markAllRead();
					owner.feedAdapter.notifyDataSetChanged();
					owner.messageAdapter.notifyDataSetChanged();
					owner.refreshCounts();
				}
				if (dialogVal.equals("删除单聊")) {

					// Deletes the cached chat for defaultCountB, then reloads and re-sorts the
					// message list from the data manager.
					owner.dataManager.deleteCacheEntries(ServiceProxy.configFlag, "0",owner.defaultCountB, owner.userId);
					owner.messageAdapter.items = owner.dataManager.getRelatedContacts(
							ServiceProxy.configFlag, "0", owner.userId);
					owner.messageAdapter.sortItems();
					owner.messageAdapter.notifyDataSetChanged();
				}

				if(dialogVal.equals("确定不再关注他？"))
				{
					// Builds a request from "19", the stashed defaultCountC and a fresh request
					// id, and submits it as type 1042; WeiboReceiver handles the 1042 result.
					String newSessionId = Utils.newRequestId();
					String paramStr = Utils.buildRequest("19","0", owner.userId,"0" ,"0", owner.defaultCountC,"0", newSessionId,"1","3",null, ServiceProxy.levelCode, null);
					ServiceProxy.submitRecord(newSessionId,
							AppConstants.requestCode1042, "0",
							paramStr);
				}
				
				if(dialogVal.equals("设置头像"))
				{
					
					// Writes ServiceProxy.paramMap to currentUserFile, as other branches write a
					// row, before opening sjw_page.
					Utils.saveToFile(ServiceProxy.paramMap, AppConstants.currentUserFile);
					Intent s3 = new Intent();
					s3.putExtra("iswb",11);
					s3.setClass(owner,sjw_page.class);
					owner.startActivity(s3);
					
				}
			}
		}
	}

}
