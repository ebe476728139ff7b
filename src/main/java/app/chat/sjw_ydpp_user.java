/*
 * Shows the member list of the current group, fetches it page by page through the remote service
 * and applies the results that get queued in the data store. setupView runs on every resume. It
 * rebuilds a UserListAdapter and either reuses messageList or sends a member request.
 * handleMemberListResult later drains results stored under requestCode1008 and replaces or appends
 * rows depending on loadMode. sendBubble records bubbleText and sends a request under
 * requestCodeBubble, and handleBubbleResult writes that result onto the user's own row. The static
 * helpers take the activity as a parameter and share its messageList, adapter, loadMode and selfId
 * fields with the instance methods.
 */
package app.chat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import app.pub.AppConstants;
import app.pub.DialogManager;
import app.pub.MessageDbHelper;
import app.pub.ServiceProxy;
import app.pub.Utils;

public class sjw_ydpp_user extends Activity{
	Button backButton;
	Button editButton;
	FrameLayout radio1Layout;
	FrameLayout radio2Layout;
	private ImageView radio1Icon;
	private ImageView radio2Icon;
	private TextView radio1Text;
	private TextView radio2Text;
	private LinearLayout radioBar;
	private TextView newCount2View;
	private TextView newCount1View;
	private ImageView pubaIcon;
	private TextView titleView;
	
	private String tabType;
	private long minId = 1;
	private long maxId = 1;
	/**
	 * One listener instance serves every button and tab layout registered in onCreate.
	 */
	private View.OnClickListener clickListener = new UserActivityClickListener(this);
	int listPosition;
	FrameLayout qunliaoLayout;
	FrameLayout danliaoLayout;
	FrameLayout memLayout;
	FrameLayout cityLayout;
	FrameLayout guanliLayout;
	FrameLayout moreLayout;
	/**
	 * Handed to both the adapter and the DialogManager, so their messages are delivered to this
	 * activity's handler.
	 */
	public Handler handler = new UserActivityHandler(this);
	MessageDbHelper dataStore;
	DialogManager requestSender;
	UserListAdapter adapter;
	String selfId;
    ArrayList messageList;
	HashMap infoMap;
	String groupId;
	long pageNo;
	long pageCount;
	/**
	 * At 1 the next member result replaces the list, and above 1 it is appended as a further page.
	 * At 0, results with rows are dropped. setupView and reloadFirstPage set it to 1.
	 */
	int loadMode;
	String sessionId;
	/**
	 * Set by sendBubble and read by handleBubbleResult when stamping the user's row, so it holds
	 * the most recently sent bubble text.
	 */
	String bubbleText;
	private TextView topTextView;
	TextView statusView;
	ListView mainList;
	private HashMap configMap;
	private BroadcastReceiver refreshReceiver = new UserActivityReceiver(this);

	/**
	 * 处理成员列表结果
	 */
	static void handleMemberListResult(sjw_ydpp_user activity) {
		ArrayList list = activity.dataStore.takeTaskByType(String.valueOf(AppConstants.requestCode1008));
		while (list != null) {
			// A header-only result carries no rows. If loadMode is above 1 it drops to 0, so later
			// results with rows are ignored until a reload, and the next queued result is tried.
			if (list.size() <= 1) {
				if (activity.loadMode > 1) {
					activity.loadMode = 0;
				}
				list.clear();
				list = activity.dataStore.takeTaskByType(String.valueOf(AppConstants.requestCode1008));
				continue;
			}
			// 第一条是结果头
			list.remove(0);
			// Mode 1 replaces the whole list with this page. The loop then stops at the break
			// below, so each call applies only the first result that has rows.
			if (activity.loadMode == 1) {
				activity.dataStore.saveContactList(list, activity.selfId);
				activity.messageList = list;
				activity.adapter.items = activity.messageList;
				activity.adapter.removeCurrentUser();
				activity.adapter.notifyDataSetChanged();
			}
			// Pages past the first are appended. pageSize grows by the row count and is copied to
			// ServiceProxy.memberPageSize so the adapter rebuilt in setupView starts from it. For
			// example, 39 plus a 20-row page gives 59.
			if (activity.loadMode > 1) {
				activity.dataStore.saveContactList(list, activity.selfId);
				if (activity.messageList == null) {
					activity.messageList = new ArrayList();
				}
				for (int i = 0; i < list.size(); i++) {
					activity.messageList.add((HashMap) list.get(i));
				}
				activity.adapter.items = activity.messageList;
				activity.adapter.pageSize = activity.adapter.pageSize + list.size();
				ServiceProxy.memberPageSize = activity.adapter.pageSize;
				activity.adapter.removeCurrentUser();
				activity.adapter.notifyDataSetChanged();
				return;
			}
			break;
		}
	}

