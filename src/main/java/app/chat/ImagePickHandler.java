/*
 * Opens an image picker for the sjw_sendwb activity when it gets a mode08 message whose arg1 is
 * tab03 and whose obj is "ADD". The picked image comes back to that activity under request code
 * kindFour.
 */
package app.chat;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import app.pub.AppConstants;
import app.pub.ServiceProxy;

final class ImagePickHandler extends Handler {
	
	final sjw_sendwb activity;
	
	ImagePickHandler(sjw_sendwb activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (msg.what == AppConstants.mode08) {
			final int reqCode = msg.arg1;
			if (reqCode == AppConstants.tab03) {
				String action = (String) msg.obj;
				if (action == null) {
					action = "0";
				}
				if (action.equals("ADD")) {
					// The static channelName is set before the launch; with pageId 7 it reads
					// "BLOG7".
					ServiceProxy.channelName = "BLOG" + activity.pageId;
					final Intent intent = new Intent();
					intent.setType("image/*");
					intent.setClass(activity.context, dealph_new.class);
					intent.setAction(Intent.ACTION_GET_CONTENT);
					activity.startActivityForResult(intent,
							AppConstants.kindFour);
				}
			}
		}
	}
	
}
