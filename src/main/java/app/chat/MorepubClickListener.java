package app.chat;

import android.content.Intent;
import android.view.View;

import java.util.Date;

import app.pub.AppConstants;

/**
 * 更多夜店button点击监听器
 */
final class MorepubClickListener implements View.OnClickListener
{
	// 更多夜店页
	final sjw_morepuba morepuba;

	MorepubClickListener(sjw_morepuba morepuba)
	{
		this.morepuba = morepuba;
	}

	@Override
	public final void onClick(View view)
	{
		// Every click updates lastTime, but startTime moves only on accepted clicks, so a click
		// within shortDelayMs of the last accepted one is ignored.
		morepuba.lastTime = new Date().getTime();

		// button点击间隔过短无效
		if (morepuba.lastTime - morepuba.startTime > AppConstants.shortDelayMs)
		{
			morepuba.startTime = morepuba.lastTime;

			if (morepuba.backButton.equals(view))
			{
				morepuba.exitPage();
			}
			if (morepuba.editButton.equals(view))
			{
			}
			if (morepuba.msgTab.equals(view))
			{
				Intent intent = new Intent();
				intent.setClass(morepuba, sjw_msg_center.class);
				intent.putExtra("bott", false);
				morepuba.startActivity(intent);
			}

		}
	}
}
