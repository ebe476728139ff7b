/*
 * Holds view references only. Nothing here sets or reads them, so each field's role comes from the
 * adapter code that fills it.
 */
package app.chat;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Row views of WeiboAdapter (adp_newwb).
 */
public final class ItemViewHolder {
	ImageView avatar;
	ImageView image1;
	ImageView image2;
	ImageView image3;
	TextView titleText;
	TextView contentText;
	TextView nicknameText;
	TextView ageText;
	TextView sexText;
	TextView timeText;
	TextView newText;
	TextView followText;
	TextView statusText;
	Button moreButton;
}
