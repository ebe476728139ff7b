/*
 * Backs a list view whose rows are string maps. sortItems refreshes each row from the store and
 * builds order, which maps list positions to indexes in items, newest first. getView looks up the
 * row through order, binds its text, unread count and picture, and attaches listeners that carry
 * an action string and the items index. The row's py value decides which actions a row sends:
 * contacts send "SEL" and "LOOK", approved notices "SEL-YD" and pending ones "SEL-YDF". Clicks
 * reach the screen's handler through sendMessage.
 */
package app.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

import app.pub.MessageDbHelper;
import app.pub.Utils;

/**
 * Message list of the chat contacts and nightclub notices of a screen (rows of getRelatedContacts),
 * at most showCount rows at a time. getCount reads order, not items, so sortItems must run after
 * items or showCount change. Taps go to the handler as mode08 messages with arg1 = mode and arg2 =
 * the index into items.
 */
public final class NightClubAdapter extends BaseAdapter {

	/**
	 * sendMessage forwards every click message from the row listeners to this handler.
	 */
	private Handler handler;
	private LayoutInflater inflater;
	private Context context;
	private MessageDbHelper store;
	/**
	 * order holds indexes into this list, so after items is replaced they stay meaningful only
	 * once sortItems runs again.
	 */
	public ArrayList<HashMap<String, String>> items;
	public int mode;
	/**
	 * This is the cap on the rows shown. It starts at 38 and grows by 38 with each "MORE".
	 */
	public int showCount;
	// Set by the screens that show this list.
	public boolean firstItemHeader;
	public int viewType;
	public int valueKind;
	/**
	 * Each list position maps to an index in items. The array is never longer than showCount.
	 */
	private int[] order;

	public NightClubAdapter(Handler hand, Context a_context, MessageDbHelper helper) {
		this.handler = hand;
		this.context = a_context;
		this.inflater = LayoutInflater.from(this.context);
		this.items = new ArrayList<HashMap<String, String>>();
		this.store = helper;
		showCount = 38;
	}

	public final void sendMessage(Message message) {
		this.handler.sendMessage(message);
	}

	/**
	 * Reads each row's last word, unread count and time from the store again, then takes the first
	 * min(items.size(), showCount) items, the latest conversation (vissj, the time of its last
	 * word) first; rows of the same time keep the order of items.
	 */
	public final void sortItems() {
		int count = items != null ? items.size() : 0;
		// The indexes are boxed because a Comparator sort needs objects. Arrays.sort on objects is
		// stable, which keeps rows of equal time in their items order.
		Integer[] sorted = new Integer[count];
		for (int i = 0; i < count; i++) {
			// Each row is refreshed before the sort because the comparator reads vissj from these
			// same maps.
			store.readLastWord(items.get(i));
			sorted[i] = i;
		}
		Arrays.sort(sorted, new Comparator<Integer>() {
			public int compare(Integer a, Integer b) {
				// b comes before a, so the order is descending: vissj 200 sorts ahead of 100.
				// Long.compare cannot overflow the way subtraction could.
				return Long.compare(time(b), time(a));
			}
		});
		// With 50 items and showCount 38, order gets the 38 newest indexes.
		if (count > showCount)
			count = showCount;
		order = new int[count];
		for (int i = 0; i < count; i++)
			order[i] = sorted[i];
	}

	/** The row's vissj, 0 when it has none. */
	private long time(int index) {
		try {
			// A missing or non-numeric vissj throws, and the row gets 0, so it sorts to the end.
			return Long.parseLong(items.get(index).get("vissj"));
		} catch (Exception e) {
			return 0;
		}
	}

	public final int getCount() {
		// Before the first sortItems the list is empty.
		return order == null ? 0 : order.length;
	}

	public final Object getItem(int position) {
		// This returns the position, not the row. The row is reached through order and items.
		return position;
	}

