/*
 * Backs a grid of image thumbnails read from file paths, with an optional add slot after the last
 * image. The owner fills the public paths list and sets the showAddButton and showDeleteIcon
 * flags, then notifies the list. Each bound thumbnail gets click and long-click listeners, and the
 * add slot gets its own click listener. All of them build a message with what set to
 * AppConstants.mode08, arg1 set to AppConstants.tab03 and arg2 set to the position, then route it
 * through sendToHandler to the handler passed to the constructor. The string in obj tells the
 * receiver which gesture happened.
 */
package app.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import app.pub.Utils;

public final class ImageListAdapter extends BaseAdapter {
	private Handler handler;
	private LinearLayout.LayoutParams itemParams;// 子项参数
	public ArrayList paths;// 显示项内容
	public ArrayList extraItems;
	private LayoutInflater inflater;
	private Context context;
	private int thumbSize = 10;
	private int columns;
	public boolean showAddButton, showDeleteIcon;
	/**
	 * Placed in obj by ImageClickListener, so a plain tap reports the tag given to the constructor
	 * instead of a fixed word.
	 */
	String imageTag = "";

	/**
	 * 初始化 方法
	 * 
	 * @param a_context
	 *            显示项的上下文
	 * @param hand
	 *            接收点击事件的handler
	 * @param wrap
	 *            子项的边长
	 * @param tag
	 *            点击消息中携带的标识
	 */
	public ImageListAdapter(Context a_context, Handler hand, int wrap,
			String tag) {
		this.context = a_context;
		this.handler = hand;
		this.paths = new ArrayList();
		this.extraItems = new ArrayList();
		this.inflater = LayoutInflater.from(this.context);
		columns = 3;
		thumbSize = wrap;
		imageTag = tag;
		// Each cell is square and 10 px smaller than the side passed in, so a wrap of 110 gives
		// 100 x 100 cells. A wrap of 10 or less gives a side of zero or below.
		itemParams = new LinearLayout.LayoutParams(thumbSize - 10, thumbSize - 10);
		// With columns fixed at 3 just above, the cell keeps the fixed square size.
		if (columns == 1) {
			itemParams.width = LinearLayout.LayoutParams.FILL_PARENT;
			itemParams.height = LinearLayout.LayoutParams.FILL_PARENT;
		}
		showAddButton = false;
		showDeleteIcon = true;
	}

	/**
	 * Handler.sendMessage queues the message, so the receiver's handleMessage runs later on the
	 * handler's looper thread, not inside the click.
	 */
	public final void sendToHandler(Message message) {
		this.handler.sendMessage(message);// 触发handler事件
	}

	/**
	 * The add slot counts as one extra item after the images. With 4 paths and showAddButton on,
	 * the count is 5 and position 4 is the add slot.
	 */
	public final int getCount() {
		// 控制子项的条数
		if (this.showAddButton)
			return (this.paths.size() + 1);
		else
			return (this.paths.size());
	}

	public final Object getItem(int position) {
		return (position);
	}

	public final long getItemId(int position) {
		return (position);
	}

	/**
	 * 获得子项的View
	 */
	public final View getView(int position, View convertView, ViewGroup parent) {
		// convertView表示每一项的具体的界面
		convertView = this.inflater.inflate(R.layout.adp_oneimg, null);

		// The layout parameters are shared by every cell, so all cells get the same size.
		FrameLayout child = (FrameLayout) convertView.findViewById(R.id.ttyy);
		child.setLayoutParams(itemParams);

		Bitmap loadedImage;
		// Positions below paths.size() are images. Any higher position can only be the add slot,
		// because getCount adds at most one.
		if (position < this.paths.size()) {
			String img = (String) this.paths.get(position);
			if (img != null) {
				loadedImage = Utils.decodeFile(img);
				// If the path is null or the file does not decode, the freshly inflated view is
				// returned unchanged, with no listeners and the delete icon in its layout state.
				if (loadedImage != null) {
					ImageView imgicon = (ImageView) convertView
							.findViewById(R.id.sysimg);
					BitmapDrawable bd = new BitmapDrawable(loadedImage);
					imgicon.setBackgroundDrawable(bd);
					imgicon.setFocusable(false);
					ImageView imbt = (ImageView) convertView
							.findViewById(R.id.zzimg);
					// The delete icon only follows showDeleteIcon for thumbnails. The add slot
					// always hides it.
					if (showDeleteIcon)
						imbt.setVisibility(View.VISIBLE);
					else
						imbt.setVisibility(View.GONE);
					// Listeners capture the position at bind time. Because getView inflates a new
					// view on every call, there is no stale listener left from an earlier
					// position.
					imgicon.setOnClickListener(new ImageClickListener(this, position));
					imgicon.setOnLongClickListener(new ImageLongClickListener(this, position));
				}
			}
		} else if (this.showAddButton) {
			// 末尾的添加按钮
			ImageView imgicon = (ImageView) convertView
					.findViewById(R.id.sysimg);
			// The add image is decoded from the raw resource each time the slot is bound.
			InputStream addStream = this.context.getResources()
					.openRawResource(R.drawable.defadd);
			loadedImage = BitmapFactory.decodeStream(addStream);
			// A failure while closing the stream is ignored, because the bitmap has already been
			// decoded.
			try {
				addStream.close();
			} catch (IOException e) {
			}
			imgicon.setImageBitmap(loadedImage);
			ImageView imbt = (ImageView) convertView.findViewById(R.id.zzimg);
			imbt.setVisibility(View.GONE);
			// Here position equals paths.size(), so the "ADD" message tells the receiver where a
			// new image would go.
			imgicon.setOnClickListener(new AddImageClickListener(this, position));
		}
		return convertView;
	}
}
