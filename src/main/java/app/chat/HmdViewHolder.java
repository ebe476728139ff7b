/*
 * ChatMessageAdapter fills these once per inflated row. The send panel uses titleText,
 * subtitleText, nameText, timeText and badgeImage, and the receive panel uses the other text and
 * image fields.
 */
package app.chat;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Row views of ChatMessageAdapter (adp_send): the send side and the receive side of one message.
 */
public final class HmdViewHolder {
	TextView titleText;
	TextView subtitleText;
	TextView nameText;
	TextView timeText;
	TextView contentText;
	ImageView badgeImage;
	TextView sexText;
	TextView distanceText;
	TextView messageText;
	ImageView avatarImage;
	LinearLayout leftPanel;
	LinearLayout rightPanel;
}
