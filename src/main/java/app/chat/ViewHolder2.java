/*
 * Groups widget references (images, text views, layouts, frames, tabs, labels, badges and a count
 * view) in package-visible fields, with no logic of its own; any class in app.chat can set or read
 * them.
 */
package app.chat;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class ViewHolder2 {
	
	ImageView avatarView;
	TextView titleView;
	TextView subtitleView;
	TextView timeView;
	ImageView iconView;
	
	LinearLayout layout1;
	LinearLayout layout2;
	
	FrameLayout frame1;
	FrameLayout frame2;
	FrameLayout frame3;
	
	TextView tab1View;
	TextView tab2View;
	TextView tab3View;
	TextView tab4View;
	
	TextView label1;
	TextView label2;	
	TextView label3;
	
	ImageView badge1View;
	ImageView badge2View;
	
	TextView countView;
	
}
