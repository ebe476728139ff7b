/*
 * Opens the photolist viewer when a mode08/tab03 message carries "SEL"; all other messages are
 * ignored.
 */
package app.chat;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import app.pub.AppConstants;

/**
 * 夜店详情页的Handler
 */
final class MoreydHandler extends Handler
{
	final sjw_moreyd moreyd;

	MoreydHandler(sjw_moreyd moreyd)
	{
		this.moreyd = moreyd;
	}

	@Override
	@SuppressWarnings({ "unchecked"})
	public final void handleMessage(Message msg)
	{
		// 夜店类
		if (msg.what == AppConstants.mode08)
		{
			// 查看夜店图片
			if (msg.arg1 == AppConstants.tab03)
			{
				// obj must be a String or null, and null becomes "0", so only the exact text "SEL"
				// opens the viewer.
				String perS = (String) msg.obj;

				if (perS == null)
				{
					perS = "0";
				}

				if (perS.equals("SEL"))
				{
					// 启动大图查看器
					Intent intent = new Intent();
					intent.setClass(moreyd, photolist.class);
					// Both picture lists go to the viewer, with the tapped index arg2 passed as
					// "pos".
					intent.putStringArrayListExtra("adp", moreyd.pictureAdapter.extraItems);
					intent.putStringArrayListExtra("adpsmall", moreyd.pictureAdapter.paths);
					intent.putExtra("pos", msg.arg2);
					moreyd.startActivity(intent);
				}
			}
		}
	}
}
