/*
 * Ties three spinners to one checkable control: each change of its checked state enables all three
 * when checked and disables them when cleared, without touching their selections.
 */
package app.pub;

import android.widget.CompoundButton;
import android.widget.Spinner;

final class SpinnerEnableListener implements CompoundButton.OnCheckedChangeListener {
	private final Spinner spinner1;
	private final Spinner spinner2;
	private final Spinner spinner3;
	final DialogManager activity;

	SpinnerEnableListener(DialogManager dialogmanager, Spinner spinner,
			Spinner spinner1, Spinner spinner2) {
		activity = dialogmanager;
		this.spinner1 = spinner;
		this.spinner2 = spinner1;
		this.spinner3 = spinner2;
	}

	@Override
	public final void onCheckedChanged(CompoundButton compoundbutton,
			boolean flag) {
		spinner1.setEnabled(flag);
		spinner2.setEnabled(flag);
		spinner3.setEnabled(flag);
	}
}
