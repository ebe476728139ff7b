/*
 * Runs the follow screen. onCreate wires the four tab views to one click listener, builds one
 * adapter per list, registers for actionWeibo and shows tab 1. onResume reloads all four lists
 * from MessageDbHelper each time the screen comes back, rewrites the feed rows with showAsPosts
 * and refreshes the unread badge. Only changeTab swaps adapters, so all four lists stay loaded
 * while one is shown.
 */
package app.chat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import app.pub.AppConstants;
import app.pub.DialogManager;
import app.pub.MessageDbHelper;
import app.pub.ServiceProxy;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The follow hub: four lists share one ListView. stTab shows feedAdapter (the latest post of each
 * user I follow), tzTab fansAdapter, msgTab messageAdapter and mdTab followAdapter (the users I
 * follow). The page refreshes on actionWeibo.
 */
public class sjw_weibo extends Activity
{

	Button backButton;
	Button editButton;
	View stTab;
	View tzTab;
	View msgTab;
	View mdTab;
	private TextView msgBadge;
	private ListView listView;

	WeiboAdapter feedAdapter;
	UserListAdapter fansAdapter;
	NightClubAdapter messageAdapter;
	UserListAdapter followAdapter;

	MessageDbHelper dataManager;
	DialogManager netHelper;
	String userId;
	// peer of the chat that "删除单聊" deletes
	String defaultCountB;
	// user that "确定不再关注他？" unfollows
	String defaultCountC;

	long lastClickTime = 1l;
	long lastRefreshTime = 1l;

	/**
	 * Every adapter and the DialogManager get this handler, so the messages they post reach this
	 * activity's WeiboHandler; it is built at field initialisation, before onCreate runs.
	 */
	public Handler handler = new WeiboHandler(this);

	private BroadcastReceiver receiver = new WeiboReceiver(this);

