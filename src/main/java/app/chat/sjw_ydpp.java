/*
 * Shows a list of venues of one of two kinds, chosen by the "pos" extra ("yd" or any other value).
 * onCreate reads the stored area setting and splits it on "-". With fewer than six parts it opens
 * the area dialog; otherwise it builds venueKey and calls loadList. loadList shows cachedList or
 * requests entries with request code "2" or "3". loadPage moves a stored page into cachedList and
 * the adapter, and showCategory puts the stored visited records into the adapter instead. An
 * unread-message badge is refreshed on create and on each resume, and submitItems sends chosen
 * items under the owner's id and name.
 */
package app.chat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import app.pub.AppConstants;
import app.pub.DialogManager;
import app.pub.MessageDbHelper;
import app.pub.ServiceProxy;
import app.pub.Utils;

/**
 * 泡泡 夜店
 */
public class sjw_ydpp extends Activity
{
	MessageDbHelper dataStore;
	
	private View.OnClickListener clickListener = new YdppClickListener(this);
	
	public Handler handler = new YdppHandler(this);

	private ListView listView;
	
	// 标识 "yd"  "pp"
	String posType;
	
	/**
	 * Null when the setting is "0" or has fewer than six parts. Parts 0, 2 and 4 form venueKey,
	 * parts 1 and 3 form the top text, and loadList sends part 2 or part 4.
	 */
	String[] configFields;

	Button backButton;

	Button editButton;
	
	ImageView typeIcon;

	ImageView cityIcon;

	ImageView msgIcon;
	
	LinearLayout typeLayout;
	
	LinearLayout cityLayout;
	
	LinearLayout addShopLayout;

	FrameLayout bottomLayout;

	TextView topText;
	
	private TextView topText1;
	
	long lastClickTime = 1L;
	long clickTime = 1L;

	//--------------------------------------------------------
	// 显示未读消息的数目
	private TextView msgCountText;
	
	private TextView msgLabel;
	
	String venueKey;
	
	/**
	 * Its items are swapped between cachedList, the visited records and emptyList.
	 */
	VenueAdapter adapter;
	
	/**
	 * Null means never loaded, so loadList requests with configFields[2]; empty means loaded with
	 * nothing, so it requests with configFields[4]. loadPage fills it and clearCache resets it to
	 * null.
	 */
	ArrayList cachedList;
	
	ArrayList emptyList;

	/**
	 * Set to 1 in onCreate; onResume reloads the visited list only when it is 2.
	 */
	int viewMode;
	
	// --------------------------------------------
	
	DialogManager dialogManager;
	
	// --------------------------------------------
	
	String userId;
	
	/**
	 * ownerId and ownerName lead every submitItems payload.
	 */
	String ownerId;
	
	String ownerName;
	
	/**
	 * 退出
	 */
	final void exit()
	{
		// When ServiceProxy.enabled is false, the layout is replaced before the activity finishes.
		if (!ServiceProxy.enabled)
		{
			this.setContentView(R.layout.mykkkk);
		}
		
		finish();
	}
	
	/**
	 * 提交选中的条目
	 */
	static void submitItems(sjw_ydpp activity, String[] items, String requestCode)
	{
		// A null or empty array sends nothing and shows no loading bar.
		if (items != null && items.length > 0)
		{
			String requestId = Utils.newRequestId();
			
			ArrayList dats = new ArrayList();
			
			// Items {"a","b"} give the payload [ownerId, ownerName, "2", "a", "b"].
			dats.add(activity.ownerId);
			dats.add(activity.ownerName);
			dats.add(String.valueOf(items.length));
			
			for (String item : items)
			{
				dats.add(item);
			}
			
			String text = Utils.buildRequest(requestCode, "0", activity.userId, "0", "0", activity.userId, "0", requestId, "1", "3", dats, ServiceProxy.levelCode, null);
			
			activity.dialogManager.showLoadingBar();
			
			if (ServiceProxy.remoteService != null)
			{
				try 
				{
					ServiceProxy.remoteService.authorize(requestId, AppConstants.venueSubmitCode, AppConstants.actionYdpp, text);
				} 
				catch (RemoteException e)
				{
					// A RemoteException goes to Utils.handleRemoteError instead of being dropped.
					Utils.handleRemoteError(activity);
				}
			}
		}
	}
	
