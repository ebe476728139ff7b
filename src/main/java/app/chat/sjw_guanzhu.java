/*
 * Shows one list that switches between three data sets. Tab 1 uses a NightClubAdapter over
 * getRelatedContacts; tabs 2 and 3 use UserListAdapter over getGzRecords and getFsRecords for the
 * user id taken from ServiceProxy.paramMap. onCreate fills all three adapters from MessageDbHelper
 * and shows tab 1. onResume reloads them, submits actionFollowList, and asks the remote service
 * for the tab 2 list when it is empty. FollowClickListener, FollowHandler and
 * GuanzhuRefreshReceiver each get this activity, and leaving through the back key finishes the
 * page and opens MainActivity.
 */
package app.chat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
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

import app.pub.AppConstants;
import app.pub.DialogManager;
import app.pub.MessageDbHelper;
import app.pub.ServiceProxy;
import app.pub.Utils;

import java.util.ArrayList;

public class sjw_guanzhu extends Activity {

	// 相关联的人的列表
	private ListView followList;
	// 消息、关注、粉丝
	FrameLayout msgTab;
	FrameLayout followTab;
	FrameLayout fansTab;
	ImageView msgIcon;
	ImageView followIcon;
	ImageView fansIcon;
	// 消息列表适配器
	NightClubAdapter followAdapter;
	// 宿主用户相关列表适配器
	UserListAdapter mutualAdapter;
	UserListAdapter requestAdapter;
	
	// 消息徽章
	private TextView msgBadge;
	// 关注徽章
	private TextView followBadge;

	// 粉丝徽章
	private TextView fansBadge;

	// 宿主登录用户id
	String userId;
	// 宿主存储空间
	MessageDbHelper db;
	DialogManager dialogHelper;

	/**
	 * Set to 1 in onCreate; showTab itself does not update it.
	 */
	int currentTab;
	ArrayList followedList;
	/**
	 * fansList holds getGzRecords results for mutualAdapter, and requestList holds getFsRecords
	 * results for requestAdapter.
	 */
	ArrayList fansList;
	private ArrayList requestList;
	// 返回按钮
	Button backButton;

	long startTime = 1l;
	long lastTime = 1l;

	String lastId = "0";

	// 界面刷新广播声明
	private BroadcastReceiver refreshReceiver = new GuanzhuRefreshReceiver(this);

	private View.OnClickListener tabClickListener = new FollowClickListener(
			this);

	/***
	 * 执行返回操作
	 */
	
	final void exitPage() {
		if (!ServiceProxy.enabled) {
			setContentView(R.layout.mykkkk);
		}
		finish();
		// finish() does not end this method, so MainActivity is still started after it.
		Intent intent = new Intent();
		intent.setClass(sjw_guanzhu.this, MainActivity.class);
		startActivity(intent);
	}
	/**
	 * 管理响应与请求
	 **/
	public Handler handler = new FollowHandler(this);

	// 切换标签，1-消息；2-关注；3-粉丝
	final void showTab(int tabIndex) {
		// switch to the current message page
		if (tabIndex == 1) {
			// Only 1, 2 and 3 change the list; any other value leaves the current adapter in
			// place.
			followList.setAdapter(followAdapter);
			followAdapter.notifyDataSetChanged();
		}
		if (tabIndex == 2) {
			followList.setAdapter(mutualAdapter);
			mutualAdapter.notifyDataSetChanged();
		}
		if (tabIndex == 3) {
			followList.setAdapter(requestAdapter);
			requestAdapter.notifyDataSetChanged();
		}

	}

