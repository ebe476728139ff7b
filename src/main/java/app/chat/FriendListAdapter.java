/*
 * Binds each HashMap row of items into an adp_item3 view: name, age and sex text, plus an avatar
 * decoded from p33 or a default chosen by sex. Views are looked up once per inflation and cached
 * in a FriendItemHolder tag. Every bind attaches a new FriendListClickListener holding the
 * position, which posts through handler.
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
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import app.pub.Utils;

/**
 * The blacklist of sjw_remove (rows of getMyContacts: p1 id, p2 nickname, p3 age, p4 sex, p33
 * avatar). A tap on a row posts mode08 with the tab given at construction and the row position.
 */
public final class FriendListAdapter extends BaseAdapter {

	/**
	 * Package-private so FriendListClickListener can post through it; tab is read the same way.
	 */
	Handler handler;
	private LayoutInflater inflater;
	private Context context;
	int tab;
	public ArrayList items;

	public FriendListAdapter(Context a_context, Handler hand, int tag, ArrayList rows) {
		this.context = a_context;
		this.handler = hand;
		this.inflater = LayoutInflater.from(this.context);
		this.tab = tag;
		// A null list becomes empty, so getCount never dereferences null.
		this.items = rows != null ? rows : new ArrayList();
	}

	public final int getCount() {
		return this.items.size();
	}

	public final Object getItem(int position) {
		return position;
	}

	public final long getItemId(int position) {
		return position;
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
		FriendItemHolder holder;
		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.adp_item3, null);
			holder = new FriendItemHolder();
			holder.moreButton = (Button) convertView.findViewById(R.id.user_getmore);
			holder.avatarView = (ImageView) convertView.findViewById(R.id.ly_tx);
			holder.nameView = (TextView) convertView.findViewById(R.id.ly_na);
			holder.ageView = (TextView) convertView.findViewById(R.id.ly_age);
			holder.sexView = (TextView) convertView.findViewById(R.id.ly_sex);
			// Hidden once per inflation. Nothing shows it again, so recycled rows keep it hidden.
			holder.moreButton.setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (FriendItemHolder) convertView.getTag();
		}
		// Each element must be a HashMap whose p2, p3, p4 and p33 are Strings or absent, or a cast
		// throws.
		HashMap row = (HashMap) this.items.get(position);
		String name = (String) row.get("p2");
		String age = (String) row.get("p3");
		String sex = (String) row.get("p4");
		holder.nameView.setText(name == null ? " " : name);
		holder.ageView.setText(age == null ? " " : age);
		holder.sexView.setText(sex == null ? " " : sex);

		// The avatar is the third part of p33 ("a|b|c"); without it the default picture of the sex.
		Bitmap bitmap = null;
		String p33 = (String) row.get("p33");
		if (p33 != null) {
			String[] parts = p33.split("\\|");
			if (parts.length == 3)
				bitmap = Utils.decodeFile(parts[2]);
		}
		if (bitmap == null)
			bitmap = Utils.getDefaultBitmap(sex != null && sex.startsWith("男") ? "xbbd_def" : "xbbd_defnv", this.context);
		if (bitmap != null)
			holder.avatarView.setImageBitmap(bitmap);

		// A new listener per bind keeps the posted position equal to the row now shown.
		convertView.setOnClickListener(new FriendListClickListener(this, position));
		return convertView;
	}
}
