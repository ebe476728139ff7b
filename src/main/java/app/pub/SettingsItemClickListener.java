/*
 * Handles a row choice in a dialog of text options: the dialog always closes, and only the option
 * labelled 现在设置 does anything further.
 */
package app.pub;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import app.chat.sjw_page;

final class SettingsItemClickListener implements AdapterView.OnItemClickListener {
	final DialogManager owner;
    private final Dialog dialog;
    private final String[] items;

    SettingsItemClickListener(DialogManager owner, Dialog dialog, String[] items) {
		this.owner = owner;
		this.dialog = dialog;
		this.items = items;
	}

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
		this.dialog.dismiss();

		if (this.items[position].equals("现在设置")) {
            // The shared user map is saved to file first, and then sjw_page is started with the
            // extra iswb set to 11.
            Utils.saveToFile(ServiceProxy.paramMap, AppConstants.currentUserFile);

			Intent intent = new Intent();
			intent.putExtra("iswb", 11);
			intent.setClass(this.owner.context, sjw_page.class);
			this.owner.context.startActivity(intent);
		}
	}
}