	/** Called when the activity is first created. **/

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_guanzhu);
		// statusFlag is shared static state. sjw_glyd passes it into Utils.buildRequest, so
		// opening this page changes what that page sends.
		ServiceProxy.statusFlag = "0";
		// adjust the height of the tab bar
		LinearLayout firstBuilding = (LinearLayout) findViewById(R.id.gz_tab);
		LinearLayout.LayoutParams ptfirstItem = (LinearLayout.LayoutParams) firstBuilding
				.getLayoutParams();
		// Same scaling as elsewhere: 88 per 480 of screen width, so 480 gives 88.
		ptfirstItem.height = ServiceProxy.screenWidth * 88 / 480;
		firstBuilding.setLayoutParams(ptfirstItem);

		// 默认显示消息，显示消息面板
		currentTab = 1;
		// 注册广播接受者，接受信息的变化
		IntentFilter filter = new IntentFilter();
		filter.addAction(AppConstants.actionFollowList);
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(refreshReceiver, filter);

		// 头部
		backButton = (Button) findViewById(R.id.gz_back);

		/**********************************************************
		 * 绘制会话列表 Create a message list.
		 **********************************************************/
		// Get list view controller.
		followList = (ListView) findViewById(R.id.gz_list);
		msgTab = (FrameLayout) findViewById(R.id.gz_msg);
		followTab = (FrameLayout) findViewById(R.id.gz_mygz);
		fansTab = (FrameLayout) findViewById(R.id.gz_myfs);
		msgIcon = (ImageView) findViewById(R.id.gz_msg_img);
		followIcon = (ImageView) findViewById(R.id.gz_mygz_img);
		fansIcon = (ImageView) findViewById(R.id.gz_myfs_img);
		msgBadge = (TextView) findViewById(R.id.gz_msg_new);
		followBadge = (TextView) findViewById(R.id.gz_mygz_new);
		fansBadge = (TextView) findViewById(R.id.gz_myfs_new);

		msgTab.setOnClickListener(tabClickListener);
		followTab.setOnClickListener(tabClickListener);
		fansTab.setOnClickListener(tabClickListener);
		backButton.setOnClickListener(tabClickListener);

		// Get current userId for database operation.

		userId ="0";
		// userId stays "0" when paramMap is null, has no p1, or maps p1 to null.
		if (ServiceProxy.paramMap != null) {
			if (ServiceProxy.paramMap.containsKey("p1")) {
				userId = (String) ServiceProxy.paramMap.get("p1");
			}
			if (userId == null) {
				userId = "0";
			}
		}
		// Get accesserice instance
		db = MessageDbHelper.getInstance(this);
		int width = ServiceProxy.screenWidth;
		int height = ServiceProxy.screenHeight;
		// Create a dialog manager
		dialogHelper = DialogManager.create(width, handler,
				this, db);

		followAdapter = new NightClubAdapter(handler, this, db);
		followAdapter.mode = AppConstants.tab10;
		followAdapter.firstItemHeader = false;
		followAdapter.valueKind = 1;

		// Search all message user records // 获取用户所有记录
		// 消息列表
		followedList = db.getRelatedContacts(ServiceProxy.configFlag, "0", userId);
		// A null result keeps whatever items the adapter already holds; the same rule applies to
		// the two lists below.
		if (followedList != null) {
			followAdapter.items = followedList;
		} // 获取相关人列表成功

		// 关注列表
		mutualAdapter = new UserListAdapter(handler, this, db);
		mutualAdapter.listType = AppConstants.tab08;

		// init the list of adapter
		fansList = db.getGzRecords(userId);
		if (fansList != null) {
			mutualAdapter.items = fansList;
		}

		// 粉丝列表
		requestAdapter = new UserListAdapter(handler, this, db);
		requestAdapter.listType = AppConstants.tab09;
		requestList = db.getFsRecords(userId);
		if (requestList != null) {
			requestAdapter.items = requestList;
		}
		// Sorting and removeCurrentUser run on the loaded lists before showTab(1) first displays
		// them.
		followAdapter.sortItems();
		mutualAdapter.removeCurrentUser();
		requestAdapter.removeCurrentUser();
		// 显示消息列表
		showTab(1);

	}

	/**
	 * 返回键退出页面
	 **/

	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		// Back is consumed: returning true after exitPage keeps the default back handling from
		// also running.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitPage();
			return true;

		}
		return super.onKeyDown(keyCode, msg);
	}

	/**
	 * Reloads all three lists on every resume and notifies each adapter. Only the tab 2 list can
	 * trigger a server request, and only when it is empty after the reload.
	 */
	@Override
	/**
	 * 同步刷新
	 */
	public void onResume() {
		super.onResume();
		// Synchronize the message list.
		ServiceProxy.submit(AppConstants.actionFollowList);
		// 消息列表刷新
		followedList = db.getRelatedContacts(ServiceProxy.configFlag, "0", userId);
		if (followedList != null) {
			followAdapter.items = followedList;
		} // 获取相关人列表成功
		followAdapter.sortItems();
		followAdapter.notifyDataSetChanged();

		// 关注列表刷新
		fansList = db.getGzRecords(userId);
		if (fansList != null) {
			mutualAdapter.items = fansList;
		}

		// request the list from the server when it is empty
		if (mutualAdapter.items.size() <= 0
				) {
			String tag = Utils.newRequestId();
			ArrayList clist = new ArrayList();
			clist.add("1");
			String meta = Utils.buildRequest(
					"13", "0",
					userId, "0", "0",
					userId, "0", tag,
					"1", "1",
					clist, ServiceProxy.levelCode, null);
			// Nothing is sent without a bound service, and a RemoteException is dropped. The
			// removeCurrentUser and refresh calls below run either way.
			if (ServiceProxy.remoteService != null) {
				try {
					ServiceProxy.remoteService.authorize(tag,
							AppConstants.requestCode1029,
							"0", meta);
				} catch (RemoteException e) {
				}
			} // 远程请求
		} // 当关注列表为空时发送同步请求
		mutualAdapter.removeCurrentUser();
		mutualAdapter.notifyDataSetChanged();

		// 粉丝列表刷新
				requestList = db.getFsRecords(userId);
				if (requestList != null) {
					requestAdapter.items = requestList;
				}
				// The tab 3 list is reloaded the same way but never triggers a server request.
				requestAdapter.removeCurrentUser();
				requestAdapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(refreshReceiver);
		super.onDestroy();
	}

}
