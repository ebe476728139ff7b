/*
 * Binds one user's posts to list rows, recycling row views through ItemViewHolder and resizing the
 * picture frame and first image from values measured elsewhere. Each bind rebuilds the text,
 * avatar and up to three thumbnails from the row's HashMap. It also replaces every click listener,
 * so a recycled view always reports its current position. Taps flow as PostListClickListener
 * messages through sendMessage to the page's handler. The more button appears only on the last row
 * of a list that ends on a full page.
 */
package app.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import app.pub.Utils;

/**
 * The posts of the user shown on sjw_page (rows of getWbbList: p3 text, p4 pictures, p5 time),
 * each with that user's avatar, nickname and declaration. Taps go to the handler as mode08 with
 * arg1 listItemEvent, arg2 the row and obj "GOTOMSG" (avatar), "DISME,n" (picture n) or "GD"
 * (more).
 */
public final class PostListAdapter extends BaseAdapter {

	/**
	 * Receives every PostListClickListener message through sendMessage.
	 */
	private Handler handler;
	private LayoutInflater inflater;
	private Context context;
	private String avatarName;
	private String nickName;
	private String declaration;
	/**
	 * Height applied to image1 of every row on each bind.
	 */
	private int itemHeight;
	/**
	 * Rows are HashMaps read by the keys p3, p4 and p5.
	 */
	public ArrayList items;
	// Width of the picture frame, measured on maleAvatar and stored under dipKey + "wb3".
	public int pageLimit;
	// While paused (between onPause and onResume of the page) the list shows no rows.
	public boolean paused;
	// image1 of the first row, kept for measuring; femaleAvatar is set once it was measured.
	public View maleAvatar;
	public boolean femaleAvatar;

	public PostListAdapter(Context a_context, Handler hand, String avatar, String nick, String text,
			int height) {
		this.context = a_context;
		this.handler = hand;
		this.inflater = LayoutInflater.from(this.context);
		this.items = new ArrayList();
		this.avatarName = avatar;
		this.nickName = nick;
		this.declaration = text;
		this.itemHeight = height;
	}

	public final void sendMessage(Message message) {
		this.handler.sendMessage(message);
	}

	/**
	 * The server sends posts in pages of 38, so a list that ends on a full page may have more.
	 */
	public final boolean hasMore() {
		// With 38 rows this is true, with 40 false, with 76 true again; an empty or null list is
		// false.
		return items != null && items.size() > 0 && items.size() % 38 == 0;
	}

	public final int getCount() {
		// Returning 0 hides all rows without clearing items, so resuming shows the same data.
		if (paused || items == null)
			return 0;
		return items.size();
	}

	public final Object getItem(int position) {
		// Returns the position as an Integer, not the row map; callers read items directly.
		return position;
	}

	public final long getItemId(int position) {
		return position;
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
		ItemViewHolder holder;
		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.adp_newwb, (ViewGroup) null);
			holder = new ItemViewHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.wb_tx);
			holder.image1 = (ImageView) convertView.findViewById(R.id.wb_img1);
			holder.image2 = (ImageView) convertView.findViewById(R.id.wb_img2);
			holder.image3 = (ImageView) convertView.findViewById(R.id.wb_img3);
			holder.titleText = (TextView) convertView.findViewById(R.id.wb_txt_bt);
			holder.contentText = (TextView) convertView.findViewById(R.id.wb_txt_nr);
			holder.nicknameText = (TextView) convertView.findViewById(R.id.wb_txt_nc);
			holder.timeText = (TextView) convertView.findViewById(R.id.wb_txt_sj);
			holder.moreButton = (Button) convertView.findViewById(R.id.user_getmore);
			// Only the first row ever inflated is kept, so later rows never replace the measured
			// view.
			if (this.maleAvatar == null)
				this.maleAvatar = holder.image1;
			convertView.setTag(holder);
		} else {
			holder = (ItemViewHolder) convertView.getTag();
		}

		// pageLimit stays 0 until measured, and until then the frame keeps its layout size.
		if (this.pageLimit > 0) {
			FrameLayout photoLayout = (FrameLayout) convertView.findViewById(R.id.wb_ccppf);
			LinearLayout.LayoutParams ph = (LinearLayout.LayoutParams) photoLayout.getLayoutParams();
			ph.height = this.pageLimit;
			ph.width = this.pageLimit;
			photoLayout.setLayoutParams(ph);
		}
		LinearLayout.LayoutParams imageParams = (LinearLayout.LayoutParams) holder.image1.getLayoutParams();
		imageParams.height = this.itemHeight;
		holder.image1.setLayoutParams(imageParams);

		// With 38 rows only position 37 shows the button; with 39 rows hasMore is false and no row
		// shows it.
		if (position + 1 == this.items.size() && hasMore())
			holder.moreButton.setVisibility(View.VISIBLE);
		else
			holder.moreButton.setVisibility(View.GONE);

		// position is always below items.size() here, because getCount reports that size.
		HashMap row = (HashMap) this.items.get(position);
		String content = (String) row.get("p3");
		String pictures = (String) row.get("p4");
		String time = (String) row.get("p5");
		// A null field becomes a single space, and time is formatted to a year-month-day string.
		holder.nicknameText.setText(nickName == null ? " " : nickName);
		holder.titleText.setText(declaration == null ? " " : declaration);
		// Content is indented by three spaces when present.
		holder.contentText.setText(content == null ? " " : "   " + content);
		holder.timeText.setText(time == null ? " " : Utils.formatDate("yyyy-MM-dd", time));

		// Every row shows the same avatar, decoded again from avatarName on each bind.
		Bitmap avatar = Utils.decodeFile(avatarName);
		if (avatar == null)
			avatar = Utils.getDefaultBitmap("xbbd_def", this.context);
		if (avatar != null)
			holder.avatar.setBackgroundDrawable(new BitmapDrawable(avatar));

		// "p4" holds comma-separated records of "|" fields: the first record shows field 1, the
		// others field 2, at most three pictures.
		ArrayList<String> thumbs = new ArrayList<String>();
		// The literal "0" is treated like null, meaning no pictures.
		if (pictures != null && !pictures.equals("0")) {
			// Example: "a|b|c,d|e|f" yields "b" from the first record and "f" from the second.
			// Records with fewer than three fields are skipped, but i still advances, so if the
			// first record is skipped the next one uses field 2.
			String[] records = pictures.split(",");
			for (int i = 0; i < records.length && thumbs.size() < 3; i++) {
				String[] parts = records[i].split("\\|");
				if (parts.length > 2)
					thumbs.add(i == 0 ? parts[1] : parts[2]);
			}
		}
		ImageView[] images = { holder.image1, holder.image2, holder.image3 };
		for (int i = 0; i < images.length; i++) {
			if (i < thumbs.size()) {
				images[i].setVisibility(View.VISIBLE);
				Bitmap bitmap = Utils.decodeFile(thumbs.get(i));
				if (bitmap != null)
					images[i].setBackgroundDrawable(new BitmapDrawable(bitmap));
				else
					images[i].setBackgroundColor(Color.argb(0, 0, 0, 0));
				// The index in "DISME," is the position among the shown thumbnails, not among the
				// p4 records.
				images[i].setOnClickListener(new PostListClickListener(this, "DISME," + i, position));
			} else {
				images[i].setVisibility(View.GONE);
			}
		}

		// New listeners on each bind keep a recycled view reporting its current position.
		holder.avatar.setOnClickListener(new PostListClickListener(this, "GOTOMSG", position));
		holder.moreButton.setOnClickListener(new PostListClickListener(this, "GD", position));
		return convertView;
	}
}