	/**
	 * 处理冒泡结果
	 */
	static void handleBubbleResult(sjw_ydpp_user activity) {
		// Only results whose first map has p1 equal to "1" are applied, and every taken list is
		// cleared afterwards either way.
		for (ArrayList list = activity.dataStore.takeTaskByType(String.valueOf(AppConstants.requestCodeBubble)); list != null; list = activity.dataStore.takeTaskByType(String.valueOf(AppConstants.requestCodeBubble))) {
			if (((HashMap) list.get(0)).containsKey("p1") && ((String) ((HashMap) list.get(0)).get("p1")).equals("1")) {
				if (activity.messageList == null) {
					activity.messageList = new ArrayList();
				}
				int index = 0;
				boolean found;
				// 查找自己在列表中的位置
				while (true) {
					if (index >= activity.messageList.size()) {
						index = -1;
						found = false;
						break;
					}
					if (((HashMap) activity.messageList.get(index)).containsKey("p1")
							&& ((String) ((HashMap) activity.messageList.get(index)).get("p1")).equals(activity.selfId)) {
						found = true;
						break;
					}
					index++;
				}
				// index is -1 only when the row is not found, so this branch runs exactly when the
				// user's own row exists. p21 gets the bubble text and p22 today's date as
				// yyyy-MM-dd.
				if (found && index >= 0) {
					((HashMap) activity.messageList.get(index)).put("p21", activity.bubbleText);
					((HashMap) activity.messageList.get(index)).put("p22", Utils.formatNow("yyyy-MM-dd"));
					activity.adapter.items = activity.messageList;
					activity.adapter.removeCurrentUser();
					activity.adapter.notifyDataSetChanged();
				} else if (ServiceProxy.paramMap != null) {
					activity.messageList.add(ServiceProxy.paramMap);
					((HashMap) activity.messageList.get(activity.messageList.size() - 1)).put("p21", activity.bubbleText);
					((HashMap) activity.messageList.get(activity.messageList.size() - 1))
							.put("p22", Utils.formatNow("yyyy-MM-dd"));
					activity.adapter.items = activity.messageList;
					activity.adapter.removeCurrentUser();
					activity.adapter.notifyDataSetChanged();
				}
			}
			list.clear();
		}
	}

	/**
	 * 更新未读提示
	 */
	final void refreshUnreadCounts() {
		// Both badges count for the current configFlag and statusFlag. A count of zero or less
		// hides the badge, and otherwise setVisibility(0), which is View.VISIBLE, shows the
		// number.
		int numbs = dataStore
				.countUnreadKk3ByH(ServiceProxy.configFlag, ServiceProxy.statusFlag);
		if (numbs > 0) {
			newCount2View.setVisibility(0);
			newCount2View.setText(String.valueOf(numbs));
		} else {
			newCount2View.setVisibility(View.GONE);
		}
		int filterId = dataStore.countUnreadKk4ByH(ServiceProxy.configFlag,
				ServiceProxy.statusFlag);
		if (filterId > 0) {
			newCount1View.setVisibility(0);
			newCount1View.setText(String.valueOf(filterId));
		} else {
			newCount1View.setVisibility(View.GONE);
		}
	}

	/**
	 * 发送冒泡
	 */
	static void sendBubble(sjw_ydpp_user activity, String[] parts) {
		// Expects exactly two parts, parts[0] and the bubble text in parts[1], and any other input
		// sends nothing. The request parameters are the text, parts[0], "1" and groupId, in that
		// order.
		if (parts != null && parts.length == 2) {
			// The new sessionId is kept on the activity and passed to authorize together with
			// requestCodeBubble, the same code handleBubbleResult takes results by.
			activity.sessionId = Utils.newRequestId();
			activity.bubbleText = parts[1];
			ArrayList paramList = new ArrayList();
			paramList.add(parts[1]);
			paramList.add(parts[0]);
			paramList.add("1");
			paramList.add(activity.groupId);
			String content = Utils.buildRequest(ServiceProxy.configFlag, "0",
					activity.selfId, "0", "0",
					activity.selfId, "0", activity.sessionId,
					"1", "3", paramList,
					ServiceProxy.levelCode, null);
			activity.requestSender.showLoadingBar();
			if (ServiceProxy.remoteService != null) {
				try {
					ServiceProxy.remoteService.authorize(activity.sessionId,
							AppConstants.requestCodeBubble,
							AppConstants.actionYdppUser, content);
				} catch (RemoteException e) {
					Utils.handleRemoteError(activity);
				}
			}
		}
	}
	
