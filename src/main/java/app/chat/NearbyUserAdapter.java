/*
 * Shows nearby users as list rows built from HashMap entries. getCount limits the visible rows to
 * pageSize, and getView binds one row. Missing or null fields become "0" or the not-rated label,
 * and the normalised ratings and count are written back into the row. A distance is worked out
 * from the row's "p23" and "p24" and the static ServiceProxy position, and the "py" level picks
 * the avatar and which texts show. Offset distances are cached under "xcjl" and "xjl" in the row
 * map itself, so they stay the same across binds. removeSelf filters the logged-in user out of
 * items.
 */
package app.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.pub.AppConstants;
import app.pub.MessageDbHelper;
import app.pub.ServiceProxy;
import app.pub.Utils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Binds rows of HashMap entries keyed "p1", "p2" and so on; at most pageSize rows are counted, and
 * taps are posted to the handler.
 */
public final class NearbyUserAdapter extends BaseAdapter {
	public int tabIndex = AppConstants.tab02;
	Handler handler;
	private Context context;
	/**
	 * Public, so callers may replace or edit it. getView reads each element through raw HashMap
	 * casts.
	 */
	public ArrayList<HashMap<String, String>> items;
	/**
	 * Row cap; starts at 38, and getCount lowers it to the item count when fewer items exist,
	 * never raising it.
	 */
	public int pageSize;
	/**
	 * Supplies the login setting for removeSelf and the saved latitude and longitude for getView.
	 */
	private MessageDbHelper store;
	/**
	 * Read only by getView: when false and every item is shown, the more button stays hidden on
	 * the last row.
	 */
	public boolean hasMore;

	public NearbyUserAdapter(Handler handler, Context context,
			MessageDbHelper sdb) {
		// Starts with an empty item list, a cap of 38 rows and hasMore false.
		this.handler = handler;
		this.context = context;
		this.items = new ArrayList();
		this.pageSize = 38;
		this.store = sdb;
		this.hasMore = false;
	}

	/**
	 * Drops entries whose "p1" equals the stored login setting; a null list is replaced by an
	 * empty one instead.
	 */
	public final void removeSelf() {
		if (this.items == null) {
			this.items = new ArrayList();
		} else {
			// If the login setting is null, equals never matches and nothing is removed.
			String str = store.getSetting(AppConstants.loginKey);
			int n = this.items.size();
			int i = 0;
			// n is lowered on each removal so the loop stays within the shrinking list.
			while (i < n) {
				String userid = (String) ((HashMap) this.items.get(i))
						.get("p1");
				if (userid != null && userid.equals(str)) {
					// Example: p1 values [u1, self, self, u2] with n 4. Index 1 is removed twice
					// in a row, leaving [u1, u2] and n 2.
					this.items.remove(i);
					n--;
					i--;
				}
				i++;
			}
		}
	}

	/**
	 * Example: pageSize 38 with 50 items returns 38; with 10 items returns 10 and sets pageSize to
	 * 10; with none returns 0 and leaves pageSize alone.
	 */
	@Override
	public final int getCount() {
		int i = 0;
		if (this.items != null) {
			i = this.items.size();
		}
		// pageSize only shrinks here. A list that once held 10 rows keeps showing at most 10 after
		// growing to 50, until a caller raises pageSize.
		if (i > this.pageSize) {
			i = this.pageSize;
		} else if (i > 0) {
			this.pageSize = i;
		}
		
		return i;
	}

	/**
	 * Returns the position itself, not the row map.
	 */
	@Override
	public final Object getItem(int position) {
		return position;
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View view, ViewGroup viewgroup) {
		FriendItemHolder holder;
		// A new row view is inflated once and its child views are cached in a FriendItemHolder
		// tag, so recycled views skip findViewById.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.adp_new_item_list, null);
			holder = new FriendItemHolder();
			holder.moreButton = ((Button) view.findViewById(R.id.user_getmore));
			holder.avatarView = ((ImageView) view.findViewById(R.id.ly_tx));
			holder.nameView = ((TextView) view.findViewById(R.id.ly_na));
			holder.ageView = ((TextView) view.findViewById(R.id.ly_age));
			holder.sexView = ((TextView) view.findViewById(R.id.ly_sex));
			holder.distanceView = ((TextView) view.findViewById(R.id.ly_jl));
			holder.timeView = ((TextView) view.findViewById(R.id.ly_sj));
			
			holder.myFeelView=(TextView) view.findViewById(R.id.usn_myfeel);
			holder.sheFeelView=(TextView) view.findViewById(R.id.usn_shefeel);
			holder.feelNumView=(TextView) view.findViewById(R.id.usn_feelnum);
			
			view.setTag(holder);
		} else {
			holder = (FriendItemHolder) view.getTag();
		}

