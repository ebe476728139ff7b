/*
 * Records the selected row of a spinner into DialogManager.districtPos, which the submit listeners
 * use to pick the district entry.
 */
package app.pub;

import android.view.View;
import android.widget.AdapterView;

final class SpinnerIndexListener implements AdapterView.OnItemSelectedListener {
	final DialogManager activity;

	SpinnerIndexListener(DialogManager dialogmanager) {
		activity = dialogmanager;
	}

	@Override
	public final void onItemSelected(AdapterView adapterview, View view, int i,
			long l) {
		activity.districtPos = i;
	}

	@Override
	public final void onNothingSelected(AdapterView adapterview) {
	}
}
