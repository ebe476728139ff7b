/*
 * Shows one club's details from the stored map of the current room and keeps its picture grid in
 * step with the local image cache. onCreate fills the text fields, builds the grid adapter, draws
 * the grid through refreshLoader and registers the receiver for actionMoreYd. onResume then
 * submits that action each time the page returns. The handler, receiver and click listener each
 * get this activity and use its package-private fields. The receiver stays registered from
 * onCreate to onDestroy.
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
import android.widget.GridView;
import android.widget.TextView;

import app.pub.AppConstants;
import app.pub.ServiceProxy;
import app.pub.Utils;

import java.io.File;
import java.util.HashMap;

/**
 * Nightclub details of the current room, read from AppConstants.currentGroupFile: name, address,
 * phone with a call button, the pictures and a button to the room chat. The pictures redraw on
 * actionMoreYd.
 */
public class sjw_moreyd extends Activity
{

	Button callButton;
	Button chatButton;
	TextView phoneView;
	private GridView pictureGrid;
	ImageListAdapter pictureAdapter;
	// the club's pictures (p8), comma-separated "large|thumb" entries
	String picIds;

	public Handler handler = new MoreydHandler(this);

	private BroadcastReceiver receiver = new MoreydReceiver(this);

	private View.OnClickListener clickListener = new MoreydClickListener(this);

	/**
	 * Rebuilds the picture grid from ids. A thumb without a local copy is requested (1002) and
	 * left out until its download redraws the grid.
	 */
	static void refreshLoader(sjw_moreyd moreyd, String ids)
	{
		// Both lists are cleared together and then filled in the same order, so entry i of paths
		// is always the thumb of the large picture at entry i of extraItems.
		moreyd.pictureAdapter.paths.clear();
		moreyd.pictureAdapter.extraItems.clear();
		String[] pictures = ids.split(",");
		for (int i = 0; i < pictures.length; i++)
		{
			// Example: "a/1.jpg|a/1s.jpg" splits into parts[0] "a/1.jpg" (large) and parts[1]
			// "a/1s.jpg" (thumb). An entry without a bar, such as the default "0", has one part
			// and is skipped.
			String[] parts = pictures[i].split("\\|");
			if (parts.length > 1)
			{
				// The cache name is the thumb path with every slash turned into an underscore,
				// under ServiceProxy.imageDir, so "a/1s.jpg" is looked up as "a_1s.jpg".
				if (new File(ServiceProxy.imageDir + parts[1].replaceAll("/", "_")).exists())
				{
					moreyd.pictureAdapter.paths.add(parts[1]);
					moreyd.pictureAdapter.extraItems.add(parts[0]);
				}
				else
				{
					ServiceProxy.submitRecord("0", AppConstants.requestCode1002, "cu", parts[1]);
				}
			}
		}
		moreyd.pictureAdapter.notifyDataSetChanged();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_moreyd);

		// A missing or unreadable file gives null. The empty map then makes every get below return
		// null, so the text views show nothing instead of the page failing.
		HashMap club = Utils.readFile(AppConstants.currentGroupFile);
		if (club == null)
		{
			club = new HashMap();
		}
		TextView nameView = (TextView) findViewById(R.id.moreyd_name);
		TextView addressView = (TextView) findViewById(R.id.moreyd_address);
		phoneView = (TextView) findViewById(R.id.moreyd_phone);
		callButton = (Button) findViewById(R.id.moreyd_call);
		chatButton = (Button) findViewById(R.id.moreyd_chat);
		pictureGrid = (GridView) findViewById(R.id.moreyd_pics);

		nameView.setText((CharSequence) club.get("p2"));
		addressView.setText((CharSequence) club.get("p5"));
		phoneView.setText((CharSequence) club.get("p7"));
		callButton.setOnClickListener(clickListener);
		chatButton.setOnClickListener(clickListener);

		// Three columns share the width minus 30 px, as in sjw_gg_more.
		pictureAdapter = new ImageListAdapter(this, handler, (ServiceProxy.screenWidth - 30) / 3, "SEL");
		// Pictures here are only for viewing, so the adapter's delete icon is turned off.
		pictureAdapter.showDeleteIcon = false;
		pictureGrid.setAdapter(pictureAdapter);
		// Without p8 the value "0" is used. It has no bar, so refreshLoader runs but leaves the
		// grid empty.
		picIds = (String) club.get("p8");
		if (picIds == null)
		{
			picIds = "0";
		}
		refreshLoader(this, picIds);

		IntentFilter filter = new IntentFilter();
		filter.addAction(AppConstants.actionMoreYd);
		// Registered only after pictureAdapter exists, so a redraw always has an adapter. The
		// matching unregister is in onDestroy.
		registerReceiver(receiver, filter);
	}

	/**
	 * Opens the group chat of the current room.
	 */
	final void openChat()
	{
		Intent intent = new Intent();
		intent.setClass(this, sjw_chat_new.class);
		// The shared statics are set alongside the extras: userId becomes "4", and simCode becomes
		// the room id in statusFlag, which is also sent as chat_group and chat_mem.
		ServiceProxy.userId = "4";
		ServiceProxy.simCode = ServiceProxy.statusFlag;
		intent.putExtra("chat_type", "4");
		intent.putExtra("chat_group", ServiceProxy.statusFlag);
		intent.putExtra("chat_mem", ServiceProxy.statusFlag);
		startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Back only closes this page, and the key is consumed so the default handling does not
			// run as well.
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Submitted on every resume, not once, so each return to the page asks again.
		ServiceProxy.submit(AppConstants.actionMoreYd);
	}

	@Override
	public void onDestroy()
	{
		// Pairs with registerReceiver in onCreate, so the receiver does not outlive the page.
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}