		// Only the row at index pageSize - 1 can show the more button; with pageSize 38 that is
		// position 37.
		if (position + 1 < pageSize) {
			holder.moreButton.setVisibility(View.GONE);
		} else {
			// Example with pageSize 38: 38 items and hasMore false hide the button. 38 items with
			// hasMore true, or more than 38 items, show it.
			if (pageSize == items.size() && !hasMore) {
				holder.moreButton.setVisibility(View.GONE);
			} else {
				holder.moreButton.setVisibility(View.VISIBLE);
			}
		}

		// A recycled view may have these hidden by a level 1 to 3 row, so they are shown again
		// first.
		holder.ageView.setVisibility(View.VISIBLE);
		holder.sexView.setVisibility(View.VISIBLE);
		holder.distanceView.setVisibility(View.VISIBLE);
		holder.timeView.setVisibility(View.VISIBLE);

		// "0" marks a missing value; the text checks below show a blank for it.
		String userid = "0";
		String nickname = "0";
		String age = "0";
		String sex = "0";
		String latitude = "0";
		String longitude = "0";
		String avatar = "0";
		String levelstr = "0";
		String sheFeel="0";
		String myFeel="0";
		String feelNum="0";
		// Each key is read only when present. A key that is present with a null value is reset to
		// its default further down.
		if (((HashMap) items.get(position)).containsKey("p1")) {
			userid = (String) ((HashMap) items.get(position)).get("p1");
		}
		if (((HashMap) items.get(position)).containsKey("py")) {
			levelstr = (String) ((HashMap) items.get(position)).get("py");
		}
		if (((HashMap) items.get(position)).containsKey("p2")) {
			nickname = (String) ((HashMap) items.get(position)).get("p2");
		}
		if (((HashMap) items.get(position)).containsKey("p3")) {
			age = (String) ((HashMap) items.get(position)).get("p3");
		}
		if (((HashMap) items.get(position)).containsKey("p4")) {
			sex = (String) ((HashMap) items.get(position)).get("p4");
		}
		if (((HashMap) items.get(position)).containsKey("p21")) {
			((HashMap) items.get(position)).get("p21");
		}
		// Only an avatar value with exactly three "|"-separated parts is used; its third part
		// names the bitmap.
		if (((HashMap) items.get(position)).containsKey("p33")) {
			String avatarInfo = (String) ((HashMap) items.get(position)).get("p33");
			if(avatarInfo!=null){
				String[] sep=avatarInfo.split("\\|");
				if(sep.length==3){
					avatar=sep[2];
				}
			}
			
		}
		if (((HashMap) items.get(position)).containsKey("p23")) {
			latitude = (String) ((HashMap) items.get(position)).get("p23");
		}
		if (((HashMap) items.get(position)).containsKey("p24")) {
			longitude = (String) ((HashMap) items.get(position)).get("p24");
		}
		if (((HashMap) items.get(position)).containsKey("p5")) {
			((HashMap) items.get(position)).get("p5");
		}
		// Missing ratings fall back to the not-rated label and a missing count to "0".
		if (((HashMap) items.get(position)).containsKey("p30")) {
			// p30 is shown as sheFeel, p31 as myFeel and p32 as the count.
			sheFeel = (String) ((HashMap) items.get(position)).get("p30");
		}else{
			sheFeel="未评价";
		}
		if (((HashMap) items.get(position)).containsKey("p31")) {
			myFeel = (String) ((HashMap) items.get(position)).get("p31");
		}else{
			myFeel="未评价";
		}
		if (((HashMap) items.get(position)).containsKey("p32")) {
			feelNum = (String) ((HashMap) items.get(position)).get("p32");
		}else{
			feelNum="0";
		}
		
		if (userid == null) {
			userid="0";
		}
		if (nickname == null) {
			nickname="0";
		}
		if (age == null) {
			age="0";
		}
		if (sex == null) {
			sex="0";
		}
		if (latitude == null) {
			latitude= "0";
		}
		if (longitude == null) {
			longitude= "0";
		}
		if (avatar == null) {
			avatar= "0";
		}
		if (levelstr == null) {
			levelstr="0";
		}
		if (sheFeel == null) {
			sheFeel="未评价";
		}
		if (myFeel == null) {
			myFeel="未评价";
		}
		if (feelNum == null) {
			feelNum="0";
		}
		// Codes "1" and "2" and the unknown label map to display labels; running this again on a
		// label leaves it unchanged.
		if (sheFeel.equals("未知")) {
			sheFeel="未评价";
		}
		if (myFeel.equals("未知")) {
			myFeel="未评价";
		}
		
