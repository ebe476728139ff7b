/*
 * Reacts to a province choice by loading that province's cities through ServiceProxy and refilling
 * the city spinner with their names. It records provincePos and cities in the shared DialogManager
 * for the city listener and the submit handlers.
 */
package app.pub;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;

final class ProvinceSelectListener implements AdapterView.OnItemSelectedListener {
	private final Spinner citySpinner;
	final DialogManager activity;

	ProvinceSelectListener(DialogManager dialogmanager, Spinner spinner) {
		activity = dialogmanager;
		citySpinner = spinner;
	}

	@Override
	public final void onItemSelected(AdapterView adapterview, View view, int i,
			long l) {
		activity.provincePos = i;
		activity.cities = ServiceProxy.loadListWithAll(
				"cs",
				activity.provinces.get(activity.provincePos).get("sn"), true);
		ArrayList arraylist = new ArrayList();
		// A null city list leaves the spinner with an empty adapter; unlike the district case,
		// nothing is paused.
		if (activity.cities != null) {
			for (int j = 0; j < activity.cities.size(); j++)
				arraylist.add(activity.cities.get(j).get("name"));

		}
		ArrayAdapter arrayadapter = new ArrayAdapter(activity.context,
				android.R.layout.simple_spinner_item, arraylist);
		arrayadapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		citySpinner.setAdapter(arrayadapter);
		// Restore the previously saved city, if there is one
		if (!activity.pendingSelection && activity.cityReady
				&& !activity.cityCode.equals("0")) {
			activity.prepareCitySelection();
			// The saved cityCode is matched verbatim against the name strings, and no match leaves
			// the default selection.
			int k = arraylist.indexOf(activity.cityCode);
			if (k >= 0)
				citySpinner.setSelection(k, true);
		}
	}

	@Override
	public final void onNothingSelected(AdapterView adapterview) {
	}
}
