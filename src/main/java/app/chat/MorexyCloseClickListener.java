/*
 * Closes the sjw_morexy page when clicked, and saves nothing.
 */
package app.chat;

import android.view.View;

/**
 * 关注夜店模块2中的"关闭"按钮的监听器
 */
final class MorexyCloseClickListener implements View.OnClickListener
{
	// 关注夜店模块
	final sjw_morexy morexy;

	MorexyCloseClickListener(sjw_morexy morexy)
	{
		this.morexy = morexy;
	}

	@Override
	public final void onClick(View view)
	{
		morexy.finish();
	}
}
