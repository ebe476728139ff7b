/*
 * Handles the recommend screen's UI messages. A mode12 message adds its phone number to
 * owner.phones and redraws the list, unless the number is null, "0" or already listed. A mode01
 * message hides the loading bar.
 */
package app.chat;

import android.os.Handler;
import android.os.Message;

import app.pub.AppConstants;

final class RecommendHandler extends Handler {

	final sjw_tuijian owner;

	RecommendHandler(sjw_tuijian param) {
		owner = param;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (msg.what == AppConstants.mode12) {
			String phone = (String) msg.obj;
			if(phone==null)
			{
				phone = "0";
			}
			if ((!phone.equals("0")) && (!owner.phones.contains(phone))) {
				owner.phones.add(phone);
				owner.adapter.notifyDataSetChanged();
			}

		}

		if (msg.what == AppConstants.mode01) {
			owner.listHelper.dismissLoadingBar();

		}
	}

}
