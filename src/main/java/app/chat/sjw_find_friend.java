/*
 * Shows a pageable list of nearby users. It first loads a per-user cache file, then sends requests
 * through ServiceProxy.submitRecord under requestCode1049, or requestCodeTargetQuery for a single
 * target. The page number lives in the shared ServiceProxy.stage, which each load either resets to
 * 1 (clearing nearAdapter.items) or advances by one. onCreate builds the views and adapters, reads
 * the cache and calls loadNearby when the cache is missing, too old or nearly empty. Requests go
 * out under actionFindFriend, the action the registered receiver listens on, and handleUpdate(1)
 * hands nearAdapter's list to listAdapter, which the list view shows.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.pub.AppConstants;
import app.pub.DialogManager;
import app.pub.MessageDbHelper;
import app.pub.MyListView;
import app.pub.ServiceProxy;
import app.pub.Utils;

import java.util.ArrayList;

//附近的人
public class sjw_find_friend extends Activity {
	Button backButton;
	Button editButton;
	TextView titleText;
	
	FrameLayout tabFilter;
	FrameLayout tabMessage;
	FrameLayout tabOrder;
	FrameLayout tabClear;
	
	ImageView tabFilterIcon;
	ImageView tabMessageIcon;
	ImageView tabOrderIcon;
	ImageView tabClearIcon;
	
	private TextView badgeText;
	
	ImageView nearIcon;
	ImageView regionIcon;
	ImageView orderIcon;
	ImageView payNearIcon;

	LinearLayout hiddenLayout;
	MyListView listView;
	
	/**
	 * Shows the loading bar before each request; it must exist before the first loadNearby call.
	 */
	DialogManager loader;
	
	ChoiceAdapter historyAdapter;
	NightClubAdapter resultAdapter;
	/**
	 * The adapter attached to listView; after each publish step it shares the same list object as
	 * nearAdapter.
	 */
	FeedAdapter listAdapter;
	NearbyUserAdapter nearAdapter;
	
	MessageDbHelper dataStore;
	String unknownText = "未知";
	
	/**
	 * Cleared when loadNearby waits for a location fix and set again by markLoadDone.
	 */
	boolean isLoadDone;
	/**
	 * True for nearby loads and false after searchByFilter; handleUpdate writes the cache file
	 * only while it is true.
	 */
	boolean isRefreshing;
	/**
	 * Set by onCreate when a usable cached list is shown, so the next nearby page load restarts at
	 * page 1 instead of appending to the cache.
	 */
	boolean hasPendingReload;
	/**
	 * While true, a call to loadNearby with force false asks for a location fix instead of
	 * sending; a forced call then restarts at page 1.
	 */
	boolean needsFreshLoad;
	/**
	 * Chooses request type "18" when true and "15" when false in loadNearby.
	 */
	boolean isNearbyQuery;
	int selectedIndex;
	
	String userId;
	/**
	 * Replaced in onCreate with the stored localTsKey setting.
	 */
	String statusCode="0";
	String lastId;
	String cacheFlag="0";
	// The feeling level sent with requestCode1064, read back when the reply arrives.
	String feelValue;
	
	int pageNum;
	ArrayList cachedList;
	String viewMode;
	String emptyTitle;
	String sortType;
	private boolean isHidden;
	boolean isShowing;
	boolean isFirstLoad;
	long pageSeq=1,querySeq=1;
	/**
	 * Searches run only when this holds exactly 11 entries; indices 0 to 6 and 8 are read.
	 */
	String[] filterValues;
	private View.OnClickListener clickListener = new FindFriendClickListener(this);
    public Handler handler = new FindFriendHandler(this);
   
    private BroadcastReceiver receiver = new FindFriendReceiver(this);
    
    
    /**
     * Used for the back key: opens MainActivity and finishes this screen. When
     * ServiceProxy.enabled is false it first swaps in another layout.
     */
    final void returnToHome() {
        if (!ServiceProxy.enabled) {
            setContentView(R.layout.mykkkk);
        }
        Intent homeIntent = new Intent();
        homeIntent.setClass(this, MainActivity.class);
        startActivity(homeIntent);
        finish();
    }
    
    /**
     * Counts unread rows of type "18"; for example 3 shows "3", while 0 hides the badge with GONE,
     * so it takes no space.
     */
    final void updateBadge() {
        int cnt = dataStore.countUnreadAll("18");
        if (cnt > 0) {
            badgeText.setVisibility(View.VISIBLE);
            badgeText.setText(String.valueOf(cnt));
        } else {
            badgeText.setVisibility(View.GONE);
        }
    }
    
    /**
     * Sends one page request for users near the stored coordinates. When needsFreshLoad is set and
     * force is false, it instead asks ServiceProxy for a location fix with a 20000 ms wait under
     * "findpy_local". The page sent is ServiceProxy.stage after it is reset or advanced.
     */
    final void loadNearby(boolean force) {
        loader.showLoadingBar();
        if (force || !needsFreshLoad) {
        	//获取定位数据
        	isRefreshing = true;
        	final String lng =dataStore.getSetting(AppConstants.longitudeKey);
            final String lat = dataStore.getSetting(AppConstants.latitudeKey);
            // A "0" in either coordinate means no position is stored, so the method returns
            // without sending anything, with isRefreshing already true.
            if (lng.equals("0") || lat.equals("0")) {
                return;
            }
            
            // Reachable only with force true: a forced fresh load discards the current list and
            // restarts at page 1.
            if (needsFreshLoad) {
            	hasPendingReload = false;
            	ServiceProxy.stage = 1;
            	if (nearAdapter.items != null) {
            		nearAdapter.items.clear();
            	} 
            } else {
            	
            	isFirstLoad = false;
            	
            	
            	// A cached list from onCreate is replaced rather than extended. Otherwise stage 3
            	// becomes 4 and the next page is fetched.
            	if (hasPendingReload) {
            		hasPendingReload = false;
            		ServiceProxy.stage = 1;
            		if (nearAdapter.items != null)
                    	nearAdapter.items.clear();
            	} else {
            		ServiceProxy.stage++;
            	}
            }
            
            
            loader.showLoadingBar();
            final String msgKey = Utils.newRequestId();
            ArrayList paramList = new ArrayList();
            paramList.add(String.valueOf(ServiceProxy.stage));
            paramList.add(lng);
            paramList.add(lat);
            paramList.add(sortType);
            // Params are page, longitude, latitude and sortType, in that order. userId fills both
            // user positions.
            String request = Utils.buildRequest((String)(isNearbyQuery ? "18" : "15"), 
            		  "0", 
	                  userId, 
	                  "0", 
	                  "0", 
	                  userId, 
	                  "0", 
	                  msgKey, 
	                  "1", 
	                  "5", paramList, 
	                  ServiceProxy.levelCode,(ArrayList)null);
            ServiceProxy.submitRecord(msgKey, AppConstants.requestCode1049, AppConstants.actionFindFriend, request);
            return;
        } else {
            isLoadDone = false;
            // isLoadDone stays false until markLoadDone is called.
            ServiceProxy.requestLocationFix();
            ServiceProxy.startLocationWait("findpy_local", 20000);
            return;
        }
    }
    
    /**
     * Queries one target. It always restarts at page 1 and puts filterValues[8] where the other
     * requests put userId, using type "6" with no params. Without an 11-entry filterValues nothing
     * happens, not even the loading bar.
     */
    final void searchByTarget() {
        if (filterValues != null && filterValues.length == 11) {
            ServiceProxy.stage = 1;
            if (nearAdapter.items != null) {
                nearAdapter.items.clear();
            }
            loader.showLoadingBar();
            final String msgKey = Utils.newRequestId();
            String request = Utils.buildRequest("18", 
                    "0", 
                    userId, 
                    "0", 
                    "0", 
                    filterValues[8], 
                    "0", 
                    msgKey, 
                    "1", 
                    "6", (ArrayList)null, 
                    ServiceProxy.levelCode,(ArrayList)null);
            // Uses a different request code from the page loads.
            ServiceProxy.submitRecord(msgKey, AppConstants.requestCodeTargetQuery, AppConstants.actionFindFriend, request);
        }
    }
    
    final void markLoadDone() {
        isLoadDone = true;
    }
    
    /**
     * Type 2 redraws resultAdapter. Type 1 starts a fresh load when no list exists; otherwise it
     * publishes nearAdapter's list to the visible listAdapter. Any other value does nothing.
     */
    final void handleUpdate(int type) {
        if (type == 2) {
            resultAdapter.notifyDataSetChanged();
        }
        if (type == 1) {
            if (nearAdapter.items == null) {
                needsFreshLoad = true;
                sortType = "1";
                loadNearby(false);
            } else {
                // Only nearby loads are cached; searchByFilter clears isRefreshing, so filtered
                // results are not written to the file.
                if (isRefreshing) {
                    Utils.saveToFile(nearAdapter.items, new StringBuilder(String.valueOf(userId)).append("_findfriend_near.bin").toString());
                }
                // Plain reference assignment, so both adapters hold the same list and a change
                // through one shows in the other.
                listAdapter.items = nearAdapter.items;
                nearAdapter.removeSelf();
                nearAdapter.notifyDataSetChanged();
                listAdapter.removeOwnEntries();
                listAdapter.notifyDataSetChanged();
            }
        }
    }
    
    /**
     * Sends a filtered request. reset true restarts at page 1 and clears the list; reset false
     * fetches another page. Nothing is sent unless filterValues has 11 entries.
     */
    final void searchByFilter(boolean reset) {
        isRefreshing = false;
        if (filterValues != null && filterValues.length == 11) {
            if (reset) {
                ServiceProxy.stage = 1;
                if (nearAdapter.items != null) {
                    nearAdapter.items.clear();
                }
            } else {
                hasPendingReload = false;
                isFirstLoad = false;
                if (hasPendingReload) {
                    hasPendingReload = false;
                    ServiceProxy.stage = 1;
                    if (nearAdapter.items != null)
                        nearAdapter.items.clear();
                } else {
                    ServiceProxy.stage++;
                }
            }
            loader.showLoadingBar();
            final String msgKey = Utils.newRequestId();
            ArrayList paramList = new ArrayList();
            paramList.add(String.valueOf(ServiceProxy.stage));
            // filterValues[6] always follows the page number.
            paramList.add(filterValues[6]);
            // 按筛选条件确定查询类型
            String queryType;
            // The first "不限" among entries 1, 3 and 5 picks the query type and which entry is
            // added. For example, [1] set and [3] "不限" gives type "2" with params page, [6], [0];
            // if none is "不限" the type is "4" with [4].
            if (filterValues[1].equals("不限")) {
                queryType = "1";
            } else if (filterValues[3].equals("不限")) {
                queryType = "2";
                paramList.add(filterValues[0]);
            } else if (filterValues[5].equals("不限")) {
                queryType = "3";
                paramList.add(filterValues[2]);
            } else {
                queryType = "4";
                paramList.add(filterValues[4]);
            }
            if (!queryType.equals("0")) {
                String request = Utils.buildRequest("18", 
                        "0", 
                        userId, 
                        "0", 
                        "0", 
                        userId, 
                        "0", 
                        msgKey, 
                        "1", 
                        queryType, paramList, 
                        ServiceProxy.levelCode,(ArrayList)null);
                ServiceProxy.submitRecord(msgKey, AppConstants.requestCode1049, AppConstants.actionFindFriend, request);
            }
        }
    }
    
    /**
     * Order matters here: dataStore, the adapters and loader must exist before any loadNearby call
     * below. handler and clickListener are field initialisers, so they already exist when the
     * adapters receive them.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.act_find_friend);

        lastId = "0";
        selectedIndex = -1;
        emptyTitle = "附近的人";
        viewMode = "列表模式";
        isShowing = false;
        isNearbyQuery = true;
        isFirstLoad = true;
        isRefreshing = true;
        ServiceProxy.statusFlag = "0";
        
        badgeText=(TextView)findViewById(R.id.shop_msg_new);
        
		LinearLayout shop_tab=(LinearLayout)findViewById(R.id.shop_tab);
		LinearLayout.LayoutParams  params = (LinearLayout.LayoutParams)shop_tab.getLayoutParams();
		// The tab bar height scales at 88 px per 480 px of screen width; for example, 720 px wide
		// gives 132.
		params.height = ServiceProxy.screenWidth*88/480;
		shop_tab.setLayoutParams(params);
		
		TextView sjw_shop_txt1=(TextView)findViewById(R.id.shop_txt1);
		if(ServiceProxy.hiddenMode.equals("1")){
			sjw_shop_txt1.setText("找朋友:隐身");
		}else{
			sjw_shop_txt1.setText("找朋友:在线");
		}
        
		
        pageNum = 1;
        userId = "0";
        // userId comes from the "p1" entry of ServiceProxy.paramMap and stays "0" when the map,
        // the key or the value is absent.
        if(ServiceProxy.paramMap != null) {
           if(ServiceProxy.paramMap.containsKey("p1")) 
                userId = (String)ServiceProxy.paramMap.get("p1");
            
            if (userId == null)
                userId = "0";
        }

        // A new screen always starts at page 1.
        ServiceProxy.stage = 1;
        
        hiddenLayout=(LinearLayout)findViewById(R.id.shop_xxmm);
            
        listView = (MyListView)findViewById(R.id.shop_list);
        listView.setDividerHeight(0);
        listView.setOnRefreshListener(new FindFriendLoadCallback(this));

        hiddenLayout.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		
		tabFilter=(FrameLayout)findViewById(R.id.shop_yh);
    	tabMessage=(FrameLayout)findViewById(R.id.shop_msg);
    	tabOrder=(FrameLayout)findViewById(R.id.shop_yd);
        
    	
		nearIcon=(ImageView)findViewById(R.id.xxmm_fj);
    	regionIcon=(ImageView)findViewById(R.id.xxmm_dq);
    	orderIcon=(ImageView)findViewById(R.id.xxmm_ddh);
    	payNearIcon=(ImageView)findViewById(R.id.xxmm_ypfj);
		
		nearIcon.setOnClickListener(clickListener);
		regionIcon.setOnClickListener(clickListener);
		orderIcon.setOnClickListener(clickListener);
		payNearIcon.setOnClickListener(clickListener);
		
		tabClear=(FrameLayout)findViewById(R.id.shop_clear);
		
		titleText=(TextView)findViewById(R.id.shop_txt2);
        backButton=(Button)findViewById(R.id.shop_back);
        editButton =(Button)findViewById(R.id.shop_edit);
        
        tabFilterIcon=(ImageView)findViewById(R.id.shop_yh_img);
		tabMessageIcon=(ImageView)findViewById(R.id.shop_msg_img);
		tabOrderIcon=(ImageView)findViewById(R.id.shop_yd_img);
		tabClearIcon=(ImageView)findViewById(R.id.shop_clear_img);
        
        dataStore = MessageDbHelper.getInstance(this);
        
        resultAdapter = new NightClubAdapter(handler,this,dataStore);
        resultAdapter.mode = AppConstants.tab10;
        resultAdapter.firstItemHeader = false;
        resultAdapter.viewType=1;
        
        // Stored contacts of type "18" replace resultAdapter's list only when the lookup returns a
        // list.
        cachedList = dataStore.getRelatedContacts("18", "0", userId);
        if (cachedList != null)
            resultAdapter.items = cachedList;
        
        historyAdapter = new ChoiceAdapter(handler,this,AppConstants.tabChoice,1);
        nearAdapter = new NearbyUserAdapter(handler,this,dataStore);
        nearAdapter.tabIndex = AppConstants.tab08;
        nearAdapter.hasMore = true;
        
        listAdapter = new FeedAdapter(handler,this,dataStore);
        listAdapter.listType = AppConstants.tab20;
        listAdapter.hasMore = true;
        
        tabFilter.setOnClickListener(clickListener);
        tabMessage.setOnClickListener(clickListener);
        tabOrder.setOnClickListener(clickListener);
        tabClear.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        editButton.setOnClickListener(clickListener);
        
        // Clears stored requestCode1049 tasks, passing the current time in seconds.
        dataStore.deleteOldTasks(AppConstants.requestCode1049, Utils.nowSeconds());
    
        int swd=ServiceProxy.screenWidth;
        int shd=ServiceProxy.screenHeight;
        
        loader = DialogManager.create(swd, handler, this, dataStore);
       
        
        resultAdapter.sortItems();
        
        //use file
        nearAdapter.items = Utils.readFile(new StringBuilder(String.valueOf(userId)).append("_findfriend_near.bin").toString());
        hasPendingReload=false;
        // A fresh load is needed when there is no file, its age is unknown (-1) or above
        // AppConstants.longTimeout, or it holds one item or none. These calls pass force false
        // with needsFreshLoad set, so they start a location fix rather than a request.
        if (nearAdapter.items == null) {
            nearAdapter.items = new ArrayList();
            needsFreshLoad = true;
            sortType = "1";
            loadNearby(false);
        } else {
        	int passSeconds = Utils.fileAge(new StringBuilder(String.valueOf(userId)).append("_findfriend_near.bin").toString());
            if (passSeconds == -1 || passSeconds > AppConstants.longTimeout) {
                needsFreshLoad = true;
                sortType = "1";
                loadNearby(false);
            } else if(nearAdapter.items.size() > 1) {
                // The cached list is shown now, and the next nearby page load restarts at page 1.
                hasPendingReload = true;
            } else {
            	needsFreshLoad = true;
            	sortType = "1";
            	loadNearby(false);
            }
        }
        
        // The same publish step as handleUpdate(1), applied to whatever list is in hand, which may
        // be empty.
        listAdapter.items = nearAdapter.items;
        nearAdapter.removeSelf();
        nearAdapter.notifyDataSetChanged();
        listAdapter.removeOwnEntries();
        listAdapter.notifyDataSetChanged();
        
        listView.setHeaderAdapter(listAdapter);
        
        statusCode = dataStore.getSetting(AppConstants.localTsKey);
        //注册频道,接收广播
        IntentFilter filter = new IntentFilter();
        filter.addAction(AppConstants.actionFindFriend);
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(receiver, filter);

        // isHidden is true unless the wmtsKey setting is exactly "1".
        if (dataStore.getSetting(AppConstants.wmtsKey).equals("1")) {
            isHidden = false;
        } else {
        	isHidden = true;
        }
        titleText.setText(emptyTitle);
        editButton.setText(viewMode);
    }
    
    @Override
    public void onDestroy(){
        unregisterReceiver(receiver);
        super.onDestroy(); 
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through returnToHome instead of the default finish, and the key is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            returnToHome();
            return true;
        } 
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	// Each return to the front marks type "18" and submits actionFindFriend. It then reloads
    	// the stored contacts, redraws every adapter and refreshes the badge.
    	ServiceProxy.configFlag = "18";
    	ServiceProxy.submit(AppConstants.actionFindFriend);	
    	cachedList = dataStore.getRelatedContacts("18", "0", userId);
        if (cachedList != null)
            resultAdapter.items = cachedList;
        
    	resultAdapter.sortItems();
    	resultAdapter.notifyDataSetChanged();
    	nearAdapter.removeSelf();
    	nearAdapter.notifyDataSetChanged();
    	listAdapter.removeOwnEntries();
    	listAdapter.notifyDataSetChanged();
        updateBadge();
    }

}
