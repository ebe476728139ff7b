/*
 * Reads four lists from MessageDbHelper and shows one at a time in a shared ListView, chosen by
 * currentTab. loadTab fills one adapter according to its tab number. refreshList reloads only the
 * shown tab, while refreshViews reloads all four; onResume calls refreshViews after submitting
 * actionMyChatMsg. The handler, receiver and tab listener all take this activity and use its
 * package-private fields and methods. Back starts MainActivity and then closes this page.
 */
package app.chat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import app.pub.AppConstants;
import app.pub.DialogManager;
import app.pub.MessageDbHelper;
import app.pub.ServiceProxy;

/**
 * Message centre: four lists share one ListView. Tab 2 shows the one-to-one threads
 * (replyAdapter), tab 1 the room threads (messageAdapter), tab 4 the visited pubs and nightclubs
 * (goodsAdapter) and tab 5 the users (chatAdapter). The page refreshes on actionMyChatMsg.
 */
public class sjw_mychatmsg extends Activity
{

	View listener_setting;
	View clearUnreadButton;
	View singleTab;
	View groupTab;
	View pubaTab;
	View userTab;
	ImageView singleIcon;
	ImageView groupIcon;
	ImageView pubaIcon;
	ImageView userIcon;
	ListView listView;

	PeopleAdapter replyAdapter;
	ThreadListAdapter messageAdapter;
	ThreadListAdapter goodsAdapter;
	UserListAdapter chatAdapter;

	MessageDbHelper dataStore;
	DialogManager connManager;
	String currentUserId;
	// 2 single, 1 group, 4 puba, 5 user
	int currentTab;
	// row and id whose deletion is asked
	int pendingCount;
	String selectedId;
	// first request id of the last broadcast
	String title;

	// click times of MsgTabClickListener
	long clickTime = 1l;
	long lastClickTime = 1l;

	public Handler handler = new MyChatMsgHandler(this);

	private BroadcastReceiver receiver = new MyChatMsgReceiver(this);

	private View.OnClickListener clickListener = new MsgTabClickListener(this);

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_mychatmsg);

		listener_setting = findViewById(R.id.chatmsg_setting);
		clearUnreadButton = findViewById(R.id.chatmsg_clear);
		singleTab = findViewById(R.id.chatmsg_single);
		groupTab = findViewById(R.id.chatmsg_group);
		pubaTab = findViewById(R.id.chatmsg_puba);
		userTab = findViewById(R.id.chatmsg_user);
		singleIcon = (ImageView) findViewById(R.id.chatmsg_single_img);
		groupIcon = (ImageView) findViewById(R.id.chatmsg_group_img);
		pubaIcon = (ImageView) findViewById(R.id.chatmsg_puba_img);
		userIcon = (ImageView) findViewById(R.id.chatmsg_user_img);
		listView = (ListView) findViewById(R.id.chatmsg_list);

		listener_setting.setOnClickListener(clickListener);
		clearUnreadButton.setOnClickListener(clickListener);
		singleTab.setOnClickListener(clickListener);
		groupTab.setOnClickListener(clickListener);
		pubaTab.setOnClickListener(clickListener);
		userTab.setOnClickListener(clickListener);

		dataStore = MessageDbHelper.getInstance(this);
		connManager = DialogManager.create(ServiceProxy.screenWidth, handler, this, dataStore);
		// currentUserId is read only once and is used for the places list and the users list.
		currentUserId = dataStore.getSetting(AppConstants.loginKey);

		replyAdapter = new PeopleAdapter(handler, this, dataStore, AppConstants.tab15);
		messageAdapter = new ThreadListAdapter(handler, this, dataStore, AppConstants.tab16);
		goodsAdapter = new ThreadListAdapter(handler, this, dataStore, AppConstants.tab01);
		chatAdapter = new UserListAdapter(handler, this, dataStore);
		chatAdapter.listType = AppConstants.tab08;

		IntentFilter filter = new IntentFilter();
		filter.addAction(AppConstants.actionMyChatMsg);
		registerReceiver(receiver, filter);

		// currentTab and the adapter set on listView must stay in step, because refreshList
		// reloads by currentTab only.
		currentTab = 2;
		listView.setAdapter(replyAdapter);
	}

	/**
	 * Reloads the list of one tab from the local store.
	 */
	private void loadTab(int tab)
	{
		// The checks are separate ifs rather than else-ifs. A number other than 1, 2, 4 or 5
		// reloads nothing.
		if (tab == 2)
		{
			// The room kind is the fixed "2", not configFlag. Tab 2 reads message kind "3" and tab
			// 1 reads kind "4" of that room kind.
			replyAdapter.items = dataStore.getCacheMessages("2", "3");
			replyAdapter.maxCount = 38;
			replyAdapter.sortByLastSeen();
			replyAdapter.notifyDataSetChanged();
		}
		if (tab == 1)
		{
			messageAdapter.items = dataStore.getCacheMessages("2", "4");
			// 38 is set before rebuildOrder, as with replyAdapter's maxCount above.
			messageAdapter.pageSize = 38;
			messageAdapter.rebuildOrder();
			messageAdapter.notifyDataSetChanged();
		}
		if (tab == 4)
		{
			// Reads all visited places of the user with getAllFwyRecords, where sjw_msg_center
			// uses getFwyRecords.
			goodsAdapter.items = dataStore.getAllFwyRecords(currentUserId);
			goodsAdapter.pageSize = 38;
			goodsAdapter.rebuildOrder();
			goodsAdapter.notifyDataSetChanged();
		}
		if (tab == 5)
		{
			// Uses the current configFlag with "0" in the room position, then runs
			// removeCurrentUser before the redraw.
			chatAdapter.items = dataStore.getRelatedContacts(ServiceProxy.configFlag, "0", currentUserId);
			chatAdapter.removeCurrentUser();
			chatAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Reloads the list of the current tab.
	 */
	final void refreshList()
	{
		loadTab(currentTab);
	}

	/**
	 * Reloads every list, after a deletion, a clear or a new message.
	 */
	final void refreshViews()
	{
		// All four lists are reloaded, not only the shown one, so a later tab switch shows data as
		// fresh as this call.
		loadTab(2);
		loadTab(1);
		loadTab(4);
		loadTab(5);
	}

	final void openSetting()
	{
		Intent intent = new Intent();
		// Opens sjw_newhd with no extras.
		intent.setClass(sjw_mychatmsg.this, sjw_newhd.class);
		startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (!ServiceProxy.enabled)
			{
				setContentView(R.layout.mykkkk);
			}
			// MainActivity is started before finish here, the reverse of sjw_mychat.exitPage;
			// either way this page closes.
			Intent intent = new Intent();
			intent.setClass(sjw_mychatmsg.this, MainActivity.class);
			startActivity(intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Submitted before the reload, so the lists shown first come from the store as it is at
		// this moment.
		ServiceProxy.submit(AppConstants.actionMyChatMsg);
		refreshViews();
	}

	@Override
	public void onDestroy()
	{
		// Pairs with registerReceiver in onCreate.
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}
