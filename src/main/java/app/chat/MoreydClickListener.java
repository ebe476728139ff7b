/*
 * Handles the detail page's chat button and its call button.
 */
package app.chat;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * button监听器
 */
final class MoreydClickListener implements View.OnClickListener
{
	// 夜店详情
	final sjw_moreyd moreyd;

	MoreydClickListener(sjw_moreyd moreyd)
	{
		this.moreyd = moreyd;
	}

	@Override
	public final void onClick(View view)
	{
		if (moreyd.chatButton.equals(view))
		{
			moreyd.openChat();
		}

		// 点击直接打电话按钮
		if (moreyd.callButton.equals(view))
		{
			String phoneStr = moreyd.phoneView.getText().toString();// 获取电话号码

			if (phoneStr != null)
			{
				// Spaces and hyphens are stripped, so "010-1234 5678" becomes "01012345678" (11
				// chars) and is dialed; 6 chars or fewer does nothing.
				phoneStr = phoneStr.replaceAll(" ", "").replaceAll("-", "");
				if (phoneStr.length() > 6)
				{
					Uri uri = Uri.parse("tel:" + phoneStr);// 生成打电话的URI
					// ACTION_DIAL opens the dialer with the number filled in and does not place
					// the call.
					Intent intent = new Intent(Intent.ACTION_DIAL, uri);
					moreyd.startActivity(intent);
				}
			}
		}
	}
}
