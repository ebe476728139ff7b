/*
 * Lets the user choose a magazine issue and then one of its articles, combining server requests
 * with local reads from MessageDbHelper. onCreate shows the stored issues through refreshAll and
 * sends 1061 and 1062. loadItems sends 1063 for one issue and sets selectPending, and showItems
 * builds the article rows from the store. listShown decides whether back returns to the issue
 * choice or leaves the page. The handler, receiver and listeners take this activity and share
 * selectedType, selectPending and listShown with it.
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
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.pub.AppConstants;
import app.pub.DialogManager;
import app.pub.MessageDbHelper;
import app.pub.MultiLineAdapter;
import app.pub.ServiceProxy;
import app.pub.Utils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The magazine: pick an issue of 化妆知识 or 潮流服饰 in its spinner, then an article of that
 * issue, which opens in sjw_gg_more. The issue lists come with 1061 and 1062, the articles of an
 * issue with 1063, on actionMyGgg.
 */
public class sjw_myggg extends Activity
{

	Button backButton;
	Button selectButton;
	View selectLayout1;
	View selectLayout2;
	CheckBox hzzsCheckBox;
	CheckBox clfsCheckBox;
	Spinner hzzsSpinner;
	Spinner clfsSpinner;
	private View selectPanel;
	private View itemScroll;
	private LinearLayout itemLayout;

	ArrayList<HashMap<String, String>> hzzsItems;
	ArrayList<HashMap<String, String>> clfsItems;
	ArrayList<HashMap<String, String>> itemData;
	String titleText;
	String subTitle;
	// issue whose articles are shown or awaited
	String selectedType;
	boolean listShown;
	boolean selectPending;

	MessageDbHelper dataStore;
	DialogManager connManager;

	public Handler handler = new ShowHandler(this);

	private BroadcastReceiver receiver = new ReceiverListener(this);

	private View.OnClickListener clickListener = new ButtonClickListener(this);

