/*
 * Lists either private-message contacts or visited places for the room in ServiceProxy.configFlag
 * and statusFlag. onCreate wires every tab to one click listener, hides tabs by room kind, and
 * creates the shared adapter, the store, the DialogManager and the receiver. onResume reloads both
 * lists from MessageDbHelper, redraws the tab kept in tabIndex and updates the two unread badges.
 * goBack and selectChatTab only swap the adapter's items and viewType, so both lists should be
 * loaded before either one runs. The handler, receiver and click listener take this activity and
 * read its package-private fields.
 */
package app.chat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.pub.AppConstants;
import app.pub.DialogManager;
import app.pub.MessageDbHelper;
import app.pub.ServiceProxy;

import java.util.ArrayList;

/**
 * Private messages of the current room (ServiceProxy.configFlag and statusFlag). One list shows
 * either the people I have private messages with (primaryItems, tab 3) or my visited places
 * (secondaryItems, tab 4). The page refreshes on actionMsgCenter.
 */
public class sjw_msg_center extends Activity
{

	View backButton;
	View clearButton;
	View singleChatTab;
	View groupChatTab;
	View qunLiaoTab;
	View danLiaoTab;
	View memberTab;
	View cityTab;
	View manageTab;
	View moreTab;
	private TextView singleBadge;
	private TextView groupBadge;
	private ListView listView;

	NightClubAdapter messageAdapter;
	ArrayList primaryItems;
	ArrayList secondaryItems;
	MessageDbHelper dataStore;
	DialogManager loader;
	String selfId;
	// the row whose deletion is asked
	String tag;
	// 3 single chats, 4 places; the message kind cleared by the clear button
	int tabIndex;

	// click times of MsgCenterClickListener
	long pollStamp = 1l;
	long syncStamp = 1l;

	public Handler handler = new MsgCenterHandler(this);

	private BroadcastReceiver receiver = new CenterRefreshReceiver(this);