		// Example: a myFeel of "1" becomes "有好感" and takes the ytjx1 background below.
		if (myFeel.equals("1")) {
			myFeel="有好感";
		}
		if (myFeel.equals("2")) {
			myFeel="没感觉";
		}
		if (sheFeel.equals("1")) {
			sheFeel="有好感";
		}
		if (sheFeel.equals("2")) {
			sheFeel="没感觉";
		}
		
		holder.myFeelView.setText(myFeel);
		holder.sheFeelView.setText(sheFeel);
		holder.feelNumView.setText(feelNum);
		
		// Only these three labels set a background. Any other rating text keeps the background the
		// view already had.
		if (sheFeel.equals("未评价")) {
			holder.sheFeelView.setBackgroundResource(R.drawable.ytjx2);
		}
		if (myFeel.equals("未评价")) {
			holder.myFeelView.setBackgroundResource(R.drawable.ytjx2);
		}
		if (sheFeel.equals("有好感")) {
			holder.sheFeelView.setBackgroundResource(R.drawable.ytjx1);
		}
		if (myFeel.equals("有好感")) {
			holder.myFeelView.setBackgroundResource(R.drawable.ytjx1);
		}
		if (sheFeel.equals("没感觉")) {
			holder.sheFeelView.setBackgroundResource(R.drawable.ytjx3);
		}
		if (myFeel.equals("没感觉")) {
			holder.myFeelView.setBackgroundResource(R.drawable.ytjx3);
		}

		((HashMap) items.get(position))
				.put("p30", sheFeel);
		((HashMap) items.get(position))
				.put("p31", myFeel);
		((HashMap) items.get(position))
				.put("p32", feelNum);

		// The normalised ratings and count are now written back in the row map, so a later bind of
		// this row starts from labels.
		holder.distanceView.setText(" ");

		// ids of length 9 show a cached, offset distance
		if (userid.length() == 9) {
			double offset;
			// The offset text is cached under "xcjl" so later binds reuse it instead of calling
			// Utils.randomOffset again.
			if (((HashMap) items.get(position)).containsKey("xcjl")) {
				CharSequence xcjl = (CharSequence) ((HashMap) items.get(position))
						.get("xcjl");
				holder.timeView.setText(xcjl);
			} else {
				// Without a cached value, the absolute value of Utils.randomOffset is rounded and
				// stored as text with "|km".
				offset = Utils.randomOffset();
				if (offset < 0.0F) {
					offset = 0.0F - offset;
				}
				double distance = Utils.roundKm(offset);
				holder.timeView.setText(String.valueOf(distance) + "|km");
				((HashMap) items.get(position)).put("xcjl",
						String.valueOf(distance) + "|km");
			}
		}else {
			holder.timeView.setText(" ");
		}

		// A global coordinate below 2 counts as unset; stored settings of "0" are skipped and
		// parse failures keep the old value.
		if (ServiceProxy.latitude < 2d || ServiceProxy.longitude < 2d) {
			try {
				// A null setting also ends in the empty catch.
				String v = store.getSetting(AppConstants.latitudeKey);
				if (!v.equals("0")) {
					ServiceProxy.latitude = Double.valueOf(v);
				}
				v = store.getSetting(AppConstants.longitudeKey);
				if (!v.equals("0")) {
					ServiceProxy.longitude = Double.valueOf(v);
				}
			} catch (Exception ex) {
			}
		}

		// The row's "p23" and "p24" must both parse. If either fails, both are reset to 0.
		Double fromLatitude = 0.0;
		Double fromLongitude = 0.0;
		// Non-numeric row coordinates become 0, which the next check treats as no location.
		try {
			fromLatitude = Double.valueOf(latitude);
			fromLongitude = Double.valueOf(longitude);
		} catch (Exception ex) {
			fromLatitude = 0.0;
			fromLongitude = 0.0;
		}
		// Distance is shown only when row and own coordinates are all positive; otherwise timeView
		// keeps the text set above.
		if (fromLatitude > 0.0 && fromLongitude > 0.0) {
			if (ServiceProxy.latitude > 0 && ServiceProxy.longitude > 0) {
				try {
					// Utils.getDistance takes the own position first and the row's position
					// second.
					double dd = Utils.getDistance(ServiceProxy.latitude,
							ServiceProxy.longitude, fromLatitude, fromLongitude);
					// The raw result must lie strictly between 0 and 1e9; dividing by 1000 gives
					// km, e.g. 2500 becomes 2.5 before rounding.
					if (dd > 0 && dd < 1000000000) {
						dd = dd / 1000;
						double distance = Utils.roundKm(dd);
						// For nine-character ids, this replaces the "xcjl" text set above, so a
						// row with usable coordinates shows the offset real distance instead.
						if (userid.length() == 9) {
							double offset;
							// Cached under "xjl" as a bare number, unlike "xcjl", so "km" is
							// appended on display.
							if (((HashMap) items.get(position)).containsKey("xjl")) {
								String xjl = (String) ((HashMap) items.get(position))
										.get("xjl");
								// A cached "xjl" is reused unchanged, so the offset stays the same
								// each time the row is bound.
								holder.timeView.setText(xjl + "km");
							} else {
								offset = Utils.randomOffset();
								// Example: distance 1.0 and offset -3.0 give -2.0; the correction
								// below yields 1.0 + 3.0 = 4.0, that is distance minus offset.
								distance = distance + offset;
								// keep the shown distance positive
								if (distance < 0.0) {
									distance = distance - offset - offset;
								}
								distance = Utils.roundKm(distance);
								((HashMap) items.get(position)).put("xjl",String.valueOf(distance));
								holder.timeView.setText(String.valueOf(distance) + "km");
							}
						} else {
							// Ids of any other length show the rounded distance without an offset.
							holder.timeView.setText(String.valueOf(distance) + "km");
						}
					}
				} catch (Exception ex) {
				}
			}
		}

