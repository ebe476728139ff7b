/*
 * Lists the locally stored records from getIspbRecords for the logged-in user, adding each one's
 * unread count under "nmsg". At creation, no records opens the area dialog instead.
 * MorepubClickListener, MorepubHandler and MorepubReceiver each get this activity, and the
 * receiver listens for actionMorePub. onResume repeats the local load and then submits that action
 * through ServiceProxy.
 */
package app.chat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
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

import java.util.ArrayList;
import java.util.HashMap;

public class sjw_morepuba extends Activity {

	// 发布信息列表
	private ListView chatList;
	// 好友列表
	GroupListAdapter chatAdapter;

	private FrameLayout chatTab;
	FrameLayout msgTab;

	// 消息徽章
	private TextView msgBadge;

	// 圈子头部选项
	private TextView topText;

	private TextView chatTabText;

	private TextView msgTabText;
	private ImageView chatIcon;
	private ImageView msgIcon;

	long startTime;
	long lastTime;
	// 返回按钮
	Button backButton;
	// 设置
	Button editButton;
	// 宿主登陆id
	private String userId;
	MessageDbHelper db;
	DialogManager dialogHelper;

	final void exitPage() {

		if (!ServiceProxy.enabled) {
			setContentView(R.layout.mykkkk);
		}
		finish();
	}

	/**
	 * 按钮点击事件
	 */

	private View.OnClickListener clickListener = new MorepubClickListener(this);
	public Handler handler = new MorepubHandler(this);

	/** 响应广播 **/
	private BroadcastReceiver refreshReceiver = new MorepubReceiver(this);

	/**
	 * Called when the activity is first created.
	 **/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_quanzi_user);
		backButton = (Button) this.findViewById(R.id.yd_btn_back);
		editButton = (Button) this.findViewById(R.id.yd_btn_edit);
		// The edit button is hidden here, though it still gets clickListener below.
		editButton.setVisibility(View.INVISIBLE);
		chatTab = (FrameLayout) findViewById(R.id.radio1);
		msgTab = (FrameLayout) findViewById(R.id.radio2);
		msgBadge = (TextView) findViewById(R.id.us_new2);

		chatIcon = (ImageView) findViewById(R.id.ico_radio1);
		msgIcon = (ImageView) findViewById(R.id.ico_radio2);

		chatTabText = (TextView) findViewById(R.id.txt_radio1);
		msgTabText = (TextView) findViewById(R.id.txt_radio2);

		// init the labels
		chatTabText.setText("聊 友");
		msgTabText.setText("消 息");

		// Tab 1 starts in the selected style and tab 2 in the plain one; only msgTab gets a click
		// listener.
		chatTab.setBackgroundResource(R.drawable.dhbj_sel);
		msgTab.setBackgroundResource(R.drawable.dhbj_jb);
		chatIcon.setImageResource(R.drawable.dh_liaoyou2);
		msgIcon.setImageResource(R.drawable.dh_msg1);

		// remove the middle bar
		LinearLayout mapTab = (LinearLayout) findViewById(R.id.us_vispuba);
		mapTab.setVisibility(View.VISIBLE);
		LinearLayout pageTab = (LinearLayout) findViewById(R.id.us_radio);
		pageTab.setVisibility(View.GONE);

		// change the height of the tab
		LinearLayout.LayoutParams ptItem = (LinearLayout.LayoutParams) mapTab
				.getLayoutParams();
		// Height is 88 per 480 of screen width in integer math, so 720 gives 132.
		ptItem.height = ServiceProxy.screenWidth * 88 / 480;
		mapTab.setLayoutParams(ptItem);

		// 返回按钮点击事件处理
		backButton.setOnClickListener(clickListener);
		editButton.setOnClickListener(clickListener);
		msgTab.setOnClickListener(clickListener);
		// Get accesserice instance
		db = MessageDbHelper.getInstance(this);
		int width = ServiceProxy.screenWidth;
		int height = ServiceProxy.screenHeight;
		// Create a dialog manager
		dialogHelper = DialogManager.create(width, handler,
				this, db);
		// Get current userId for database operation.
		userId = db.getSetting(AppConstants.loginKey);

		// 初始化适配器
		chatAdapter = new GroupListAdapter(handler, this);
		chatList = (ListView) findViewById(R.id.yd_lis_main);
		chatList.setAdapter(chatAdapter);

		topText = (TextView) this.findViewById(R.id.yd_txt_top);
		topText.setVisibility(View.INVISIBLE);
		((TextView) this.findViewById(R.id.yd_txt_top1)).setVisibility(View.INVISIBLE);

		// 注册广播接受者
		IntentFilter filter = new IntentFilter();
		filter.addAction(AppConstants.actionMorePub);
		// Registered here and unregistered in onDestroy.
		registerReceiver(refreshReceiver, filter);

		// 加载本机存储的最近发布信息列表list.
		ArrayList ispbList = db.getIspbRecords(db
				.getSetting(AppConstants.loginKey));
		// getIspbRecords must not return null here. Each record gets "nmsg", the countUnreadByH
		// result for its p6 value as a string, so 3 unread gives "3".
		if (ispbList.size() > 0) {
			for (int i = 0; i < ispbList.size(); i++) {
				((HashMap) ispbList.get(i)).put("nmsg", String.valueOf(db
						.countUnreadByH(ServiceProxy.configFlag,
								(String) (((HashMap) ispbList.get(i)).get("p6")))));
			}
			chatAdapter.items = ispbList;
			chatAdapter.notifyDataSetChanged();
		} // 最近发布存在
		else {
			// With no stored records, the area dialog opens in mode07 and the list stays empty.
			this.dialogHelper.showAreaDialog(AppConstants.mode07);
					}
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(refreshReceiver);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		// Back is consumed after exitPage; other keys use the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			exitPage();
			return true;

		}
		return super.onKeyDown(keyCode, msg);
	}

	@Override
	/**
	 * 同步刷新。
	 */
	public void onResume() {
		super.onResume();
		// 信息周期同步
		ArrayList ispbList = db.getIspbRecords(db
				.getSetting(AppConstants.loginKey));
		// Unlike onCreate, an empty result here keeps the previous items and opens no dialog. The
		// refresh is submitted after the local reload.
		if (ispbList.size() > 0) {
			for (int i = 0; i < ispbList.size(); i++) {
				((HashMap) ispbList.get(i)).put("nmsg", String.valueOf(db
						.countUnreadByH(ServiceProxy.configFlag,
								(String) (((HashMap) ispbList.get(i)).get("p6")))));
			}
			chatAdapter.items = ispbList;
			chatAdapter.notifyDataSetChanged();
		} // 最近发布存在
		ServiceProxy.submit(AppConstants.actionMorePub);

	}

}