	final void setupView() {

		// Paging state is reset on every resume, so loadMode is always 1 when the request check at
		// the end of this method runs.
		loadMode = 1;
		pageNo = 1;
		pageCount = 1;
		tabType = ServiceProxy.sessionFlag;
		String side = ServiceProxy.pendingFlag;
		topTextView.setText(side);
		if(ServiceProxy.configFlag.equals("3"))
		{
			// 4 is View.INVISIBLE, so when configFlag is "3" the button keeps its space in the
			// layout but cannot be seen.
			editButton.setVisibility(4);
		}
		selfId = dataStore.getSetting(AppConstants.loginKey);
		adapter = new UserListAdapter(handler, this, dataStore);
		adapter.hasMore = true;
		// The adapter is rebuilt on each resume. Its pageSize comes from
		// ServiceProxy.memberPageSize, which handleMemberListResult raises whenever pages are
		// appended.
		adapter.pageSize = ServiceProxy.memberPageSize;
		// Only tabType "yd" keeps the second radio item. Otherwise it is set to 8, View.GONE, and
		// takes no space.
		if (tabType.equals("yd")) {
			mainList.setAdapter(adapter);
			radio1Icon.setImageResource(R.drawable.dh_fj2);
			radio1Text.setText("冒个泡");
			radio2Icon.setImageResource(R.drawable.dh_jujue);
			radio2Text.setText("拒绝群聊");
			
		} else {
			mainList.setAdapter(adapter);

			radio1Icon.setImageResource(R.drawable.dh_fj2);
			radio1Text.setText("冒个泡");
			radio2Layout.setVisibility(8);
		}

		// 更新状态
		configMap = Utils.readFile(AppConstants.currentYdFile);
		statusView = (TextView)findViewById(R.id.yd_txt_top1);
		if(ServiceProxy.hiddenMode.equals("1"))
		{
			statusView.setText("隐身");
		}else{
			statusView.setText("在线");
		}
		// 删除选择记录
		dataStore.deleteOldTasks(AppConstants.requestCode1008,
				Utils.nowSeconds());
		
		LinearLayout lyNewPuba=(LinearLayout)findViewById(R.id.us_new_puba);
		LinearLayout.LayoutParams UserNewPubaparams = (LinearLayout.LayoutParams) lyNewPuba
				.getLayoutParams();
		// The height scales with screen width from a 480-pixel base using integer division. A
		// 720-pixel width gives 88 * 720 / 480 = 132.
		UserNewPubaparams.height = 88 * ServiceProxy.screenWidth / 480;
		lyNewPuba.setLayoutParams(UserNewPubaparams);
		lyNewPuba.setVisibility(0);
		memLayout.setBackgroundResource(R.drawable.dhbj_sel);
		
		pubaIcon.setImageResource(R.drawable.dh_puba2);
		radioBar.setVisibility(View.GONE);
		editButton.setText("拒收群聊");
		groupId = ServiceProxy.statusFlag;
		infoMap = Utils.readFile(AppConstants.currentGroupFile);
		// Replaces the pendingFlag text set at the top of this method with p2 from the group file.
		topTextView.setText((CharSequence) infoMap.get("p2"));
		
		boolean needClear = true;
		// A non-empty messageList is shown again without a network request. It survives between
		// resumes unless clearMessageList runs.
		if (messageList != null && messageList.size() > 0) {
			adapter.items = messageList;
			adapter.removeCurrentUser();
			adapter.notifyDataSetChanged();
			needClear = false;
		}
		if (needClear && loadMode > 0) {

			// Otherwise the first page is requested with groupId and loadMode. The result arrives
			// under requestCode1008 for handleMemberListResult.
			sessionId = Utils.newRequestId();
			ArrayList paramList = new ArrayList();
			paramList.add(groupId);
			paramList.add(String.valueOf(loadMode));
			String content = Utils.buildRequest(ServiceProxy.configFlag, "0",
					selfId, "0", "0",
					selfId, "0", sessionId,
					"1", "2", paramList,
					ServiceProxy.levelCode, null);
			requestSender.showLoadingBar();
			if (ServiceProxy.remoteService != null) {
				try {
					ServiceProxy.remoteService.authorize(sessionId,
							AppConstants.requestCode1008,
							AppConstants.actionYdppUser, content);
				} catch (RemoteException e) {
					Utils.handleRemoteError(this);
				}
			}	
		}
	}
	/**
	 * 返回
	 */
	final void goBack() {
	    // When ServiceProxy.enabled is false, the layout is swapped to mykkkk before finishing.
	    if(!ServiceProxy.enabled)
	    {
	      setContentView(R.layout.mykkkk);
	    }
	    finish();
	    // The next screen depends on ServiceProxy.counter. A nonzero counter opens sjw_mychatmsg.
	    // At zero, configFlag "12" opens sjw_morepuba, a set debugMode opens sjw_newyd once and
	    // clears the flag, and anything else opens sjw_ydpp.
	    if(ServiceProxy.counter==0)
		{
	       if(ServiceProxy.configFlag.equals("12"))
			{
	    	   Intent intent = new Intent();   
	   	       intent.setClass(sjw_ydpp_user.this, sjw_morepuba.class);  
	   	       startActivity(intent);
	   	       
			}
	       else{
	    	    if(ServiceProxy.debugMode)
	    	    {	 
	    	    	ServiceProxy.debugMode=false;
	    	    	Intent intent = new Intent();   
	    	        intent.setClass(sjw_ydpp_user.this, sjw_newyd.class);  
	    	        startActivity(intent);	    	   
	    	    }
	    	    else
	    	    {	    	   
	    	      Intent intent = new Intent();
	    	      intent.setClass(sjw_ydpp_user.this, sjw_ydpp.class);  
	    	      startActivity(intent);
	    	    }
			}
	    }
		else
		{
			Intent intent = new Intent();   
	        intent.setClass(sjw_ydpp_user.this, sjw_mychatmsg.class);  
	        startActivity(intent);
		}
		// counter is reset after navigating, so the next goBack takes the zero branch unless it is
		// set again elsewhere.
		ServiceProxy.counter = 0;
	}