		// p2:nickname
		if (!nickname.equals("0"))
			holder.nameView.setText(nickname);
		else
			holder.nameView.setText(" ");

		// p3:age
		if (!age.equals("0"))
			holder.ageView.setText(age);
		else
			holder.ageView.setText(" ");

		// p4:sex
		if (!sex.equals("0"))
			holder.sexView.setText(sex);
		else
			holder.sexView.setText(" ");

		// Sex values starting with that character get pink age and sex text, others black; set on
		// every bind for recycled views.
		if (!sex.startsWith("女")) {
			holder.ageView.setTextColor(Color.BLACK);
			holder.sexView.setTextColor(Color.BLACK);
		} else {
			holder.ageView.setTextColor(Color.rgb(239, 146, 245));
			holder.sexView.setTextColor(Color.rgb(239, 146, 245));
		}

		// A non-numeric level falls back to 0.
		int level = 0;
		try {
			level = Integer.valueOf(levelstr);
		} catch (Exception ex) {
		}

		// Levels 1 to 3 hide age, distance and time and show a fixed avatar drawable; other values
		// change nothing here.
		switch (level) {
		case 0:
			// Level 0 shows the three texts again, matching the reset at the top of the bind.
			holder.ageView.setVisibility(View.VISIBLE);
			holder.distanceView.setVisibility(View.VISIBLE);
			holder.timeView.setVisibility(View.VISIBLE);

			Bitmap bitmap = null;
			// Level 0 loads the avatar bitmap; if none loads, a default chosen by sex is used.
			if (!avatar.equals("0")) {
				// avatar here is the third part of "p33". decodeFile is skipped when it is "0".
				bitmap = Utils.decodeFile(avatar);
			}
			if (bitmap != null){
				holder.avatarView.setBackgroundDrawable(new BitmapDrawable(
						bitmap));
			}else{
				// The default drawable is chosen by the same sex prefix test as the text colour
				// above.
				if (!sex.startsWith("女")) {
					holder.avatarView.setBackgroundDrawable(new BitmapDrawable(Utils.getDefaultBitmap("xbbd_def", this.context)));
				}else{
					holder.avatarView.setBackgroundDrawable(new BitmapDrawable(Utils.getDefaultBitmap("xbbd_defnv", this.context)));
				}
			}
			break;

		case 1:
			// Level 1 hides the texts before setting the pytj drawable. Level 2 sets jz2 first,
			// with the same result.
			holder.ageView.setVisibility(View.GONE);
			holder.distanceView.setVisibility(View.GONE);
			holder.timeView.setVisibility(View.GONE);
			holder.avatarView.setBackgroundResource(R.drawable.pytj);
			break;

		case 2:
			holder.avatarView.setBackgroundResource(R.drawable.jz2);			
			holder.ageView.setVisibility(View.GONE);
			holder.distanceView.setVisibility(View.GONE);
			holder.timeView.setVisibility(View.GONE);
			break;
			
		case 3:
			holder.ageView.setVisibility(View.GONE);
			holder.distanceView.setVisibility(View.GONE);
			holder.timeView.setVisibility(View.GONE);
			holder.avatarView.setBackgroundResource(R.drawable.xy);
			// Level 3 writes the raw sex value again, so a sex of "0" shows as "0" here instead of
			// the blank set above.
			holder.sexView.setText(sex);
			break;
		}

		// listeners for the item
		view.setOnClickListener(new SelectListener(this, position));
		// New listeners are made on every bind, so a recycled view always reports its current
		// position. The more button and the avatar get their own listeners, while a tap and a long
		// press on the row go to SelectListener and LongPressListener.
		holder.moreButton.setOnClickListener(new MoreListener(this, position));
		holder.avatarView.setOnClickListener(new LookListener(this, position));
		view.setOnLongClickListener(new LongPressListener(this, position));

		return view;
	}

}
