/*
 * Saves visibleKey as "1", then closes the sjw_morexy page.
 */
package app.chat;

import android.view.View;

import app.pub.AppConstants;

/**
 * 关注夜店模块2中"不再提醒关闭"按钮的监听器
 */
final class MorexySaveCloseClickListener implements View.OnClickListener
{
	// 关注夜店模块
	final sjw_morexy morexy;

	MorexySaveCloseClickListener(sjw_morexy morexy)
	{
		this.morexy = morexy;
	}

	@Override
	public final void onClick(View view)
	{
		// 不再提醒
		morexy.db.saveSetting(AppConstants.visibleKey, "1");
		// The setting is written before finish, so it is stored when the page closes.
		morexy.finish();
	}
}