	private View.OnClickListener clickListener = new MsgCenterClickListener(this);

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_msg_center);

		backButton = findViewById(R.id.center_back);
		clearButton = findViewById(R.id.center_clear);
		singleChatTab = findViewById(R.id.center_single);
		groupChatTab = findViewById(R.id.center_group);
		qunLiaoTab = findViewById(R.id.center_qunliao);
		danLiaoTab = findViewById(R.id.center_danliao);
		memberTab = findViewById(R.id.center_mem);
		cityTab = findViewById(R.id.center_city);
		manageTab = findViewById(R.id.center_guanli);
		moreTab = findViewById(R.id.center_more);
		groupBadge = (TextView) findViewById(R.id.center_new1);
		singleBadge = (TextView) findViewById(R.id.center_new2);
		listView = (ListView) findViewById(R.id.center_list);

		// All ten views share clickListener, so a view added to this page needs handling there as
		// well.
		backButton.setOnClickListener(clickListener);
		clearButton.setOnClickListener(clickListener);
		singleChatTab.setOnClickListener(clickListener);
		groupChatTab.setOnClickListener(clickListener);
		qunLiaoTab.setOnClickListener(clickListener);
		danLiaoTab.setOnClickListener(clickListener);
		memberTab.setOnClickListener(clickListener);
		cityTab.setOnClickListener(clickListener);
		manageTab.setOnClickListener(clickListener);
		moreTab.setOnClickListener(clickListener);
		// As on the member page, city belongs to pubs, manage and more to nightclubs.
		if (!ServiceProxy.configFlag.equals("12"))
		{
			cityTab.setVisibility(View.GONE);
		}
		if (!ServiceProxy.configFlag.equals("2"))
		{
			manageTab.setVisibility(View.GONE);
			moreTab.setVisibility(View.GONE);
		}

		dataStore = MessageDbHelper.getInstance(this);
		// loader is built once from the screen width, the handler and the store, and it is kept
		// for the life of the page.
		loader = DialogManager.create(ServiceProxy.screenWidth, handler, this, dataStore);
		// selfId is read only once, here, for the contact query in onResume, while the places
		// query in onResume rereads the login key each time.
		selfId = dataStore.getSetting(AppConstants.loginKey);

		messageAdapter = new NightClubAdapter(handler, this, dataStore);
		// The adapter starts in tab02 mode with no header on its first row. viewType is set later
		// by whichever tab is shown.
		messageAdapter.mode = AppConstants.tab02;
		messageAdapter.firstItemHeader = false;
		listView.setAdapter(messageAdapter);

		IntentFilter filter = new IntentFilter();
		filter.addAction(AppConstants.actionMsgCenter);
		registerReceiver(receiver, filter);

		// The page starts on the contacts tab. onResume draws it because tabIndex is not 4.
		tabIndex = 3;
	}

	/**
	 * Shows the people I have private messages with in this room.
	 */
	final void goBack()
	{
		tabIndex = 3;
		singleChatTab.setBackgroundResource(R.drawable.dhbj_sel);
		groupChatTab.setBackgroundResource(R.drawable.dhbj_jb);
		// If the contacts are not loaded yet, the adapter keeps its earlier items and only the row
		// style and the order change.
		if (primaryItems != null)
		{
			messageAdapter.items = primaryItems;
		}
		// viewType 1 draws contact rows. The sort runs before notifyDataSetChanged so the redraw
		// sees the new order.
		messageAdapter.viewType = 1;
		messageAdapter.sortItems();
		messageAdapter.notifyDataSetChanged();
	}

	/**
	 * Shows my visited places; each row opens its room chat.
	 */
	final void selectChatTab()
	{
		tabIndex = 4;
		singleChatTab.setBackgroundResource(R.drawable.dhbj_jb);
		groupChatTab.setBackgroundResource(R.drawable.dhbj_sel);
		if (secondaryItems != null)
		{
			messageAdapter.items = secondaryItems;
		}
		// viewType 2 draws place rows, with the same sort-then-redraw order as goBack.
		messageAdapter.viewType = 2;
		messageAdapter.sortItems();
		messageAdapter.notifyDataSetChanged();
	}

	/**
	 * Shows the unread room and private message counts of this room.
	 */
	final void refreshBadges()
	{
		// The count covers this room only. A count of 0 hides the badge rather than showing "0",
		// while for example 3 shows "3".
		int groupCount = dataStore.countUnreadKk4ByH(ServiceProxy.configFlag, ServiceProxy.statusFlag);
		if (groupCount > 0)
		{
			groupBadge.setVisibility(View.VISIBLE);
			groupBadge.setText(String.valueOf(groupCount));
		}
		else
		{
			groupBadge.setVisibility(View.GONE);
		}
		int singleCount = dataStore.countUnreadKk3ByH(ServiceProxy.configFlag, ServiceProxy.statusFlag);
		if (singleCount > 0)
		{
			singleBadge.setVisibility(View.VISIBLE);
			singleBadge.setText(String.valueOf(singleCount));
		}
		else
		{
			singleBadge.setVisibility(View.GONE);
		}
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
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Both lists are reread on every resume, so changes made on pages opened from here appear
		// on return.
		ServiceProxy.submit(AppConstants.actionMsgCenter);
		primaryItems = dataStore.getRelatedContacts(ServiceProxy.configFlag, ServiceProxy.statusFlag, selfId);
		secondaryItems = dataStore.getFwyRecords(dataStore.getSetting(AppConstants.loginKey));
		// Resume keeps the tab the user left: tabIndex 4 redraws places, and any other value
		// redraws contacts.
		if (tabIndex == 4)
		{
			selectChatTab();
		}
		else
		{
			goBack();
		}
		// The badges are refreshed last, after the list has been redrawn.
		refreshBadges();
	}

	@Override
	public void onDestroy()
	{
		// Pairs with registerReceiver in onCreate.
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}
