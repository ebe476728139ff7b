/*
 * Click handler that sets DialogManager.findMode to 1 and redraws six tab backgrounds so that
 * selTab alone shows its 1 drawable and every other tab its 2 drawable.
 */
package app.pub;

import android.view.View;
import android.widget.TextView;

import app.chat.R;

final class ColorScheme1Listener implements View.OnClickListener {
	private final TextView selTab;
	private final TextView bTab;
	private final TextView selTab2;
	private final TextView bbTab;
	private final TextView trTab;
	private final TextView tlTab;
	final DialogManager activity;

	ColorScheme1Listener(DialogManager dialogmanager, TextView textview,
			TextView textview1, TextView textview2, TextView textview3,
			TextView textview4, TextView textview5) {
		activity = dialogmanager;
		selTab = textview;
		bTab = textview1;
		selTab2 = textview2;
		bbTab = textview3;
		trTab = textview4;
		tlTab = textview5;
	}

	@Override
	public final void onClick(View view) {
		// Tapping while findMode is already 1 does nothing, so repeated taps leave the state and
		// backgrounds untouched.
		if (activity.findMode != 1) {
			// findMode is later sent as the last field of the settings array by
			// SubmitSettingsListener.
			activity.findMode = 1;
			selTab.setBackgroundResource(R.drawable.colorsel1);
			bTab.setBackgroundResource(R.drawable.colorb2);
			selTab2.setBackgroundResource(R.drawable.colorsel2);
			bbTab.setBackgroundResource(R.drawable.colorbb2);
			trTab.setBackgroundResource(R.drawable.colortr2);
			tlTab.setBackgroundResource(R.drawable.colortl2);
		}
	}
}
