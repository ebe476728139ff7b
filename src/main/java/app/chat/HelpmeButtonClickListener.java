package app.chat;

import android.view.View;

/**
 * 进入帮助推荐界面
 */
final class HelpmeButtonClickListener implements View.OnClickListener
{
	final sjw_helpme helpme;

	HelpmeButtonClickListener(sjw_helpme helpme)
	{
		this.helpme = helpme;
	}

	@Override
	public final void onClick(View view)
	{
		// A click opens the help page of the given sjw_helpme screen.
		helpme.openHelp();
	}
}
