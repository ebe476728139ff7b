package app.chat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.ListView;

import app.pub.AppConstants;
import app.pub.DialogManager;
import app.pub.MessageDbHelper;
import app.pub.ServiceProxy;

/**
 * 黑名单
 */
public class sjw_remove extends Activity
{
	// 消息管理器
	MessageDbHelper manager;
	/** 列表帮助 */
	private DialogManager listHelper;

	// 列表视图
	private ListView listView;

	String listKey;

	// 适配器
	FriendListAdapter adapter;

	// 返回
	private Button backButton;

	public Handler handler = new RemoveHandler(this);

	// 动态广播接收器
	private BroadcastReceiver receiver = new EmptyReceiver(this);

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_removehmd);

		manager = MessageDbHelper.getInstance(this);

		// 对话框管理器
		listHelper = DialogManager.create(ServiceProxy.screenWidth, handler, this, manager);

		listKey = manager.getSetting(AppConstants.loginKey);

		// 动态注册广播接收器
		IntentFilter filter = new IntentFilter();
		filter.addAction(AppConstants.actionRemoveHmd);
		registerReceiver(receiver, filter);

		listView = (ListView)findViewById(R.id.yd_lis_main);

		backButton = (Button)findViewById(R.id.yd_btn_back);
		backButton.setOnClickListener(new RemoveCloseClickListener(this));

		adapter = new FriendListAdapter(this, handler, AppConstants.tab14, manager.getMyContacts(listKey));
		listView.setAdapter(adapter);
	}

	/**
	 * 销毁
	 */
	@Override
	public void onDestroy()
	{
		unregisterReceiver(receiver);

		super.onDestroy();
	}

	/**
	 * 恢复
	 */
	@Override
	public void onResume()
	{
		super.onResume();

		ServiceProxy.submit(AppConstants.actionRemoveHmd);
	}
}
