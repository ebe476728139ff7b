/*
 * Shows a scrollable list of nearby posts and a second contact list read from the local database,
 * with tabs and filter icons for switching and searching. onCreate wires the views and listeners,
 * then either reuses a per-user cache file of posts or calls refreshList to fetch fresh ones.
 * refreshList and searchByFilters build paged server requests around the shared ServiceProxy.stage
 * page counter; results arrive through the registered receiver and handler, and showNearbyList
 * then merges stored contact details into nearbyItems and fills nearbyAdapter. The receiver is
 * registered in onCreate and released in onDestroy.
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
import android.widget.TextView;

import app.pub.MyListView;

import java.util.ArrayList;
import java.util.HashMap;

public class sjw_wszj extends Activity{
	app.pub.DialogManager session;
	app.pub.MessageDbHelper store;

	String pageType;
	String subType;

	NightClubAdapter listAdapter;
	WeiboAdapter nearbyAdapter;
	String[] filters;
	ChoiceAdapter feedLoader;
	ImageView optionIcon1, optionIcon2, optionIcon3, optionIcon4;
	LinearLayout emptyLayout;
	MyListView listView;
	String userId;
	/**
	 * nearbyItems holds the raw result maps that showNearbyList reads; it is cleared whenever the
	 * page counter goes back to 1, so it only ever holds pages of one query.
	 */
	ArrayList serverList, nearbyItems;
	boolean refreshing, firstLoad;
	int mode;
	boolean ready;

	FrameLayout tabOneLayout, tabTwoLayout, clearLayout, findLayout;
	ImageView tabOneIcon, tabTwoIcon, clearIcon;
	TextView tabOneText, tabTwoText;
	private TextView badgeView;
	String nearbyLabel, mineLabel;
	Button backButton, editButton;

	/**
	 * useLocalFirst makes the next refreshList start over from page 1; useCache is true while the
	 * list shown came from the cache file, so the next request replaces it instead of appending.
	 */
	boolean useLocalFirst, useCache;
	
	/**
	 * Set true by refreshList and false by searchByFilters, so only location-based results are
	 * written back to the cache file, never filtered search results.
	 */
	boolean needSave;
	
	/* useLocalFirst 且非 useDb 时走本地流程（wszj_local）；
	 * 否则读取经纬度：useLocalFirst 时页码置1并清空列表，否则页码加1，
	 * 然后封装数据提交服务器
	 */
	final void refreshList(boolean useDb)
	{
		session.showLoadingBar();
		// The local path does not send a request here; it asks for a location fix and waits on
		// "wszj_local" with a limit of 30000, and refreshing is cleared first.
		if (!useDb && useLocalFirst)
		{
			refreshing = false;
			app.pub.ServiceProxy.requestLocationFix();
			app.pub.ServiceProxy.startLocationWait("wszj_local", 30000);
		}
		else
		{
			needSave = true;
			String longitude = store.getSetting(app.pub.AppConstants.longitudeKey);
			String latitude = store.getSetting(app.pub.AppConstants.latitudeKey);
			// A stored coordinate of "0" means no position is known, so the method returns without
			// building a request.
			if (longitude.equals("0") || latitude.equals("0"))
			{
				return;
			}
			// Page rule: a fresh load or a list still showing cached data restarts at page 1 and
			// empties nearbyItems; otherwise the next page is asked for. Example: with cache
			// shown, the first scroll sends stage 1 and the following one sends stage 2.
			if (useLocalFirst)
			{
				this.useCache = false;
				app.pub.ServiceProxy.stage = 1;
				if (nearbyItems != null)
					nearbyItems.clear();
			}
			else
			{
				this.firstLoad = false;
				if (useCache)
				{
					this.useCache = false;
					app.pub.ServiceProxy.stage = 1;
					if (nearbyItems != null)
						nearbyItems.clear();
				}
				else
				{
					app.pub.ServiceProxy.stage++;
				}
			}
			// The same id is passed to submitRecord so the reply can be matched to this request.
			String counter = app.pub.Utils.newRequestId();
			ArrayList fields = new ArrayList();
			// Field order is page, pageType, longitude, latitude, subType.
			fields.add(String.valueOf(app.pub.ServiceProxy.stage));
			fields.add(pageType);
			fields.add(longitude);
			fields.add(latitude);
			fields.add(subType);
			String message = app.pub.Utils.buildRequest("14", "0", userId, "0", "0", userId, "0", counter, "5", "6", fields, app.pub.ServiceProxy.levelCode, (ArrayList) null);
			app.pub.ServiceProxy.submitRecord(counter, app.pub.AppConstants.requestCode1033, app.pub.AppConstants.actionSubscribeInfo, message);
		}
	}

	//which==2 刷新列表；which==1 显示附近的微博，补全用户资料，缺少资料的用户可向服务器请求
	final void showNearbyList(int which, boolean fetchMissing)
	{
		if (which == 2)
			listAdapter.notifyDataSetChanged();
		if (which == 1)
		{
			emptyLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			if (nearbyItems != null)
			{
				if (nearbyAdapter.items == null)
					nearbyAdapter.items = new ArrayList();
				else
					nearbyAdapter.items.clear();
				ArrayList missing = new ArrayList();
				missing.clear();
				// Items whose user is found in the local contacts get that contact's fields copied
				// in and are shown; items with no stored contact are left out of the adapter and
				// their ids collected instead.
				for (int i = 0; i < nearbyItems.size(); i++)
				{
					HashMap item = (HashMap)nearbyItems.get(i);
					String id = (String)item.get("p1");
					HashMap contact = store.getContact(id);
					if (contact != null)
					{
						if (contact.containsKey("p33"))
							item.put("tx", (String)contact.get("p33"));
						if (contact.containsKey("p2"))
							item.put("nc", (String)contact.get("p2"));
						if (contact.containsKey("p3"))
							item.put("age", (String)contact.get("p3"));
						if (contact.containsKey("p4"))
							item.put("sex", (String)contact.get("p4"));
						nearbyAdapter.items.add(item);
					}
					else
						missing.add(id);
				}
				// All missing ids go to the server in a single user-info request, and only when
				// the caller asks for it.
				if (missing.size() > 0 && fetchMissing)
				{
					app.pub.DialogManager dialog = session;
					int mode01 = app.pub.AppConstants.mode01;
					dialog.showLoadingBar();
					String request = app.pub.Utils.buildRequest("1", "0", store.getSetting(app.pub.AppConstants.accountKey), "0", "0",
							store.getSetting(app.pub.AppConstants.accountKey), "0", "0", "2", "3", missing, store.getSetting(app.pub.AppConstants.authKey), null);
					app.pub.ServiceProxy.submitRecord("0", app.pub.AppConstants.userInfoRequestCode, "0", request);
				}
				// At most one item is not saved, which matches onCreate treating a cache of one
				// item or fewer as empty.
				if (needSave && nearbyAdapter.items.size() > 1)
					app.pub.Utils.saveToFile(nearbyAdapter.items, userId + "_wsjzwb_near.bin");
			}
			nearbyAdapter.notifyDataSetChanged();
			// Marks tab one as selected and the other two as plain.
			tabOneLayout.setBackgroundResource(R.drawable.dhbj_sel);
			tabTwoLayout.setBackgroundResource(R.drawable.dhbj_jb);
			clearLayout.setBackgroundResource(R.drawable.dhbj_jb);
			tabOneIcon.setImageResource(R.drawable.dh_wszj2);
			tabTwoIcon.setImageResource(R.drawable.dh_msg1);
			clearIcon.setImageResource(R.drawable.dh_gg1);
		}
	}

	//按筛选条件向服务器请求，refresh 时页码置1，否则页码加1
	final void searchByFilters(boolean refresh)
	{
		needSave = false;
		// The filter array must hold exactly 11 entries; with null or any other length nothing is
		// sent.
		if (filters != null && filters.length == 11)
		{
			if (refresh)
			{
				app.pub.ServiceProxy.stage = 1;
				if (nearbyItems != null)
					nearbyItems.clear();
			}
			else
			{
				// When not refreshing, useCache is cleared before it is tested, so this path
				// advances the page counter.
				this.useCache = false;
				this.firstLoad = false;
				if (useCache)
				{
					this.useCache = false;
					app.pub.ServiceProxy.stage = 1;
					if (nearbyItems != null)
						nearbyItems.clear();
				}
				else
				{
					app.pub.ServiceProxy.stage++;
				}
			}
			app.pub.DialogManager dialog = session;
			int mode01 = app.pub.AppConstants.mode01;
			dialog.showLoadingBar();
			String counter = app.pub.Utils.newRequestId();
			ArrayList fields = new ArrayList();
			// Fields are page, filters[6], then an optional value chosen below, then filters[10].
			fields.add(String.valueOf(app.pub.ServiceProxy.stage));
			fields.add(filters[6]);
			String searchType;
			// Search type follows the first of filters[1], [3], [5] equal to "不限". Example:
			// filters[1] set and filters[3] equal to "不限" gives type "8" and adds filters[0].
			if (filters[1].equals("不限"))
			{
				searchType = "7";
			}else if (filters[3].equals("不限"))
			{
				searchType = "8";
				fields.add(filters[0]);
			}else if (filters[5].equals("不限"))
			{
				searchType = "9";
				fields.add(filters[2]);
			}else
			{
				searchType = "10";
				fields.add(filters[4]);
			}
			fields.add(filters[10]);
			// Each branch above sets a type other than "0", so this test passes whenever it is
			// reached.
			if (!searchType.equals("0"))
			{
				String message = app.pub.Utils.buildRequest("14", "0", userId, "0", "0", userId, "0", counter, "5", searchType, fields, app.pub.ServiceProxy.levelCode, (ArrayList) null);
				app.pub.ServiceProxy.submitRecord(counter, app.pub.AppConstants.requestCode1033, app.pub.AppConstants.actionSubscribeInfo, message);
			}
		}
	}

	@Override
	public void onCreate(Bundle state) {
		super.onCreate(state);
		setContentView(R.layout.act_wszj);
		this.mineLabel = "我是主角";
		this.nearbyLabel = "附近的微博";
		ready = false;
		refreshing = true;
		firstLoad = true;
		badgeView = (TextView)findViewById(R.id.shop_msg_new);
		app.pub.ServiceProxy.statusFlag = "0";
		LinearLayout tabBar = (LinearLayout)findViewById(R.id.shop_tab);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)tabBar.getLayoutParams();
		// The tab bar height scales with screen width at 88/480; a 720-pixel-wide screen gives
		// 132.
		layoutParams.height = (app.pub.ServiceProxy.screenWidth * 88 / 480);
		tabBar.setLayoutParams(layoutParams);
		mode = 1;
		userId = "0";
		// userId comes from the shared parameter map under "p1" and falls back to "0" when absent
		// or null.
		if (app.pub.ServiceProxy.paramMap != null)
		{
			if (app.pub.ServiceProxy.paramMap.containsKey("p1"))
			{
				userId = (String)app.pub.ServiceProxy.paramMap.get("p1");
			}
			if (userId == null)
				userId = "0";
		}
		// Each opening of the screen starts paging at 1.
		app.pub.ServiceProxy.stage = 1;
		emptyLayout = (LinearLayout)findViewById(R.id.shop_xxmm);
		listView = (MyListView)findViewById(R.id.shop_list);
		listView.setOnRefreshListener(new WszjRefreshCallback(this));
		emptyLayout.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		tabOneLayout = (FrameLayout)findViewById(R.id.shop_yh);
		tabTwoLayout = (FrameLayout)findViewById(R.id.shop_msg);
		optionIcon1 = (ImageView)findViewById(R.id.xxmm_fj);
		optionIcon2 = (ImageView)findViewById(R.id.xxmm_dq);
		optionIcon3 = (ImageView)findViewById(R.id.xxmm_ddh);
		optionIcon4 = (ImageView)findViewById(R.id.xxmm_cyj);
		optionIcon1.setOnClickListener(tabClickListener);
		optionIcon2.setOnClickListener(tabClickListener);
		optionIcon3.setOnClickListener(tabClickListener);
		optionIcon4.setOnClickListener(tabClickListener);
		findLayout = (FrameLayout)findViewById(R.id.shop_find);
		findLayout.setOnClickListener(tabClickListener);
		clearLayout = (FrameLayout)findViewById(R.id.shop_clear);
		tabTwoText = (TextView)findViewById(R.id.shop_txt2);
		tabOneText = (TextView)findViewById(R.id.shop_txt1);
		backButton = (Button)findViewById(R.id.shop_back);
		editButton = (Button)findViewById(R.id.shop_edit);
		tabOneIcon = (ImageView)findViewById(R.id.shop_yh_img);
		tabTwoIcon = (ImageView)findViewById(R.id.shop_msg_img);
		clearIcon = (ImageView)findViewById(R.id.shop_clear_img);
		store = app.pub.MessageDbHelper.getInstance(this);
		listAdapter = new NightClubAdapter(handler, this, store);
		listAdapter.mode = app.pub.AppConstants.tab10;
		listAdapter.firstItemHeader = false;
		listAdapter.viewType = 1;
		serverList = store.getRelatedContacts("14", "0", userId);
		if (serverList != null)
			listAdapter.items = serverList;
		nearbyAdapter = new WeiboAdapter(this, handler, app.pub.AppConstants.tab13);
		feedLoader = new ChoiceAdapter(handler, this, app.pub.AppConstants.tab19, 2);
		// A setting of "0" means the image sizes are not yet stored, so a delayed thread is
		// started; otherwise both sizes are parsed from stored strings.
		String appId = store.getSetting(app.pub.AppConstants.dipKey + "wb2");
		if (appId.equals("0"))
			startLoadThread();
		else
		{
			nearbyAdapter.imageSize = Integer.valueOf(appId);
			nearbyAdapter.itemWidth = Integer.valueOf(store.getSetting(app.pub.AppConstants.dipKey + "wb1"));
		}
		emptyLayout.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		nearbyAdapter.notifyDataSetChanged();
		tabOneLayout.setBackgroundResource(R.drawable.dhbj_sel);
		tabTwoLayout.setBackgroundResource(R.drawable.dhbj_jb);
		tabOneIcon.setImageResource(R.drawable.dh_wszj2);
		tabTwoIcon.setImageResource(R.drawable.dh_msg1);
		listView.setHeaderAdapter(nearbyAdapter);
		tabTwoText.setText(nearbyLabel);
		tabOneText.setText(mineLabel);
		tabOneLayout.setOnClickListener(tabClickListener);
		tabTwoLayout.setOnClickListener(tabClickListener);
		clearLayout.setOnClickListener(tabClickListener);
		backButton.setOnClickListener(tabClickListener);
		editButton.setOnClickListener(tabClickListener);
		// Removes stored tasks of that request code older than the current time in seconds.
		store.deleteOldTasks(app.pub.AppConstants.requestCode1032, app.pub.Utils.nowSeconds());
		int width = app.pub.ServiceProxy.screenWidth;
		int height = app.pub.ServiceProxy.screenHeight;
		// session must exist before the refreshList calls below, which show its loading bar.
		session = app.pub.DialogManager.create(width, handler, this, store);
		listAdapter.sortItems();
		lastSync = store.getSetting(app.pub.AppConstants.localTsKey);
		IntentFilter actions = new IntentFilter();
		actions.addAction(app.pub.AppConstants.actionSubscribeInfo);
		// Registered for the same action that requests are submitted under, so replies reach this
		// screen.
		registerReceiver(refreshReceiver, actions);
		useCache = false;
		// The cache file is reused only if it exists, its age is not -1 and within longTimeout,
		// and it holds more than one item; any other case fetches from page 1.
		nearbyAdapter.items = app.pub.Utils.readFile(userId + "_wsjzwb_near.bin");
		if (nearbyAdapter.items == null)
		{
			nearbyAdapter.items = new ArrayList();
			useLocalFirst = true;
			pageType = "1";
			subType = "31";
			refreshList(false);
		}
		else
		{
			int age = app.pub.Utils.fileAge(userId + "_wsjzwb_near.bin");    
			if (age == -1 || age > app.pub.AppConstants.longTimeout)			//缓存超时
			{
				useLocalFirst = true;
				pageType = "1";
				subType = "31";
				refreshList(false);
			}else
			{
				if (nearbyAdapter.items.size() <= 1)
				{//缓存数据少于2条
					useLocalFirst = true;
					pageType = "1";
					subType = "31";
					refreshList(false);
				}else //使用缓存
				{
					useCache = true;
				}
			}
		}
		// Copying the cached items into nearbyItems lets later paging clear or extend the list
		// just as with server results.
		if (useCache)
		{
			nearbyItems = new ArrayList();
			for (int i = 0; i < nearbyAdapter.items.size(); i++)
				nearbyItems.add((HashMap)nearbyAdapter.items.get(i));
		}
	}

	private View.OnClickListener tabClickListener = new WszjTabClickListener(this);

	private BroadcastReceiver refreshReceiver = new WszjBroadcastReceiver(this);

	public Handler handler = new NearbyHandler(this);

	@Override
	public void onDestroy() {
		unregisterReceiver(refreshReceiver);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Back is consumed and routed through exitActivity instead of the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			exitActivity();
			result = true;
		}
		else
			result = super.onKeyDown(keyCode, event);
		return result;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-reads contacts, badge count and adapters on every resume, since the database may have
		// changed while the screen was paused.
		app.pub.ServiceProxy.configFlag = "14";
		updateBadge();
		app.pub.ServiceProxy.submit(app.pub.AppConstants.actionSubscribeInfo);
		this.serverList = this.store.getRelatedContacts("14", "0", userId);
		if (this.serverList != null)
			this.listAdapter.items = this.serverList;
		this.listAdapter.sortItems();
		this.listAdapter.notifyDataSetChanged();
		nearbyAdapter.notifyDataSetChanged();//重绘视图
	}

	final void updateBadge()
	{
		// A count of zero hides the badge; any positive count is shown as its number.
		int size = store.countUnreadKk3("14");
		if (size > 0)
		{
			badgeView.setVisibility(View.VISIBLE);
			badgeView.setText(String.valueOf(size));
		}
		else
			badgeView.setVisibility(View.GONE);
	}

	final void startLoadThread()
	{
		new DelayedMessageThread(this).start();
	}

	final void exitActivity()   //退出
	{
		// When ServiceProxy.enabled is false, a different layout is set just before finishing.
		if (!app.pub.ServiceProxy.enabled)
			setContentView(R.layout.mykkkk);
		finish();
	}


	/**
	 * lastSync is overwritten in onCreate with the stored localTsKey setting.
	 */
	String lastSync = "0";
	long lastCheckTime = 1L;
	long lastUpdateTime = 1L;

	String pendingValue;
}