	/**
	 * Each article row carries its index in itemData as its tag, and this one listener serves all
	 * of the rows.
	 */
	private View.OnClickListener itemClickListener = new MygggItemClickListener(this);

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_myggg);

		backButton = (Button) findViewById(R.id.myggg_back);
		selectButton = (Button) findViewById(R.id.myggg_select);
		selectLayout1 = findViewById(R.id.myggg_sel1);
		selectLayout2 = findViewById(R.id.myggg_sel2);
		hzzsCheckBox = (CheckBox) findViewById(R.id.myggg_hzzs);
		clfsCheckBox = (CheckBox) findViewById(R.id.myggg_clfs);
		hzzsSpinner = (Spinner) findViewById(R.id.myggg_hzzs_list);
		clfsSpinner = (Spinner) findViewById(R.id.myggg_clfs_list);
		selectPanel = findViewById(R.id.myggg_panel);
		itemScroll = findViewById(R.id.myggg_items);
		itemLayout = (LinearLayout) findViewById(R.id.myggg_item_list);

		backButton.setOnClickListener(clickListener);
		selectButton.setOnClickListener(clickListener);
		selectLayout1.setOnClickListener(clickListener);
		selectLayout2.setOnClickListener(clickListener);
		hzzsCheckBox.setOnClickListener(clickListener);
		clfsCheckBox.setOnClickListener(clickListener);

		dataStore = MessageDbHelper.getInstance(this);
		connManager = DialogManager.create(ServiceProxy.screenWidth, handler, this, dataStore);

		IntentFilter filter = new IntentFilter();
		filter.addAction(AppConstants.actionMyGgg);
		registerReceiver(receiver, filter);

		// The stored issue lists show at once; both are asked for again.
		refreshAll();
		// One waiting bar is shown for both requests.
		connManager.showWaitingBar();
		// Issue lists use sub-command "15". The parameter "1" or "2" is the same key that
		// refreshAll passes to getBookSections.
		sendRequest(AppConstants.requestCode1061, "15", "1");
		sendRequest(AppConstants.requestCode1062, "15", "2");
	}

	/**
	 * Sends a magazine request (f 1, kk 1, sub-command ss) with its one parameter.
	 */
	private void sendRequest(int code, String ss, String param)
	{
		// The login id is read on every send rather than cached.
		String userId = dataStore.getSetting(AppConstants.loginKey);
		// A new id is made for each call and is used both inside the request text and for the
		// submitted record.
		String requestId = Utils.newRequestId();
		ArrayList<String> params = new ArrayList<String>();
		params.add(param);
		// Only code, ss and param change between calls. The other positions are fixed, and the
		// login id fills two of them.
		String request = Utils.buildRequest("1", "0", userId, "0", "0", userId, "0", requestId, "1", ss,
				params, ServiceProxy.levelCode, null);
		ServiceProxy.submitRecord(requestId, code, AppConstants.actionMyGgg, request);
	}

	/**
	 * Fills the two spinners with the stored issues. Like ReceiverListener, hzzsSpinner lists
	 * clfsItems and clfsSpinner lists hzzsItems.
	 */
	final void refreshAll()
	{
		hzzsItems = dataStore.getBookSections("1");
		clfsItems = dataStore.getBookSections("2");
		ArrayList<String> hzzsList = new ArrayList<String>();
		for (int i = 0; i < hzzsItems.size(); i++)
		{
			// Each spinner line is the issue number qkh and the title bt joined by one space. For
			// example, qkh "12" and bt "Spring" give "12 Spring".
			hzzsList.add(hzzsItems.get(i).get("qkh") + " " + hzzsItems.get(i).get("bt"));
		}
		ArrayList<String> clfsList = new ArrayList<String>();
		for (int i = 0; i < clfsItems.size(); i++)
		{
			clfsList.add(clfsItems.get(i).get("qkh") + " " + clfsItems.get(i).get("bt"));
		}
		clfsSpinner.setAdapter(new MultiLineAdapter(this, hzzsList));
		hzzsSpinner.setAdapter(new MultiLineAdapter(this, clfsList));
	}

	/**
	 * Asks the server for the articles of issue sn.
	 */
	final void loadItems(String sn)
	{
		selectedType = sn;
		// selectPending stays true until showItems clears it.
		selectPending = true;
		connManager.showWaitingBar();
		sendRequest(AppConstants.requestCode1063, "16", sn);
	}

	/**
	 * Lists the stored articles of issue sn by title in place of the issue choice; a tap opens one.
	 */
	final void showItems(String sn)
	{
		// Old rows are removed first, so rows from an earlier issue never remain. An issue with no
		// stored articles still switches the panels, but leaves the list empty.
		itemData = dataStore.getBookContents(sn);
		itemLayout.removeAllViews();
		for (int i = 0; i < itemData.size(); i++)
		{
			TextView row = new TextView(this);
			row.setText(itemData.get(i).get("bt"));
			// The tag is the row's index in itemData, so itemData must stay unchanged while these
			// rows are shown.
			row.setTag(i);
			row.setOnClickListener(itemClickListener);
			itemLayout.addView(row);
		}
		// The panels swap and listShown is set for the back key. selectPending is cleared because
		// the awaited list is now on screen.
		selectPanel.setVisibility(View.GONE);
		itemScroll.setVisibility(View.VISIBLE);
		listShown = true;
		selectPending = false;
	}

	/**
	 * Back from the articles to the issue choice, or out of the page.
	 */
	final void toggleOrExit()
	{
		// The first back only hides the article list, and a second back leaves the page.
		if (listShown)
		{
			itemScroll.setVisibility(View.GONE);
			selectPanel.setVisibility(View.VISIBLE);
			listShown = false;
		}
		else
		{
			if (!ServiceProxy.enabled)
			{
				setContentView(R.layout.mykkkk);
			}
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			toggleOrExit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Submitted on every resume, not only once.
		ServiceProxy.submit(AppConstants.actionMyGgg);
	}

	@Override
	public void onDestroy()
	{
		// Pairs with registerReceiver in onCreate.
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}
