/*
 * On a long press of a feed row, posts a mode08 message with listType in arg1, the row position in
 * arg2 and "LONG" as obj.
 */
package app.chat;

import android.os.Message;
import android.view.View;

import app.pub.AppConstants;

final class LongClickListener implements View.OnLongClickListener {

  private final int position;
final FeedAdapter owner;

  LongClickListener(FeedAdapter owner, int position) {
this.owner = owner;    this.position = position;
  }

  public final boolean onLongClick(View v) {
    Message msg = new Message();
    msg.what = AppConstants.mode08;
    msg.arg1 = owner.listType;
    msg.arg2 = position;
    msg.obj = "LONG";
    owner.handler.sendMessage(msg);
    // Returning false reports the long click as not consumed, so the view's own long-click
    // handling can still follow the message.
    return false;
  }

}