	/**
	 * 重新加载第一页
	 */
	static void reloadFirstPage(sjw_ydpp_user activity) {
		// Mode 1 makes handleMemberListResult replace the list rather than append. pageSize
		// restarts at 39 instead of the stored ServiceProxy.memberPageSize.
		activity.loadMode = 1;
		activity.adapter.pageSize = 39;
		activity.requestSender.showLoadingBar();
		activity.sessionId = Utils.newRequestId();
		ArrayList paramList = new ArrayList();
		paramList.add(activity.groupId);
		paramList.add("1");
		String content = Utils.buildRequest(ServiceProxy.configFlag, "0",
				activity.selfId, "0", "0",
				activity.selfId, "0", activity.sessionId,
				"1", "2", paramList,
				ServiceProxy.levelCode, null);
		if (ServiceProxy.remoteService != null) {
			try {
				ServiceProxy.remoteService.authorize(activity.sessionId,
						AppConstants.requestCode1008,
						AppConstants.actionYdppUser, content);
			} catch (RemoteException e) {
				Utils.handleRemoteError(activity);
			}
		}
	}

	static void clearMessageList(sjw_ydpp_user activity) {
		// With messageList null, the next setupView has nothing to reuse and sends a fresh member
		// request. An appended page also starts a new list.
		activity.messageList = null;
	}
	
