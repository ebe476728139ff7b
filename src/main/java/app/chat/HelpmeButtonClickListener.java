package app.chat;

import android.view.View;

/**
 * The back button of the help page (sjw_helpme).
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
		// The back button leaves the help page.
		helpme.exitPage();
	}
}
