/*
 * A plain set of fields. An adapter fills it when inflating a row, stores it as the row's tag, and
 * reads it back on later binds instead of calling findViewById again. Fields an adapter does not
 * look up stay null.
 */
package app.chat;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Row views of UserListAdapter, GroupListAdapter, NearbyUserAdapter (adp_item3, adp_new_item_list)
 * and FeedAdapter (adp_new_item). Each adapter sets only the fields it looks up.
 */
public final class FriendItemHolder {
	/**
	 * Both FriendListAdapter and GroupListAdapter hide this button.
	 */
	Button moreButton;
	ImageView avatar;
	ImageView avatarView;
	TextView nameView;
	TextView ageView;
	TextView sexView;
	TextView distanceView;
	TextView timeView;
	TextView contentView;
	TextView messageView;
	TextView jlView;
	TextView sjView;
	TextView nrView;
	TextView msgView;
	ImageView tipView;
	TextView myFeelView;
	TextView sheFeelView;
	TextView feelNumView;

	TextView imgNum;
	TextView myFeel;
	TextView sheFeel;
	TextView feelNum;
	Button getMore;
	ImageView image;
	TextView love;
	TextView ageSex;
	TextView jl;
	TextView qm;
	Button opop;
	LinearLayout kuangkuang;
}
