/*
 * Turns the flat items list into list rows: getCount and getView both split items by perRow, so a
 * change to viewType needs a notifyDataSetChanged before rows match. Each row reuses one layout of
 * three cells; getView shows the cells of its slice, sizes their pictures and binds a
 * VenueClickListener that carries the item's index to handler.
 */
package app.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import app.pub.MessageDbHelper;
import app.pub.ServiceProxy;
import app.pub.Utils;

/**
 * The nightclubs (or bubbles) of sjw_ydpp (rows with p1 picture, p2 name, p6 id), shown three to
 * a row with viewType "td" (grid, cells itemWidth wide) or one to a row with "lb" (list). A tap
 * posts mode08 with tab01 and the index into items.
 */
public final class VenueAdapter extends BaseAdapter {

	/**
	 * Read by VenueClickListener to post taps.
	 */
	Handler handler;
	private LayoutInflater inflater;
	private Context context;
	private MessageDbHelper store;
	public ArrayList items;
	/**
	 * Zero or less keeps the image size of the layout.
	 */
	public int itemWidth;
	/**
	 * Any value but "lb", null included, gives three cells per row.
	 */
	public String viewType;

	public VenueAdapter(Handler hand, Context a_context, MessageDbHelper helper) {
		this.handler = hand;
		this.context = a_context;
		this.inflater = LayoutInflater.from(this.context);
		this.store = helper;
		this.items = new ArrayList();
	}

	private int perRow() {
		return "lb".equals(viewType) ? 1 : 3;
	}

	public final int getCount() {
		if (items == null)
			return 0;
		// Rounds up so a short last row still counts: 7 items in the grid give (7 + 2) / 3 = 3
		// rows, and an empty list gives 0.
		return (items.size() + perRow() - 1) / perRow();
	}

	public final Object getItem(int position) {
		return position;
	}

	public final long getItemId(int position) {
		return position;
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = this.inflater.inflate(R.layout.adp_ydpp, null);
		LinearLayout[] cells = { (LinearLayout) convertView.findViewById(R.id.ydpp_cell1),
				(LinearLayout) convertView.findViewById(R.id.ydpp_cell2),
				(LinearLayout) convertView.findViewById(R.id.ydpp_cell3) };
		ImageView[] images = { (ImageView) convertView.findViewById(R.id.ydpp_img1),
				(ImageView) convertView.findViewById(R.id.ydpp_img2),
				(ImageView) convertView.findViewById(R.id.ydpp_img3) };
		TextView[] names = { (TextView) convertView.findViewById(R.id.ydpp_name1),
				(TextView) convertView.findViewById(R.id.ydpp_name2),
				(TextView) convertView.findViewById(R.id.ydpp_name3) };
		for (int i = 0; i < cells.length; i++) {
			// Row 2, cell 1 of the grid maps to item 2 * 3 + 1 = 7.
			int index = position * perRow() + i;
			// Hides cells 2 and 3 in list mode and the unused cells of the last row; a recycled
			// row may have hidden them, so 141 shows each used cell again.
			if (i >= perRow() || index >= items.size()) {
				cells[i].setVisibility(View.GONE);
				continue;
			}
			cells[i].setVisibility(View.VISIBLE);
			if (this.itemWidth > 0) {
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) images[i].getLayoutParams();
				params.width = this.itemWidth;
				params.height = this.itemWidth;
				images[i].setLayoutParams(params);
			}
			HashMap row = (HashMap) items.get(index);
			String name = (String) row.get("p2");
			names[i].setText(name == null ? " " : name);
			// The club's picture, or the default picture of the kind ("3" bubbles, else clubs).
			Bitmap bitmap = Utils.decodeFile((String) row.get("p1"));
			if (bitmap == null)
				bitmap = Utils.getDefaultBitmap(ServiceProxy.configFlag.equals("3") ? "xbbd_pp" : "xbbd_yd", this.context);
			if (bitmap != null)
				images[i].setImageBitmap(bitmap);
			// A new listener on each bind, so a recycled cell reports its current item, not an
			// earlier one.
			cells[i].setOnClickListener(new VenueClickListener(this, index));
		}
		return convertView;
	}
}
