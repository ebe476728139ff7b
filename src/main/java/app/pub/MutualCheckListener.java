/*
 * Click handler forcing a checkbox pair into one state: the first is ticked and the second
 * cleared, so the two act like radio buttons.
 */
package app.pub;

import android.view.View;
import android.widget.CheckBox;

final class MutualCheckListener implements View.OnClickListener {
	private final CheckBox checkBox1;
	private final CheckBox checkBox2;
	final DialogManager activity;

	MutualCheckListener(DialogManager dialogmanager, CheckBox checkbox,
			CheckBox checkbox1) {
		activity = dialogmanager;
		checkBox1 = checkbox;
		checkBox2 = checkbox1;
	}

	@Override
	public final void onClick(View view) {
		checkBox1.setChecked(true);
		checkBox2.setChecked(false);
	}
}
