/*
 * Shows a paged list of conversation threads, each row built from a string map in items. The owner
 * fills items and must then call rebuildOrder. That call builds the order table mapping rows to
 * item indexes and caps the row count at pageSize, and getCount returns zero until it has run.
 * getView reuses row views through a holder kept in the view tag. It fills the name, latest
 * message, unread count, two origin lines and the avatar, then attaches four listeners. Those
 * listeners send "SEL", "MORE", "LOOK" or "LONG" messages carrying sourceId and the item index.
 */
package app.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import app.pub.MessageDbHelper;
import app.pub.Utils;

public final class ThreadListAdapter extends BaseAdapter {

	Handler handler;
	private LayoutInflater inflater;
	public ArrayList<HashMap<String, String>> items;// 子项内容
	private Context context;
	/**
	 * Holds the maximum rows per page. rebuildOrder also lowers it to the item count when fewer
	 * items exist.
	 */
	public int pageSize;
	private MessageDbHelper config;
	/**
	 * Each row has two ints. Slot 0 is the index into items, and slot 1 is always 0 in the shown
	 * code.
	 */
	private int[][] order;
	int sourceId;

	/**
	 * 初始化方法
	 * 
	 * @param hand
	 *            接收点击事件的handler
	 * @param a_context
	 *            显示项的上下文
	 * @param ctrl
	 *            数据库辅助对象
	 * @param tag
	 *            消息中携带的来源标识
	 */
	public ThreadListAdapter(Handler hand, Context a_context, MessageDbHelper ctrl, int tag) {
		this.handler = hand;
		this.context = a_context;
		this.inflater = LayoutInflater.from(this.context);
		this.items = new ArrayList();
		sourceId = tag;
		pageSize = 38;
		config = ctrl;
	}

	// 按当前条数建立显示顺序
	public final boolean rebuildOrder() {
		int i = 0;
		if (items != null)
			i = items.size();
		boolean pp = false;
		// The row count is the smaller of the item count and pageSize. When items are fewer,
		// pageSize itself shrinks to match. For example, with pageSize 38 and 20 items, pageSize
		// becomes 20, and a later call with 50 items shows only 20 rows unless the owner resets
		// pageSize.
		if (i > pageSize)
			i = pageSize;// 一页的数量
		else
			this.pageSize = i;
		// The table is rebuilt from scratch, so after the items change the rows match only once
		// this method runs again.
		order = new int[i][2];

		if (i > 0) {
			// Builds an identity mapping for now, so row j shows items[j].
			for (int j = 0; j < i; j++) {
				order[j][0] = j;
				order[j][1] = 0;
			}

		}
		// pp is never changed, so this method always returns false.
		return pp;
	}

	/**
	 * order is null until rebuildOrder first runs, so the list shows nothing before that call.
	 */
	public final int getCount() {
		if (order == null)
			return 0;
		else
			return order.length;// 控制子项的条数
	}

	public final Object getItem(int position) {
		return position;
	}

	public final long getItemId(int position) {
		return position;
	}

