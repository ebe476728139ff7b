package app.chat;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Row views of PeopleAdapter and ThreadListAdapter (adp_item4). Each adapter sets only the fields
 * it looks up.
 */
public final class ThreadItemHolder {
	Button moreButton;
	Button friendButton;
	ImageView avatar;
	TextView name;
	TextView age;
	TextView sex;
	TextView distance;
	TextView content;
	TextView message;
	TextView from1;
	TextView from2;
	LinearLayout sjLayout;

	TextView nameView;
	TextView ageView;
	TextView sexView;
	TextView distanceView;
	TextView contentView;
	TextView messageView;
	TextView from1View;
	TextView from2View;
	LinearLayout panel;
}
