/*
 * Holds one row position. On a tap it posts directly to FeedAdapter's handler without going
 * through an adapter method.
 */
package app.chat;

import android.os.Message;
import android.view.View;

import app.pub.AppConstants;

/**
 * Posts mode08 to the adapter's handler, with listType in arg1, the row position in arg2 and
 * "MORE" in obj.
 */
final class FeedMoreClickListener implements View.OnClickListener {

  private final int position;
final FeedAdapter owner;

  FeedMoreClickListener(FeedAdapter owner, int position) {
this.owner = owner;    this.position = position;
  }

  public final void onClick(View v) {
    Message msg = new Message();
    msg.what = AppConstants.mode08;
    // listType is read at tap time, so a change made on the adapter after binding is reflected.
    msg.arg1 = owner.listType;
    msg.arg2 = position;
    msg.obj = "MORE";
    owner.handler.sendMessage(msg);
  }

}
