/*
 * On a requestCode1002 or requestCode1003 broadcast, reloads the detail page's pictures for its
 * picIds; other broadcast types are ignored.
 */
package app.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.pub.AppConstants;

/**
 * 夜店详情页的广播接收器
 */
final class MoreydReceiver extends BroadcastReceiver
{
	final sjw_moreyd moreyd;

	MoreydReceiver(sjw_moreyd moreyd)
	{
		this.moreyd = moreyd;
	}

	@Override
	public final void onReceive(Context context, Intent intent)
	{
		// 刷新广播类型
		int refreshType = intent.getIntExtra(AppConstants.actionType, 0);
		String[] ids = intent.getStringArrayExtra(AppConstants.actionId);

		if ((refreshType == AppConstants.requestCode1002) || (refreshType == AppConstants.requestCode1003))
		{
			// refreshLoader is static and takes the page as an explicit argument.
			sjw_moreyd.refreshLoader(moreyd, moreyd.picIds);
		}
	}
}
