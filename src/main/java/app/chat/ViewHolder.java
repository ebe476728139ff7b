/*
 * Groups the sex, age, name, avatar and badge views of one list row.
 */
package app.chat;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public final class ViewHolder {
   FrameLayout sexView;
   TextView ageView;
   TextView nameView;
   ImageView avatar;
   ImageView badge;
}