    /** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.act_quanzi_user);
		
		titleView = (TextView) findViewById(R.id.puba_tststst);
		String titleText = "成员";
		// The title checks run in sequence on configFlag, and any value other than "12", "2" or
		// "3" keeps the default title.
		if(ServiceProxy.configFlag.equals("12"))
		{
			titleText="蒲吧成员";
		}
		if(ServiceProxy.configFlag.equals("2"))
		{
			titleText="夜店成员";
		}
		if(ServiceProxy.configFlag.equals("3"))
		{
			titleText="泡泡成员";
		}
		titleView.setText(titleText);
		messageList = null;
		topTextView = (TextView) findViewById(R.id.yd_txt_top);
		backButton = (Button) findViewById(R.id.yd_btn_back);
		editButton = (Button) findViewById(R.id.yd_btn_edit);
		radio1Layout = (FrameLayout) findViewById(R.id.radio1);
		radio2Layout = (FrameLayout) findViewById(R.id.radio2);
		radio1Icon = (ImageView) findViewById(R.id.ico_radio1);
		radio2Icon = (ImageView) findViewById(R.id.ico_radio2);
		radio1Text = (TextView) findViewById(R.id.txt_radio1);
		radio2Text = (TextView) findViewById(R.id.txt_radio2);
		newCount2View = (TextView) findViewById(R.id.puba_new2);
		newCount1View = (TextView) findViewById(R.id.puba_new1);
		radioBar = (LinearLayout) findViewById(R.id.us_radio);
		radioBar.setVisibility(View.VISIBLE);
		LinearLayout.LayoutParams UserNewRadioParams = (LinearLayout.LayoutParams) radioBar
				.getLayoutParams();

		// Uses the same width-scaled height as the puba bar in setupView: 88 * screenWidth / 480.
		UserNewRadioParams.height = 88 * ServiceProxy.screenWidth / 480;
		radioBar.setLayoutParams(UserNewRadioParams);

		backButton.setOnClickListener(clickListener);
		editButton.setOnClickListener(clickListener);
		radio1Layout.setOnClickListener(clickListener);
		radio2Layout.setOnClickListener(clickListener);
		qunliaoLayout = (FrameLayout) findViewById(R.id.puba_qunliao);
		danliaoLayout = (FrameLayout) findViewById(R.id.puba_danliao);
		memLayout = (FrameLayout) findViewById(R.id.puba_mem);
		cityLayout = (FrameLayout) findViewById(R.id.puba_city);
		guanliLayout = (FrameLayout) findViewById(R.id.puba_guanli);
		moreLayout = (FrameLayout) findViewById(R.id.puba_more);
		pubaIcon = (ImageView) findViewById(R.id.puba_pbico);
		qunliaoLayout.setOnClickListener(clickListener);
		danliaoLayout.setOnClickListener(clickListener);
		memLayout.setOnClickListener(clickListener);
		cityLayout.setOnClickListener(clickListener);
		guanliLayout.setOnClickListener(clickListener);
		moreLayout.setOnClickListener(clickListener);
		// The city tab shows only for configFlag "12", and configFlag "2" additionally shows the
		// guanli and more tabs.
		if(!ServiceProxy.configFlag.equals("12"))
		{
			cityLayout.setVisibility(8);
		}
		if(ServiceProxy.configFlag.equals("2"))
		{
			guanliLayout.setVisibility(0);
			moreLayout.setVisibility(0);
		}
		// dataStore must be assigned before DialogManager.create, which receives it. setupView and
		// both result handlers read it later.
		dataStore = MessageDbHelper.getInstance(this);
		int retryMax = ServiceProxy.screenWidth;
		int timeout = ServiceProxy.screenHeight;
		requestSender = DialogManager.create(retryMax, handler, this, dataStore);

		mainList = (ListView) findViewById(R.id.yd_lis_main);
		IntentFilter filter = new IntentFilter();
		filter.addAction(AppConstants.actionYdppUser);
		// Listens for actionYdppUser, the same action the member and bubble requests are sent
		// with. onDestroy unregisters it.
		registerReceiver(refreshReceiver, filter);
		// Captured here and reapplied by onResume through setSelection.
		listPosition = mainList.getFirstVisiblePosition();
	}
	/**
	 * 释放资源
	 */
	@Override
	public void onDestroy() {
		unregisterReceiver(refreshReceiver);
		super.onDestroy();
	}
	/**
	 * 按键响应
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back runs goBack and returns true so the system does not also handle it, while other
		// keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
	/**
	 * 准备listview
	 */
	@Override
	public void onResume() {
		super.onResume();
		// setupView must run first because it creates the adapter used on the next two lines.
		setupView();
		adapter.removeCurrentUser();
		adapter.notifyDataSetChanged();
		// ServiceProxy.submit is called with this screen's action on every resume, after the
		// member request setupView may have sent.
		ServiceProxy.submit(AppConstants.actionYdppUser);
		refreshUnreadCounts();
		mainList.setSelection(listPosition);
	}

}
