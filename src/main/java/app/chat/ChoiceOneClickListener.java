/*
 * When the first image is tapped, sends a mode08 message carrying the adapter's itemIndex in arg1
 * and 1 in arg2.
 */
package app.chat;

import android.os.Message;
import android.view.View;

import app.pub.AppConstants;

final class ChoiceOneClickListener implements View.OnClickListener {

  final ChoiceAdapter owner;

  ChoiceOneClickListener(ChoiceAdapter owner) {
this.owner = owner;  }

  public final void onClick(View v) {
    Message msg = new Message();
    msg.what = AppConstants.mode08;
    msg.arg1 = owner.itemIndex;
    msg.arg2 = 1;
    owner.handler.sendMessage(msg);
  }

}
