/*
 * Shows my friends' data from MessageDbHelper in one ListView that switches between three
 * adapters: chat friends, friend conversations and friends' latest posts. onResume sets configFlag
 * to "9", submits actionMyChat, loads the post rows and then calls refresh. refresh reloads the
 * other two lists and the friend request badge. The moment adapter needs its image sizes, which
 * come from stored dip settings or, when none are stored, from message 100101 sent to the handler.
 * Back leaves the page by starting MainActivity.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.pub.AppConstants;
import app.pub.DialogManager;
import app.pub.MessageDbHelper;
import app.pub.ServiceProxy;

/**
 * My friends: three lists share one ListView. The message tab shows chatFriendAdapter (my chat
 * friends), the friend tab conversationAdapter (friend conversations and requests) and the weibo
 * tab momentAdapter (friends' latest posts). The page refreshes on actionMyChat.
 */
public class sjw_mychat extends Activity
{

	Button backButton;
	Button editButton;
	View msgTab;
	View friendTab;
	View weiboTab;
	ImageView msgIcon;
	ImageView friendIcon;
	ImageView weiboIcon;
	TextView friendBadge;
	ListView friendList;

	ThreadListAdapter chatFriendAdapter;
	PeopleAdapter conversationAdapter;
	WeiboAdapter momentAdapter;

	MessageDbHelper dataStore;
	DialogManager loader;
	String selfId;

	// row of chatFriendAdapter whose deletion is asked
	int pendingMode;
	String pendingDeleteId;
	String pendingRequestId;

	// click times of TabClickListener
	long startMarker = 1l;
	long endMarker = 1l;
	// redraw times of MyChatReceiver
	long fetchCursor = 1l;
	long fetchStep = 1l;

	public Handler handler = new MyChatHandler(this);

	private BroadcastReceiver receiver = new MyChatReceiver(this);

	private View.OnClickListener tabClickListener = new TabClickListener(this);

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_mychat);

		backButton = (Button) findViewById(R.id.mychat_back);
		editButton = (Button) findViewById(R.id.mychat_edit);
		msgTab = findViewById(R.id.mychat_msg);
		friendTab = findViewById(R.id.mychat_friend);
		weiboTab = findViewById(R.id.mychat_weibo);
		msgIcon = (ImageView) findViewById(R.id.mychat_msg_img);
		friendIcon = (ImageView) findViewById(R.id.mychat_friend_img);
		weiboIcon = (ImageView) findViewById(R.id.mychat_weibo_img);
		friendBadge = (TextView) findViewById(R.id.mychat_friend_new);
		friendList = (ListView) findViewById(R.id.mychat_list);

		backButton.setOnClickListener(tabClickListener);
		editButton.setOnClickListener(tabClickListener);
		msgTab.setOnClickListener(tabClickListener);
		friendTab.setOnClickListener(tabClickListener);
		weiboTab.setOnClickListener(tabClickListener);

		dataStore = MessageDbHelper.getInstance(this);
		loader = DialogManager.create(ServiceProxy.screenWidth, handler, this, dataStore);
		// selfId is read only once, here, and is used later for both the friend and the post
		// queries.
		selfId = dataStore.getSetting(AppConstants.loginKey);

		chatFriendAdapter = new ThreadListAdapter(handler, this, dataStore, AppConstants.tab02);
		conversationAdapter = new PeopleAdapter(handler, this, dataStore, AppConstants.conversationItem);
		momentAdapter = new WeiboAdapter(this, handler, AppConstants.momentItem);

		// The photo widths of the moment rows are measured once (message 100101) and kept.
		String width2 = dataStore.getSetting(AppConstants.dipKey + "wb2");
		// A stored "0" means no width has been kept yet. In that case message 100101 goes to the
		// handler after 100 ms; otherwise both stored widths are used at once.
		if (width2.equals("0"))
		{
			handler.sendEmptyMessageDelayed(100101, 100);
		}
		else
		{
			// The wb2 setting is parsed into imageSize and wb1 into itemWidth.
			momentAdapter.imageSize = Integer.valueOf(width2);
			momentAdapter.itemWidth = Integer.valueOf(dataStore.getSetting(AppConstants.dipKey + "wb1"));
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction(AppConstants.actionMyChat);
		registerReceiver(receiver, filter);

		// The chat friend list is shown first, and the receiver is already registered by the time
		// the list appears.
		friendList.setAdapter(chatFriendAdapter);
	}

	/**
	 * Reloads the friend conversations, friend requests included, from the local store.
	 */
	final void reloadConversations()
	{
		// Reads the room kind in configFlag, which onResume sets to "9", with message kind "3".
		// maxCount is set to 38, then the rows are sorted by last seen and redrawn.
		conversationAdapter.items = dataStore.getCacheMessages(ServiceProxy.configFlag, "3");
		conversationAdapter.maxCount = 38;
		conversationAdapter.sortByLastSeen();
		conversationAdapter.notifyDataSetChanged();
	}

	/**
	 * Reloads my chat friends from the local store.
	 */
	final void reloadFriends()
	{
		// pageSize is set to 38 before rebuildOrder, and the redraw comes last.
		chatFriendAdapter.items = dataStore.getLyList(selfId);
		chatFriendAdapter.pageSize = 38;
		chatFriendAdapter.rebuildOrder();
		chatFriendAdapter.notifyDataSetChanged();
	}

	/**
	 * Reloads both lists and the friend request badge after a change, and shows my friends' rows
	 * as posts.
	 */
	final void refresh()
	{
		reloadConversations();
		reloadFriends();
		// showAsPosts gets whatever rows momentAdapter holds. onResume sets them just before, so
		// calling refresh earlier would pass the older rows.
		sjw_weibo.showAsPosts(momentAdapter.items);
		// Unread kind-3 messages of the current room kind; a count of 0 hides the badge.
		int requests = dataStore.countUnreadKk3(ServiceProxy.configFlag);
		if (requests > 0)
		{
			friendBadge.setVisibility(View.VISIBLE);
			friendBadge.setText(String.valueOf(requests));
		}
		else
		{
			friendBadge.setVisibility(View.GONE);
		}
	}

	/**
	 * finish only marks the page to close, so startActivity can still be called from this context
	 * after it.
	 */
	final void exitPage()
	{
		if (!ServiceProxy.enabled)
		{
			setContentView(R.layout.mykkkk);
		}
		finish();
		Intent intent = new Intent();
		intent.setClass(sjw_mychat.this, MainActivity.class);
		startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			exitPage();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// configFlag is shared app state. Setting it to "9" here changes what other pages read,
		// and it must be set before refresh queries by it.
		ServiceProxy.configFlag = "9";
		ServiceProxy.submit(AppConstants.actionMyChat);
		// The post rows are set before refresh so that showAsPosts works on the new list. The
		// notify comes after refresh has run.
		momentAdapter.items = dataStore.getLyRecords(selfId);
		refresh();
		momentAdapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroy()
	{
		// Pairs with registerReceiver in onCreate.
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}