	/**
	 * 刷新列表，计算未读消息的数目并显示在界面上.
	 */
	final void refreshUnread()
	{
		// Any exception while counting is swallowed, so the badge keeps its previous state.
		adapter.notifyDataSetChanged();
		
		try 
		{
			// A count of 0 or less hides the badge; a positive count shows the number.
			int count = dataStore.countUnreadAll(ServiceProxy.configFlag);

			if (count > 0)
			{
				msgCountText.setVisibility(View.VISIBLE);
				msgCountText.setText(String.valueOf(count));
			}
			else
			{
				msgCountText.setVisibility(View.GONE);
			}
		}
		catch(Exception e)
		{
			;
		}
	}
	
	/**
	 * 从本地读取指定页的列表并显示，首项为标志项
	 */
	static void loadPage(sjw_ydpp activity, int page)
	{
		// The page number is passed as the task type; a null result ends the loop without touching
		// the adapter.
		ArrayList dataList = activity.dataStore.takeTaskByType(String.valueOf(page));
		
		while (dataList != null)
		{
			// A page of one or no entries carries nothing beyond the flag, so it is dropped and the
			// next stored page (takeTaskByType deletes each one it returns) is read.
			if (dataList.size() <= 1)
			{
				dataList.clear();
				dataList = activity.dataStore.takeTaskByType(String.valueOf(page));
				continue;
			}
			
			// The first entry is a flag record: its "f" value is read, or "err" if it has none. It
			// is then removed, so a page of five entries shows four.
			String flag = ((HashMap) dataList.get(0)).containsKey("f") ? (String) ((HashMap) dataList.get(0)).get("f") : "err";
			
			dataList.remove(0);
			
			flag.equals("2");
			
			// Later loadList calls then show this list without sending a request.
			activity.cachedList = dataList;
			activity.adapter.items = activity.cachedList;
			activity.adapter.notifyDataSetChanged();
			break;
		}
	}
	
	/**
	 * 显示缓存的列表，没有缓存时向服务器请求
	 */
	final void loadList()
	{
		String requestId;

		String requestCode;
		
		if (cachedList == null)
		{
			// Clears what is on screen before the first request for this area.
			adapter.items.clear();
			adapter.notifyDataSetChanged();
			
			requestId = Utils.newRequestId();
			
			ArrayList dats = new ArrayList();
			
			dats.add(configFields[2]);
			dats.add("1");

			// "yd" uses request code "2"; any other kind uses "3".
			requestCode = posType.equals("yd") ? "2" : "3";
			
			String text = Utils.buildRequest(requestCode, "0", userId, "0", "0", userId, "0", requestId, "1", "1", dats, ServiceProxy.levelCode, null);
			
			dialogManager.showLoadingBar();
			
			// The first load goes through submitRecord; the reload of an empty cache below calls
			// remoteService.authorize directly.
			ServiceProxy.submitRecord(requestId, AppConstants.requestCode1007, AppConstants.actionYdpp, text);
		}
		else
		{
			if (cachedList.size() > 0)
			{
				adapter.items = cachedList;
				adapter.notifyDataSetChanged();
			}
			else 
			{
				requestId = Utils.newRequestId();
				
				ArrayList dats = new ArrayList();
				
				dats.add(configFields[4]);
				dats.add("1");

				requestCode = posType.equals("yd") ? "2" : "3";
				
				String text = Utils.buildRequest(requestCode, "0", userId, "0", "0", userId, "0", requestId, "1", "1", dats, ServiceProxy.levelCode, null);
				
				dialogManager.showLoadingBar();
				
				if (ServiceProxy.remoteService != null)
				{
					try 
					{
						ServiceProxy.remoteService.authorize(requestId, AppConstants.requestCode1007, AppConstants.actionYdpp, text);
					} 
					catch (RemoteException e)
					{
						Utils.handleRemoteError(this);
					}
				}
			}
		}
	}	
	
