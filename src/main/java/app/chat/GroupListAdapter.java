/*
 * Binds each HashMap row of items into an adp_item3 view for a group list. Views are looked up
 * once per inflation and cached in a FriendItemHolder tag. Each bind sets the name from p2, a
 * fixed line of text, the unread badge from nmsg, and an avatar chosen only by
 * ServiceProxy.configFlag, and it hides the age, sex, distance and time views. A new
 * GroupClickListener holding the position is attached on each bind and posts to handler.
 */
package app.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import app.pub.ServiceProxy;
import app.pub.Utils;

/**
 * Lists group entries from items. Every row shows the same fixed line, and a tap posts "SEL" with
 * tab02.
 */
public final class GroupListAdapter extends BaseAdapter {

	/**
	 * Package-private so GroupClickListener can post through it.
	 */
	Handler handler;
	private LayoutInflater inflater;
	/**
	 * Public, so callers fill or replace it. Each element must be a HashMap, and nmsg and p2 are
	 * cast when present.
	 */
	public ArrayList items;// 子项内容
	private Context context;

	/**
	 * 初始化方法
	 * 
	 * @param hand
	 *            接收点击事件的handler
	 * @param a_context
	 *            显示项的上下文
	 */
	public GroupListAdapter(Handler hand, Context a_context) {
		this.handler = hand;
		this.context = a_context;
		// items starts empty, so the list shows nothing until rows are added.
		this.items = new ArrayList();
		this.inflater = LayoutInflater.from(this.context);
	}

	public final int getCount() {
		// Counts rows only; there are no header or footer rows.
		return (this.items.size());// 控制子项的条数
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

		FriendItemHolder viewHolder;
		// Views are looked up once per inflated row and reused through the tag. Every field below
		// must therefore be set on every bind, or a recycled row keeps the earlier values.
		if (convertView == null) {

			// convertView表示每一项的具体的界面
			convertView = this.inflater.inflate(R.layout.adp_item3, null);
			// 第一步：创建对象
			viewHolder = new FriendItemHolder();
			// 第二步：初始化
			viewHolder.moreButton = (Button) convertView.findViewById(R.id.user_getmore);
			// Stored in avatar, not in avatarView as FriendListAdapter does, for the same ly_tx
			// view.
			viewHolder.avatar = (ImageView) convertView.findViewById(R.id.ly_tx);
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.ly_na);
			viewHolder.ageView = (TextView) convertView.findViewById(R.id.ly_age);
			viewHolder.sexView = (TextView) convertView.findViewById(R.id.ly_sex);
			viewHolder.distanceView = (TextView) convertView.findViewById(R.id.ly_jl);
			viewHolder.timeView = (TextView) convertView.findViewById(R.id.ly_sj);
			viewHolder.contentView = (TextView) convertView.findViewById(R.id.ly_nr);
			viewHolder.messageView = (TextView) convertView.findViewById(R.id.ly_msg);

			// 第三步：存入标签
			convertView.setTag(viewHolder);

		} else {
			// 取得
			viewHolder = (FriendItemHolder) convertView.getTag();
		}

		// 动态给控件赋值
		viewHolder.moreButton.setVisibility(View.GONE);
		// The avatar depends only on ServiceProxy.configFlag, which must be non-null because
		// equals is called on it. For flags other than "12", "2" or "3" nothing is set here, and a
		// recycled row keeps its old image.
		if (ServiceProxy.configFlag.equals("12")) {
			Bitmap bm = Utils.getDefaultBitmap("xbbd_pb", this.context);
			viewHolder.avatar.setImageBitmap(bm);
		}

		if (ServiceProxy.configFlag.equals("2")) {
			Bitmap bm = Utils.getDefaultBitmap("xbbd_yd", this.context);
			viewHolder.avatar.setImageBitmap(bm);
		}

		if (ServiceProxy.configFlag.equals("3")) {
			Bitmap bm = Utils.getDefaultBitmap("xbbd_pp", this.context);
			viewHolder.avatar.setImageBitmap(bm);
		}

		// A missing p2 shows a single space.
		if (((HashMap) this.items.get(position)).containsKey("p2")) {// 名称
			// p2 must be a CharSequence, or the cast throws.
			viewHolder.nameView.setText((CharSequence) ((HashMap) this.items.get(position)).get("p2"));
		} else {
			viewHolder.nameView.setText(" ");
		}
		// The same fixed text is set on every row.
		viewHolder.contentView.setText("\u70b9\u51fb\u5373\u53ef\u4e0e\u672c\u84b2\u5427\u7684\u6240\u6709\u670b\u53cb\u4e00\u8d77\u7fa4\u804a");
		// These four views are hidden on every bind and never made visible in this class.
		viewHolder.ageView.setVisibility(View.GONE);
		viewHolder.sexView.setVisibility(View.GONE);
		viewHolder.distanceView.setVisibility(View.GONE);
		viewHolder.timeView.setVisibility(View.GONE);

		// nmsg must be a String. The badge shows only when it is present and not exactly "0", so
		// "" or "00" would still show.
		if (((HashMap) this.items.get(position)).containsKey("nmsg")) {// 新消息数量
			// A present nmsg that is null throws on equals, since only the key is checked.
			String emsgs = (String) ((HashMap) this.items.get(position)).get("nmsg");
			if (!emsgs.equals("0")) {
				viewHolder.messageView.setVisibility(View.VISIBLE);
				viewHolder.messageView.setText(emsgs);
			} else {
				viewHolder.messageView.setVisibility(View.GONE);
			}

		} else {
			viewHolder.messageView.setVisibility(View.GONE);
		}

		// Colours are reset on every bind so recycled rows stay consistent.
		viewHolder.nameView.setTextColor(Color.BLACK);
		viewHolder.ageView.setTextColor(Color.BLACK);
		viewHolder.sexView.setTextColor(Color.BLACK);

		// 事件监听的过程(第二步：事件监听的具体的内容)
		convertView.setOnClickListener(new GroupClickListener(this, position));
		return convertView;
	}
}