	public final long getItemId(int position) {
		return position;
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
		ThreadItemHolder holder;
		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.adp_item4, null);
			holder = new ThreadItemHolder();
			holder.moreButton = (Button) convertView.findViewById(R.id.user_getmore);
			holder.friendButton = (Button) convertView.findViewById(R.id.friend_ok);
			holder.avatar = (ImageView) convertView.findViewById(R.id.ly_tx);
			holder.nameView = (TextView) convertView.findViewById(R.id.ly_na);
			holder.ageView = (TextView) convertView.findViewById(R.id.ly_age);
			holder.sexView = (TextView) convertView.findViewById(R.id.ly_sex);
			holder.contentView = (TextView) convertView.findViewById(R.id.ly_nr);
			holder.messageView = (TextView) convertView.findViewById(R.id.ly_msg);
			convertView.setTag(holder);
		} else {
			holder = (ThreadItemHolder) convertView.getTag();
		}
		// Positions go through order, so listeners receive the items index, not the screen
		// position.
		int index = order[position];
		HashMap<String, String> row = items.get(index);
		// The more button shows on the last row only while items has rows beyond showCount.
		if (position + 1 == order.length && items.size() > showCount)
			holder.moreButton.setVisibility(View.VISIBLE);
		else
			holder.moreButton.setVisibility(View.GONE);

		// py "0" is a contact, "1" a friend request (group 9), "2" an approved nightclub notice
		// and "3" a pending one (see MessageDbHelper.getRelatedContacts).
		String py = row.get("py");
		// A missing or non-numeric py is treated as 0, a contact.
		int kind = 0;
		try {
			kind = Integer.parseInt(py);
		} catch (Exception e) {
			kind = 0;
		}
		String name = row.get("p2");
		String age = row.get("p3");
		String sex = row.get("p4");
		String nmsg = row.get("nmsg");
		String cmsg = row.get("cmsg");
		// A single space stands in for missing text so the recycled view never keeps an older
		// row's text.
		holder.nameView.setText(name == null ? " " : name);
		holder.ageView.setText(age == null ? " " : age);
		holder.sexView.setText(sex == null ? " " : sex);
		holder.contentView.setText(cmsg == null ? " " : cmsg);
		if (nmsg == null || nmsg.equals("0")) {
			holder.messageView.setVisibility(View.GONE);
		} else {
			holder.messageView.setVisibility(View.VISIBLE);
			holder.messageView.setText(nmsg);
		}

		// A contact's avatar is the third part of p33 ("a|b|c"); without it the default picture of
		// the sex is shown. Notices show the nightclub picture.
		Bitmap bitmap = null;
		if (kind < 2) {
			String p33 = row.get("p33");
			if (p33 != null) {
				// The pipe is escaped because split takes a regular expression.
				String[] parts = p33.split("\\|");
				if (parts.length == 3)
					bitmap = Utils.decodeFile(parts[2]);
			}
			if (bitmap == null)
				bitmap = Utils.getDefaultBitmap(sex != null && sex.startsWith("男") ? "xbbd_def" : "xbbd_defnv", this.context);
		} else {
			bitmap = Utils.getDefaultBitmap("xbbd_yd", this.context);
		}
		// If no picture loads, a recycled view keeps the previous row's image.
		if (bitmap != null)
			holder.avatar.setImageBitmap(bitmap);

		// Only a friend request offers the friend button.
		holder.friendButton.setVisibility(kind == 1 ? View.VISIBLE : View.GONE);
		// kind 2 sends "SEL-YD", 3 and above "SEL-YDF", and below 2 "SEL".
		String select = kind == 2 ? "SEL-YD" : (kind > 2 ? "SEL-YDF" : "SEL");
		// New listeners are made on every bind, so a recycled view always carries the index of its
		// current row.
		convertView.setOnClickListener(new NightClubClickListener(this, select, index));
		holder.avatar.setOnClickListener(new NightClubClickListener(this, kind < 2 ? "LOOK" : select, index));
		holder.moreButton.setOnClickListener(new NightClubClickListener(this, "MORE", index));
		holder.friendButton.setOnClickListener(new NightClubClickListener(this, "FRIEND", index));
		// The long-press listener receives the kind, not an action string.
		convertView.setOnLongClickListener(new ThumbLongClickListener(this, kind, index));
		return convertView;
	}
}