	/**
	 * 显示访问过的列表
	 */
	final void showCategory()
	{
		// Swaps in the alternate tab icons and backgrounds to mark the visited view as selected.
		topText.setVisibility(View.GONE);
		
		if (posType.equals("yd"))
		{
			typeIcon.setImageResource(R.drawable.dh_yedian1);
			msgIcon.setImageResource(R.drawable.dh_visyd2);
		}
		else 
		{
			typeIcon.setImageResource(R.drawable.dh_paopao1);
			msgIcon.setImageResource(R.drawable.dh_vispp2);
		}
		
		typeLayout.setBackgroundResource(R.drawable.dhbj_jb);
		
		bottomLayout.setBackgroundResource(R.drawable.dhbj_sel);

		// This local userId shadows the field and is read fresh from the login setting.
		String userId = dataStore.getSetting(AppConstants.loginKey);
		
		ArrayList dataList = dataStore.getFwyRecords(userId);
		
		if (dataList != null)
		{
			for (int i = 0; i < dataList.size(); i++)
			{
				// A "p9" value longer than three characters is cut to its first four before the
				// lookup. If lookupName returns a name without "0", "p2" becomes name + "-" + old
				// value, so "X" becomes "Name-X". Otherwise the record is left as it is.
				String key = (String) ((HashMap) dataList.get(i)).get("p9");
				
				if (key != null && key.length() > 3)
				{
					key = key.substring(0, 4);
				}
				
				String val = ServiceProxy.lookupName(key);
				
				if (val == null || val.contains("0"))
				{
					continue;
				}
				else
				{
					String st3 = val + "-" + (String) ((HashMap) dataList.get(i)).get("p2");
					((HashMap) dataList.get(i)).put("p2", st3);
				}
			}
			
			adapter.items = dataList;
		}
		else
		{
			// The shared empty list is shown when there are no visited records.
			adapter.items = emptyList;
		}
		
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * 清空缓存的列表
	 */
	static void clearCache(sjw_ydpp activity)
	{
		activity.cachedList = null;
	}
	
	@Override
	public void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);		
		
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		this.setContentView(R.layout.act_quanzi);

		viewMode = 1;
		
		cachedList = null;
		emptyList = new ArrayList();
		
		typeLayout = (LinearLayout) this.findViewById(R.id.lin_btn_type);

		typeLayout.setOnClickListener(clickListener);
		
		LinearLayout layout = (LinearLayout) this.findViewById(R.id.firstb);
		
		LayoutParams lp = (LayoutParams) layout.getLayoutParams();
		
		// Scales a 88-pixel height from a 480-wide screen, so a width of 720 gives 132.
		lp.height = 88 * ServiceProxy.screenWidth / 480;
		layout.setLayoutParams(lp);
		
		posType = this.getIntent().getStringExtra("pos");
		
		//-----------------------------------------------------
		dataStore = MessageDbHelper.getInstance(this);
		
		adapter = new VenueAdapter(handler, this, dataStore);
		
		backButton = (Button) this.findViewById(R.id.yd_btn_back);

		editButton = (Button) this.findViewById(R.id.yd_btn_edit);

		typeIcon = (ImageView) this.findViewById(R.id.yd_btn_type);

		msgIcon = (ImageView) this.findViewById(R.id.yd_btn_msg);

		bottomLayout = (FrameLayout) this.findViewById(R.id.bottom_vis);
		
		cityLayout = (LinearLayout) this.findViewById(R.id.lin_btn_city);
		
		addShopLayout = (LinearLayout) this.findViewById(R.id.lin_btn_addshop);
		
		bottomLayout.setOnClickListener(clickListener);
		
		cityLayout.setOnClickListener(clickListener);
		
		addShopLayout.setOnClickListener(clickListener);

		msgLabel = (TextView) this.findViewById(R.id.lin_btn_msg);
		
