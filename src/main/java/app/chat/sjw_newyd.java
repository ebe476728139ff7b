/*
 * Shows two lists on one screen: a shop list and a nearby list. The shop list is read from the
 * database through getRelatedContacts("15", "0", userId) and displayed by NightClubAdapter. The
 * nearby list is loaded from a per-user cache file or requested from the server, and
 * UserListAdapter shows it as listView's header adapter. Requests are built with
 * Utils.buildRequest and queued with ServiceProxy.submitRecord under AppConstants.actionNewYd.
 * DataReceiver listens for that action, and handleLoaded moves results from nearList into the
 * adapter, saving them to the cache when they came from a location query. Paging uses the static
 * ServiceProxy.stage, which is reset to 1 for a fresh list and incremented for the next page.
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
import java.util.HashMap;

public class sjw_newyd extends Activity {
    FrameLayout yhLayout;
    FrameLayout msgLayout;
    FrameLayout ydLayout;
    FrameLayout findLayout;
    FrameLayout clearLayout;
    ImageView yhImage;
    ImageView msgImage;
    TextView newBadge;
    private TextView msgBadge;
    TextView titleText;
    TextView txtSecond;
    ArrayList shopList;
    /**
     * Accumulated nearby results. They are cleared whenever stage goes back to 1, copied into
     * nearAdapter.items by handleLoaded, and written to the cache file when cacheDirty is set.
     */
    ArrayList nearList;
    HashMap tipsSecond;
    Button backButton;
    Button editButton;
    UserListAdapter nearAdapter;
    NightClubAdapter shopAdapter;
    MyListView listView;
    app.pub.MessageDbHelper dbHelper;
    String placeholder = "0", appName, configValue = "0";
    private HashMap tipsFirst;
    String nearTitle, userId, statusSuffix;
    int tabIndex;
    String loadType;
    /**
     * firstLoad is true when the cache file was missing, stale or too small. In that case
     * fetchNearby asks for a location fix instead of sending a page request.
     */
    boolean firstLoad, refreshed;
    boolean busy;
    boolean needRefresh;
    boolean initial;
    boolean hidden;
    /**
     * fetchFiltered acts only when this array has exactly 11 entries, and it reads indices 0
     * through 6.
     */
    String[] filterValues;
    long startTime = 1;
    long stopTime = 1;
    /**
     * hasCache means the nearby list came from a fresh cache file, so the next nearby fetch
     * restarts at stage 1. cacheDirty means the pending results came from a location query and
     * should be written back to the file.
     */
    boolean hasCache, cacheDirty;
    app.pub.DialogManager dialogs;
    private View.OnClickListener clickListener = new MainClickListener(this);
    public Handler handler = new NewydHandler(this);

    static void markRefreshed(sjw_newyd activity) {
        activity.refreshed = true;
    }

    /**
     * The top badge sums unread counts for categories "2" and "12". When that sum is zero the
     * badge is emptied and set to GONE, like the message badge (category "15").
     */
    final void refreshCounts() {
        int unread = dbHelper.countUnreadAll("2");
        unread += dbHelper
                .countUnreadAll("12");
        if (unread > 0) {
            newBadge.setVisibility(View.VISIBLE);
            newBadge.setText(String.valueOf(unread));
        } else {
            newBadge.setVisibility(View.GONE);
            newBadge.setText("");
        }
        int ydUnread = dbHelper
                .countUnreadAll("15");
        if (ydUnread > 0) {
            msgBadge.setVisibility(View.VISIBLE);
            msgBadge.setText(String.valueOf(ydUnread));
        } else {
            // Only the visibility changes here; msgBadge keeps whatever text it last showed.
            msgBadge.setVisibility(View.GONE);
        }
        // Every call also re-runs removeCurrentUser and sortItems and redraws both adapters, not
        // only the two badges.
        nearAdapter.removeCurrentUser();
        nearAdapter.notifyDataSetChanged();
        shopAdapter.sortItems();
        shopAdapter.notifyDataSetChanged();
    }

    /**
     * With reset true, paging restarts at stage 1 and nearList is cleared; otherwise the stage
     * advances. The parameters are stage and filterValues[6], plus one more value chosen by the
     * first filter level left at "不限".
     */
    static void fetchFiltered(sjw_newyd activity, boolean reset) {
        // Cleared so that handleLoaded does not write these filtered results into the location
        // cache file.
        activity.cacheDirty = false;
        // Without exactly 11 filter values nothing is sent, and the only effect of this call is
        // clearing cacheDirty.
        if (activity.filterValues != null && activity.filterValues.length == 11) {
            if (reset) {
                // ServiceProxy.stage is static and shared with fetchNearby, so resetting it here
                // also resets nearby paging.
                ServiceProxy.stage = 1;
                if (activity.nearList != null) {
                    activity.nearList.clear();
                }
            } else {
                activity.hasCache = false;
                activity.initial = false;
                if (activity.hasCache) {
                    activity.hasCache = false;
                    ServiceProxy.stage = 1;
                    if (activity.nearList != null) {
                        activity.nearList.clear();
                    }
                } else {
                    ServiceProxy.stage += 1;
                }
            }
            activity.dialogs.showLoadingBar();
            // The same id goes inside the payload and is also the record key passed to
            // submitRecord.
            String reqId = Utils.newRequestId();
            ArrayList params = new ArrayList();
            params.add(String.valueOf(ServiceProxy.stage));
            params.add(activity.filterValues[6]);
            // the first filter level set to "不限" decides the query type
            String queryType;
            // Example: if filterValues[1] is "不限", the type is "1" and only stage and
            // filterValues[6] are sent. If [1] is set but [3] is "不限", the type is "2" and
            // filterValues[0] is appended. If [1], [3] and [5] are all set, the type is "4" and
            // filterValues[4] is appended.
            if (activity.filterValues[1].equals("不限")) {
                queryType = "1";
            } else if (activity.filterValues[3].equals("不限")) {
                queryType = "2";
                params.add(activity.filterValues[0]);
            } else if (activity.filterValues[5].equals("不限")) {
                queryType = "3";
                params.add(activity.filterValues[2]);
            } else {
                queryType = "4";
                params.add(activity.filterValues[4]);
            }
            if (!queryType.equals("0")) {
                String payload = Utils.buildRequest("15", "0",
                        activity.userId, "0", "0", activity.userId, "0", reqId, "1", queryType, params,
                        ServiceProxy.levelCode, null);
                ServiceProxy.submitRecord(reqId,
                        AppConstants.requestCode1032,
                        AppConstants.actionNewYd, payload);
            }
        }
    }

    /**
     * Sends a page request when followUp is true or firstLoad is false. Otherwise, which means a
     * first load that is not a follow-up, it resets refreshed and starts waiting for a location
     * fix instead.
     */
    final void fetchNearby(boolean followUp) {
        dialogs.showLoadingBar();
        // Marks the results as coming from a location query, so handleLoaded will save them to the
        // cache file.
        if (followUp || !firstLoad) {
            cacheDirty = true;
            String lon = dbHelper.getSetting(AppConstants.longitudeKey);
            String lat = dbHelper.getSetting(AppConstants.latitudeKey);
            // When either stored coordinate is "0", no request is sent.
            if (lon.equals("0") || lat.equals("0")) {

            } else {
                // A first load always restarts at stage 1 with an empty nearList. A later call
                // also restarts when the list came from cache; otherwise it moves to the next
                // stage, for example from 3 to 4.
                if (firstLoad) {
                    hasCache = false;
                    ServiceProxy.stage = 1;
                    if (nearList != null) {
                        nearList.clear();
                    }
                } else {
                    if (initial) {
                        initial = false;
                    }
                    if (hasCache) {
                        hasCache = false;
                        ServiceProxy.stage = 1;
                        if (nearList != null) {
                            nearList.clear();
                        }
                    } else {
                        ServiceProxy.stage += 1;
                    }

                }
                dialogs.showLoadingBar();
                String reqId = Utils.newRequestId();
                ArrayList params = new ArrayList();
                // Parameter order is stage, longitude, latitude, loadType, sent with query type
                // "5".
                params.add(String.valueOf(ServiceProxy.stage));
                params.add(lon);
                params.add(lat);
                params.add(loadType);
                String payload = Utils.buildRequest("15", "0",
                        userId, "0", "0", userId, "0", reqId, "1", "5", params,
                        ServiceProxy.levelCode, null);
                ServiceProxy.submitRecord(reqId,
                        AppConstants.requestCode1032,
                        AppConstants.actionNewYd, payload);
            } // end else, location ok
        } else {
            refreshed = false;
            ServiceProxy.requestLocationFix();
            // Waits under the key "hiyd_local" with the value 20000, after asking ServiceProxy for
            // a new location fix.
            ServiceProxy.startLocationWait("hiyd_local", 20000);
        }
    }

    /**
     * Reads userId + "_newyd_near.bin" into the adapter. A fresh fetch starts in three cases: the
     * file reads as null; fileAge is -1 or above AppConstants.longTimeout; or the list holds one
     * item or none. Only a fresh list of two or more items sets hasCache.
     */
    private void loadCache() {
        nearAdapter.items = Utils.readFile(userId
                + "_newyd_near.bin");
        // Reset before the checks, so hasCache ends up true only through the two-or-more-items
        // branch.
        hasCache = false;
        if (nearAdapter.items == null) {
            nearAdapter.items = new ArrayList();
            firstLoad = true;
            loadType = "1";
            fetchNearby(false);
        } else {
            int age = Utils.fileAge(userId
                    + "_newyd_near.bin");
            if (age == -1 || age > AppConstants.longTimeout) {
                firstLoad = true;
                loadType = "1";
                fetchNearby(false);
            } else if (nearAdapter.items.size() > 1) {
                hasCache = true;
            } else {
                firstLoad = true;
                loadType = "1";
                fetchNearby(false);
            }

        }
        if (hasCache) {
            // Makes nearList a separate list holding the same map entries as the adapter, so
            // clearing one later does not empty the other.
            nearList = new ArrayList();
            for (int i = 0; i < nearAdapter.items.size(); ++i) {
                nearList.add((HashMap) nearAdapter.items.get(i));
            }

        }
        nearAdapter.removeCurrentUser();
        nearAdapter.notifyDataSetChanged();

    }

    // type 2 refreshes the shop list, type 1 copies the loaded nearby list into its adapter
    static void handleLoaded(sjw_newyd activity, int type) {
        if (type == 2) {
            activity.shopAdapter.notifyDataSetChanged();
        }
        if (type == 1) {
            if (activity.nearList != null) {
                // Writes the file only when the results came from fetchNearby, because
                // fetchFiltered clears cacheDirty.
                if (activity.cacheDirty) {
                    Utils.saveToFile(activity.nearList,
                            activity.userId + "_newyd_near.bin");
                }
                // If the adapter already holds the very same list object as nearList, clear()
                // would empty nearList before the copy loop. A new list is made instead; onResume
                // can make the two lists identical.
                if (activity.nearAdapter.items == null
                        || activity.nearAdapter.items == activity.nearList) {
                    activity.nearAdapter.items = new ArrayList();
                } else {
                    activity.nearAdapter.items.clear();
                }
                for (int i = 0; i < activity.nearList.size(); ++i) {
                    activity.nearAdapter.items.add((HashMap) activity.nearList.get(i));
                }
                activity.nearAdapter.removeCurrentUser();
                activity.nearAdapter.notifyDataSetChanged();
                return;
            }
            // With no nearList to show, the screen falls back to a full first load, starting with
            // a location fix.
            activity.firstLoad = true;
            activity.loadType = "1";
            activity.fetchNearby(false);
        }
    }

    /**
     * Back on this screen opens MainActivity and then finishes, so this activity does not remain
     * underneath it.
     */
    final void openNext() {
        if (!ServiceProxy.enabled) {
            this.setContentView(R.layout.mykkkk);
        }
        Intent intent = new Intent();
        intent.setClass(sjw_newyd.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    static void requestRefresh(sjw_newyd activity) {
        activity.needRefresh = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_hiyd_new);
        needRefresh = false;
        busy = false;
        initial = true;
        // Suffix appended to the title at the end of onCreate: ":隐身" when ServiceProxy.hiddenMode
        // is "1", ":在线" otherwise.
        if (ServiceProxy.hiddenMode.equals("1")) {
            statusSuffix = ":隐身";
        } else {
            statusSuffix = ":在线";
        }
        nearTitle = "附近喜爱夜蒲的人";
        appName = "HI-夜店";
        tipsFirst = new HashMap();
        tipsSecond = new HashMap();
        tipsFirst.put("py", "2");
        tipsFirst.put("p2", "文明聊天，交友说明");
        tipsFirst.put("p4", " ");
        tipsFirst
                .put("p5",
                        "严禁上传淫秽图片，留言。一经查实，永久封号！！！");
        tipsSecond.put("py", "3");
        tipsSecond.put("p2", "如何在夜店发布宣言");
        tipsSecond.put("p4", "你可以点击右上角的发布按键，发布您的宣言");
        tipsSecond.put("p5", "例如：今天好想泡吧，有谁一起？点击查看更多");
        int dim;
        newBadge = (TextView) findViewById(R.id.shop_yd_new);
        msgBadge = (TextView) findViewById(R.id.shop_msg_new);
        ServiceProxy.statusFlag = "0";
        LinearLayout tabBar = (LinearLayout) this
                .findViewById(R.id.shop_tab);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabBar
                .getLayoutParams();
        dim = ServiceProxy.screenWidth;
        // The tab bar height scales to 88/480 of the screen width with integer division. Example: 800
        // gives 800*88/480 = 146.
        lp.height = dim * 88 / 480;

        tabBar.setLayoutParams(lp);

        tabIndex = 1;
        userId = "0";
        // userId stays "0" when paramMap is null, has no "p1" key, or maps it to null. userId
        // names the cache file, so "0" reads "0_newyd_near.bin".
        if (ServiceProxy.paramMap != null) {
            if (ServiceProxy.paramMap.containsKey("p1")) {
                userId = (String) ServiceProxy.paramMap.get("p1");
            }
            if (userId == null) {
                userId = "0";
            }
        }

        // Stage is static in ServiceProxy, so it is reset here so that this screen's first page
        // request starts from 1.
        ServiceProxy.stage=1;
        // initialize UI components
        listView = (MyListView) this.findViewById(R.id.shop_list);
        listView.setOnRefreshListener(new AutoRefreshCallback(
                this));
        yhLayout = (FrameLayout) this.findViewById(R.id.shop_yh);
        msgLayout = (FrameLayout) this.findViewById(R.id.shop_msg);
        ydLayout = (FrameLayout) this.findViewById(R.id.shop_yd);
        findLayout = (FrameLayout) this.findViewById(R.id.shop_find);
        clearLayout = (FrameLayout) this.findViewById(R.id.shop_clear);
        txtSecond = (TextView) this.findViewById(R.id.shop_txt2);
        titleText = (TextView) this.findViewById(R.id.shop_txt1);
        backButton = (Button) this.findViewById(R.id.shop_back);
        editButton = (Button) this.findViewById(R.id.shop_edit);
        yhImage = (ImageView) this.findViewById(R.id.shop_yh_img);
        msgImage = (ImageView) this.findViewById(R.id.shop_msg_img);

        dbHelper = app.pub.MessageDbHelper.getInstance(this);

        // initialize the adapter
        shopAdapter = new NightClubAdapter(handler, this, dbHelper);
        shopAdapter.mode = AppConstants.tab10;
        shopAdapter.firstItemHeader = false;
        shopAdapter.viewType = 1;
        shopList = dbHelper.getRelatedContacts("15", "0",
                userId);
        // When the query returns null, the adapter keeps whatever items it already had.
        if (shopList != null) {
            shopAdapter.items = shopList;
        }
        nearAdapter = new UserListAdapter(handler, this, dbHelper);
        nearAdapter.listType = AppConstants.tab08;
        nearAdapter.hasMore = true;

        yhLayout.setOnClickListener(clickListener);
        msgLayout.setOnClickListener(clickListener);
        ydLayout.setOnClickListener(clickListener);
        findLayout.setOnClickListener(clickListener);
        clearLayout.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        editButton.setOnClickListener(clickListener);
        // Passes the current time in seconds along with AppConstants.requestCode1032.
        dbHelper.deleteOldTasks(AppConstants.requestCode1032,
                Utils.nowSeconds());
        dim = ServiceProxy.screenWidth;
        int minDim = ServiceProxy.screenHeight;
        // dialogs and nearAdapter must exist before loadCache runs, because loadCache can call
        // fetchNearby, which shows the loading bar and fills the adapter.
        dialogs = DialogManager.create(dim, handler, this, dbHelper);
        shopAdapter.sortItems();
        loadCache();
        listView.setHeaderAdapter(nearAdapter);
        configValue = dbHelper.getSetting(AppConstants.localTsKey);
        IntentFilter filter = new IntentFilter();
        filter.addAction(AppConstants.actionNewYd);
        registerReceiver(receiver, filter);
        String visFlag = dbHelper.getSetting(AppConstants.visibleKey);
        // hidden is false only when the stored visibleKey value is exactly "1".
        if (visFlag.equals("1")) {
            hidden = false;
        } else {
            hidden = true;
        }
        titleText.setText("HI-夜店" + statusSuffix);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * Built at construction, before onCreate registers it with the actionNewYd filter.
     */
    private BroadcastReceiver receiver = new DataReceiver(this);

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean v;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            openNext();
            v = true;
        } else {
            v = super.onKeyDown(keyCode, event);
        }
        return v;
    }

    @Override
    public void onResume() {
        // Submitted before super.onResume, on every resume.
        ServiceProxy.submit(AppConstants.actionNewYd);
        super.onResume();

        ServiceProxy.configFlag = "15";
        // The shop list is re-read from the database each time the screen returns.
        shopList = dbHelper.getRelatedContacts("15", "0",
                userId);
        if (shopList != null) {
            shopAdapter.items = shopList;
        }
        // needRefresh is set by requestRefresh. When the list is not hidden and nearList has
        // entries, the first entry is dropped and the adapter is pointed at nearList itself, which
        // is why handleLoaded checks whether the two are the same list.
        if (needRefresh) {
            needRefresh = false;
            String visFlag = dbHelper
                    .getSetting(AppConstants.visibleKey);
            if (visFlag.equals("1")) {
                hidden = false;
            } else {
                hidden = true;
            }
            if (!hidden) {
                if (nearList != null) {
                    if (nearList.size() > 0) {
                        nearList.remove(0);
                        nearAdapter.items = nearList;
                    }
                }
            }

        }
        // Updates both badges and redraws both adapters after the changes above.
        refreshCounts();
    }
}