	private View.OnClickListener clickListener = new WeiboClickListener(this);

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_weibo);

		backButton = (Button) findViewById(R.id.weibo_back);
		editButton = (Button) findViewById(R.id.weibo_edit);
		stTab = findViewById(R.id.weibo_st);
		tzTab = findViewById(R.id.weibo_tz);
		msgTab = findViewById(R.id.weibo_msg);
		mdTab = findViewById(R.id.weibo_md);
		msgBadge = (TextView) findViewById(R.id.weibo_msg_new);
		listView = (ListView) findViewById(R.id.weibo_list);

		backButton.setOnClickListener(clickListener);
		editButton.setOnClickListener(clickListener);
		stTab.setOnClickListener(clickListener);
		tzTab.setOnClickListener(clickListener);
		msgTab.setOnClickListener(clickListener);
		mdTab.setOnClickListener(clickListener);

		dataManager = MessageDbHelper.getInstance(this);
		netHelper = DialogManager.create(ServiceProxy.screenWidth, handler, this, dataManager);
		// getSetting gives "0" when no login is stored, and every list query below then filters on
		// owner "0".
		userId = dataManager.getSetting(AppConstants.loginKey);

		feedAdapter = new WeiboAdapter(this, handler, AppConstants.tab11);
		feedAdapter.limit = 38;
		fansAdapter = new UserListAdapter(handler, this, dataManager);
		fansAdapter.listType = AppConstants.tab12;
		messageAdapter = new NightClubAdapter(handler, this, dataManager);
		messageAdapter.mode = AppConstants.tab10;
		followAdapter = new UserListAdapter(handler, this, dataManager);
		followAdapter.listType = AppConstants.tab08;

		// The photo widths of the feed rows are measured once (message 100101) and kept.
		String width2 = dataManager.getSetting(AppConstants.dipKey + "wb2");
		// getSetting returns "0" for a missing key, so "0" means the widths were never stored and
		// have to be measured. Otherwise both stored texts go through Integer.valueOf, which
		// throws if a stored value is not an integer.
		if (width2.equals("0"))
		{
			loadFeedsAsync();
		}
		else
		{
			feedAdapter.imageSize = Integer.valueOf(width2);
			feedAdapter.itemWidth = Integer.valueOf(dataManager.getSetting(AppConstants.dipKey + "wb1"));
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction(AppConstants.actionWeibo);
		registerReceiver(receiver, filter);

		// This first changeTab has to run here. onResume calls notifyDataSetChanged on
		// listView.getAdapter(), which would be null if no adapter had been set.
		changeTab(1);
	}

	/**
	 * Shows the list of tab 1 (feed), 2 (fans), 3 (messages) or 4 (follows).
	 */
	final void changeTab(int tab)
	{
		// Each tab's background depends only on its own number, so a value outside 1..4 deselects
		// all four tabs and keeps the current adapter.
		stTab.setBackgroundResource(tab == 1 ? R.drawable.dhbj_sel : R.drawable.dhbj_jb);
		tzTab.setBackgroundResource(tab == 2 ? R.drawable.dhbj_sel : R.drawable.dhbj_jb);
		msgTab.setBackgroundResource(tab == 3 ? R.drawable.dhbj_sel : R.drawable.dhbj_jb);
		mdTab.setBackgroundResource(tab == 4 ? R.drawable.dhbj_sel : R.drawable.dhbj_jb);
		if (tab == 1)
		{
			listView.setAdapter(feedAdapter);
		}
		if (tab == 2)
		{
			listView.setAdapter(fansAdapter);
		}
		if (tab == 3)
		{
			listView.setAdapter(messageAdapter);
		}
		if (tab == 4)
		{
			listView.setAdapter(followAdapter);
		}
	}

	/**
	 * Measures the feed rows once the first one is drawn.
	 */
	final void loadFeedsAsync()
	{
		new DelayedRefreshThread(this).start();
	}

	/**
	 * Gives the rows of getWdList the keys of a post.
	 */
	final void refreshFeeds()
	{
		if (feedAdapter.items == null)
		{
			feedAdapter.items = new ArrayList();
		}
		showAsPosts(feedAdapter.items);
	}

	/**
	 * Gives each row of getWdList or getLyRecords that has not had them the keys that WeiboAdapter
	 * shows: the user's avatar, nickname, age and sex, and the text, pictures and time of the
	 * user's latest post, "0" (none) where no post is stored.
	 */
	static void showAsPosts(ArrayList rows)
	{
		// A row that already has "nc" is skipped because its p3 and p4 already hold post fields; a
		// second pass would copy the post text into age. Example: p3 "25", p4 "1" and no wbnr or
		// wbtp give age "25", sex "1", p3 "0" and p4 "0".
		for (int i = 0; rows != null && i < rows.size(); i++)
		{
			HashMap row = (HashMap) rows.get(i);
			if (row.containsKey("nc"))
			{
				continue;
			}
			row.put("tx", row.get("p33"));
			row.put("nc", row.get("p2"));
			row.put("age", row.get("p3"));
			row.put("sex", row.get("p4"));
			row.put("p3", row.get("wbnr") == null ? "0" : row.get("wbnr"));
			row.put("p4", row.get("wbtp") == null ? "0" : row.get("wbtp"));
			row.put("p5", row.get("wbsj"));
		}
	}

	/**
	 * Shows the number of unread messages on the message tab.
	 */
	final void refreshCounts()
	{
		// After onResume, configFlag is "19", so this counts the unread kk 3 rows with f "19" for
		// the store's userId.
		int count = dataManager.countUnreadKk3(ServiceProxy.configFlag);
		if (count > 0)
		{
			msgBadge.setVisibility(View.VISIBLE);
			msgBadge.setText(String.valueOf(count));
		}
		else
		{
			msgBadge.setVisibility(View.GONE);
		}
	}

	final void handleBack()
	{
		if (!ServiceProxy.enabled)
		{
			setContentView(R.layout.mykkkk);
		}
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The back key is consumed here so that it always goes through handleBack, not the default
		// finish.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			handleBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// configFlag has to be set before getRelatedContacts and refreshCounts, which both read
		// it.
		ServiceProxy.configFlag = "19";
		ServiceProxy.submit(AppConstants.actionWeibo);
		// Feed: wdstb rows, newest visit first. Fans, two lines down: wdtzb in pypx order.
		feedAdapter.items = dataManager.getWdList(1, userId, false);
		refreshFeeds();
		fansAdapter.items = dataManager.getWdList(2, userId, true);
		fansAdapter.removeCurrentUser();
		messageAdapter.items = dataManager.getRelatedContacts(ServiceProxy.configFlag, "0", userId);
		messageAdapter.sortItems();
		// Follows come from the same wdstb as the feed, but sorted by pypx. Only the adapter on
		// screen is notified next; the others are read afresh when setAdapter switches to them.
		followAdapter.items = dataManager.getWdList(1, userId, true);
		followAdapter.removeCurrentUser();
		((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
		refreshCounts();
	}

	@Override
	public void onDestroy()
	{
		// This pairs with the registerReceiver call in onCreate.
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}