		TextView tView = (TextView) this.findViewById(R.id.ydppname);
		
		topText1 = (TextView) this.findViewById(R.id.yd_txt_top1);
		
		if (posType.equals("yd"))
		{
			typeIcon.setImageResource(R.drawable.dh_yedian2);
			msgIcon.setImageResource(R.drawable.dh_visyd1);
			
			tView.setText("夜 店");
			
			msgLabel.setText("访问过的夜店");
			topText1.setText("夜店");
		}
		else 
		{
			typeIcon.setImageResource(R.drawable.dh_paopao2);
			msgIcon.setImageResource(R.drawable.dh_vispp1);
			
			tView.setText("泡 泡");

			msgLabel.setText("访问过的泡泡");
			topText1.setText("泡泡");
		}
		
		cityIcon = (ImageView) this.findViewById(R.id.yd_btn_city);

		backButton.setOnClickListener(clickListener);

		editButton.setOnClickListener(clickListener);

		cityIcon.setOnClickListener(clickListener);

		topText = (TextView) this.findViewById(R.id.yd_txt_top);

		topText.setOnClickListener(clickListener);

		msgCountText = (TextView) this.findViewById(R.id.yd_txt_msg);
		
		try 
		{
			int count = dataStore.countUnreadAll(ServiceProxy.configFlag);

			if (count > 0)
			{
				msgCountText.setVisibility(View.VISIBLE);
				msgCountText.setText(String.valueOf(count));
			}
			else
			{
				msgCountText.setVisibility(View.GONE);
			}
		}
		catch(Exception e)
		{
			;
		}

		listView = (ListView) findViewById(R.id.yd_lis_main);

		listView.setAdapter(adapter);

		// Splits the screen width, less 60, into three cells, so a width of 720 gives 220.
		adapter.itemWidth = (ServiceProxy.screenWidth - 60) / 3;
		adapter.viewType = "td";
		
		editButton.setText("列表");
		
		//-------------------------------------------------------------------------
		
		int screenWidth = ServiceProxy.screenWidth;
		int screenHeight = ServiceProxy.screenHeight;

		dialogManager = DialogManager.create(screenWidth, handler, this, dataStore);

		//-----------------------------------------------------
		
		String cfs = dataStore.getSetting(AppConstants.localKey);
		
		// "0" is treated as no stored area.
		if (cfs.equals("0"))
		{
			configFields = null;
		}
		else
		{
			this.configFields = cfs.split("-");
			
			if (configFields.length < 6)
			{
				configFields = null;
			}
		}

		userId = dataStore.getSetting(AppConstants.loginKey);
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(AppConstants.actionYdpp);	
		registerReceiver(receiver, filter);
		
		// Stored tasks for this request code are cleared up to the current time in seconds before
		// any list is loaded.
		dataStore.deleteOldTasks(AppConstants.requestCode1007, Utils.nowSeconds());
		
		if (configFields == null)
		{
			dialogManager.showAreaDialog(AppConstants.mode07);
		}
		else 
		{
			// Combines the kind with area parts 0, 2 and 4, for example "yd-a-b-c".
			venueKey = posType + "-" + configFields[0] + "-" + configFields[2] + "-" + configFields[4];

			String key = venueKey;
			
			loadList();
			
			topText.setText(configFields[1] + "-" +  configFields[3]);
		}
	}
	
	/**
	 * Set at construction, so it exists before onCreate registers it.
	 */
	private BroadcastReceiver receiver = new YdppReceiver(this);
	
	@Override
	public void onDestroy()
	{
		unregisterReceiver(receiver);
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result = false;
		
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Back is routed through exit and reported as handled.
			this.exit();
			result = true;
		}
		else
		{
			result = super.onKeyDown(keyCode, event);
		}
		
		return result;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();

		// Refreshes the list and badge on every return to this screen; a visited view is reloaded
		// from storage.
		this.refreshUnread();
		
		ServiceProxy.submit(AppConstants.actionYdpp);
		
		if (viewMode == 2)
		{
			showCategory();
		}
	}

}
