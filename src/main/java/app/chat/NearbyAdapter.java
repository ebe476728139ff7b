/*
 * Shows a list of nearby places. Each row is drawn from one HashMap in the public items list, and
 * text keys fill four text views. A thumbnail is loaded from a file path, with a named default
 * bitmap when that fails. A tap on a row sends a "SEL" message through NearbyClickListener to the
 * handler given here, tagged with sourceId so the receiver knows which list it came from.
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
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import app.pub.Utils;

public final class NearbyAdapter extends BaseAdapter {
	Handler handler;
	private LayoutInflater inflater;
	public ArrayList items;// 子项内容
	private Context context;
	/**
	 * Copied into arg1 of every message this list sends.
	 */
	int sourceId;

	/**
	 * 初始化方法
	 * 
	 * @param hand
	 *            接收点击事件的handler
	 * @param a_context
	 *            显示项的上下文
	 * @param tag
	 *            消息中携带的来源标识
	 */
	public NearbyAdapter(Handler hand, Context a_context, int tag) {
		this.handler = hand;
		this.context = a_context;
		this.inflater = LayoutInflater.from(this.context);
		this.items = new ArrayList();
		sourceId = tag;
	}

	/**
	 * A null list reads as empty, so the owner may replace items with null without the count
	 * failing.
	 */
	public final int getCount() {
		if (items != null) {
			return (items.size());// 控制子项的条数
		}
		return 0;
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
		// convertView表示每一项的具体的界面
		convertView = this.inflater.inflate(R.layout.adp_shyd, null);

		// A new view is inflated on every call, so these lookups and the setText calls below
		// always act on a fresh row.
		ImageView imgicon = (ImageView) convertView.findViewById(R.id.shyd_ico);// 图标或缩略图
		TextView textView1 = (TextView) convertView.findViewById(R.id.shyd_mc);// 名称
		TextView textView2 = (TextView) convertView.findViewById(R.id.shyd_dz);// 地址
		TextView textView5 = (TextView) convertView.findViewById(R.id.shyd_dh);// 电话
		TextView textView6 = (TextView) convertView.findViewById(R.id.shyd_jwd);// 经纬度

		// 动态给一些控件赋值
		// 先获取键值对
		if (((HashMap) this.items.get(position)).containsKey("p1")) {// 设置名称
			textView1.setText((CharSequence) ((HashMap) this.items.get(position)).get("p1"));
		} else {
			textView1.setText(" ");
		}

		if (((HashMap) this.items.get(position)).containsKey("p5")) {// 地址
			textView2.setText((CharSequence) ((HashMap) this.items.get(position)).get("p5"));
		} else {
			textView2.setText(" ");
		}

		if (((HashMap) this.items.get(position)).containsKey("p2")) {// 电话
			textView5.setText((CharSequence) ((HashMap) this.items.get(position)).get("p2"));
		} else {
			textView5.setText(" ");
		}

		// Both coordinates must be present, and they are joined with three dashes. For example, p3
		// "30.1" and p4 "120.2" show as "30.1---120.2". If only one key exists, a space is shown
		// instead.
		if (((HashMap) this.items.get(position)).containsKey("p3") && ((HashMap) this.items.get(position)).containsKey("p4")) {// 经纬度
			String siw = (String) ((HashMap) this.items.get(position)).get("p3");
			siw += "---";
			siw += (String) ((HashMap) this.items.get(position)).get("p4");
			textView6.setText(siw);
		} else {
			textView6.setText(" ");
		}

		// 写入缩略图
		String fn = "0";
		// Without p8 the path stays "0", which is passed to the decoder like any other path.
		if (((HashMap) this.items.get(position)).containsKey("p8"))
			fn = (String) ((HashMap) this.items.get(position)).get("p8");
		// If neither the file nor the default bitmap decodes, the icon keeps whatever image the
		// layout gives it.
		Bitmap bm = Utils.decodeFile(fn);
		if (bm != null)
			imgicon.setImageBitmap(bm);
		else {
			bm = Utils.getDefaultBitmap("xbbd_ydyj", this.context);
			if (bm != null)
				imgicon.setImageBitmap(bm);
		}

		// The whole row is clickable, and the listener captures the row position at bind time.
		convertView.setOnClickListener(new NearbyClickListener(this, position));

		return convertView;
	}
}