	/**
	 * 获得子项的View
	 */
	public final View getView(int position, View convertView, ViewGroup parent) {
		ThreadItemHolder viewHolder;
		// A recycled view already carries its holder in the tag, so the views are looked up only
		// once, when a row is first inflated.
		if (convertView == null) {
			// convertView表示每一项的具体的界面
			convertView = this.inflater.inflate(R.layout.adp_item4, null);

			// 第一步：创建对象
			viewHolder = new ThreadItemHolder();
			// 第二步：初始化
			viewHolder.moreButton = (Button) convertView.findViewById(R.id.user_getmore);
			viewHolder.avatar = (ImageView) convertView.findViewById(R.id.ly_tx);
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.ly_na);
			viewHolder.ageView = (TextView) convertView.findViewById(R.id.ly_age);
			viewHolder.sexView = (TextView) convertView.findViewById(R.id.ly_sex);
			viewHolder.distanceView = (TextView) convertView.findViewById(R.id.ly_jl);
			viewHolder.contentView = (TextView) convertView.findViewById(R.id.ly_nr);
			viewHolder.messageView = (TextView) convertView.findViewById(R.id.ly_msg);
			viewHolder.panel = (LinearLayout) convertView.findViewById(R.id.asj);
			viewHolder.from1View = (TextView) convertView.findViewById(R.id.ly_from1);
			viewHolder.from2View = (TextView) convertView.findViewById(R.id.ly_from2);
			// The panel is hidden only when a row is first inflated. A recycled row keeps whatever
			// visibility it had.
			viewHolder.panel.setVisibility(View.GONE);
			// 第三步：存入标签

			convertView.setTag(viewHolder);

		} else {
			// 取得
			viewHolder = (ThreadItemHolder) convertView.getTag();
		}
		// The "more" button appears only on the last row of a full page while more items exist.
		// With pageSize 38 and 50 items, only row 37 shows it. With exactly 38 items, it stays
		// hidden.
		if ((position + 1 < pageSize))
			viewHolder.moreButton.setVisibility(View.GONE);
		else if (pageSize == items.size())
			viewHolder.moreButton.setVisibility(View.GONE);
		else
			viewHolder.moreButton.setVisibility(View.VISIBLE);
		// 动态给控件赋值
		// 先获取键值对
		String fn = (String) ((HashMap) this.items.get(order[position][0])).get("p1");// 头像
		String emsgs = (String) ((HashMap) this.items.get(order[position][0])).get("nmsg");// 新消息数量
		String jc = (String) ((HashMap) this.items.get(order[position][0])).get("p2");// 名称
		String dis = (String) ((HashMap) this.items.get(order[position][0])).get("cmsg");// 最新消息
		String frm1 = (String) ((HashMap) this.items.get(order[position][0])).get("frm1");// 地点来源1
		String frm2 = (String) ((HashMap) this.items.get(order[position][0])).get("frm2");// 地点来源2
		// Missing values get defaults: "0" for the avatar path and unread count, and a space for
		// the texts so they never read as null.
		if (fn == null)
			fn = "0";
		if (emsgs == null)
			emsgs = "0";
		if (jc == null)
			jc = " ";
		if (dis == null)
			dis = " ";
		if (frm1 == null)
			frm1 = " ";
		if (frm2 == null)
			frm2 = " ";
		viewHolder.from1View.setText(frm1);
		// The second origin line is indented by three ideographic spaces (U+3000).
		viewHolder.from2View.setText("\u3000\u3000\u3000" + frm2);
		viewHolder.nameView.setText(jc);
		viewHolder.contentView.setText(dis);
		// An unread count of exactly "0" hides the badge. Any other string, including an empty
		// one, is shown as is.
		if (emsgs.equals("0")) {
			viewHolder.messageView.setVisibility(View.GONE);
		} else {
			viewHolder.messageView.setVisibility(View.VISIBLE);
			viewHolder.messageView.setText(emsgs);
		}

		// 写入缩略图
		Bitmap bm = Utils.decodeFile(fn);
		if (bm != null)
			viewHolder.avatar.setImageBitmap(bm);
		else {
			// 没有缩略图时按标识选择默认图
			String lib = (String) ((HashMap) this.items.get(order[position][0])).get("f");
			// A missing f flag is treated as "2". Only "2" picks the first default image, and
			// every other value picks the second.
			if (lib == null)
				lib = "2";
			if (lib.equals("2"))
				bm = Utils.getDefaultBitmap("xbbd_yd", this.context);
			else
				bm = Utils.getDefaultBitmap("xbbd_pb", this.context);

			if (bm != null)
				viewHolder.avatar.setImageBitmap(bm);
		}

		// Listeners get the item index rather than the row position. They are created again on
		// each bind, which replaces those left on a recycled view.
		int ipp = order[position][0];
		// 事件监听的过程(第二步：事件监听的具体的内容)
		convertView.setOnClickListener(new ThreadClickListener(this, ipp));
		viewHolder.moreButton.setOnClickListener(new ThreadMoreClickListener(this, ipp));
		viewHolder.avatar.setOnClickListener(new ThreadLookClickListener(this, ipp));
		convertView.setOnLongClickListener(new ThreadLongClickListener(this, ipp));

		return convertView;
	}
}
