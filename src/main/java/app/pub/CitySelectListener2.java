/*
 * Reacts to a city choice by loading that city's districts through ServiceProxy and refilling the
 * district spinner with their names. It writes cityPos and districts into the shared
 * DialogManager, which the submit listeners read later.
 */
package app.pub;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;

final class CitySelectListener2 implements AdapterView.OnItemSelectedListener {
	private final Spinner districtSpinner;
	final DialogManager activity;

	CitySelectListener2(DialogManager dialogmanager, Spinner spinner) {
		activity = dialogmanager;
		districtSpinner = spinner;
	}

	@Override
	public final void onItemSelected(AdapterView adapterview, View view, int i,
			long l) {
		activity.cityPos = i;
		// Reads cities at the new position, so cities must already hold the list this spinner was
		// built from.
		activity.districts = ServiceProxy.loadListWithAll(
				"qx",
				activity.cities.get(activity.cityPos).get("sn"), true);
		ArrayList arraylist = new ArrayList();
		if (activity.districts != null) {
			for (int j = 0; j < activity.districts.size(); j++) {
				String s = activity.districts.get(j).get("name");
				arraylist.add(s);
			}

		} else {
			// With no district list the spinner still gets an empty adapter below, and any failure
			// while pausing the remote service is ignored.
			try {
				ServiceProxy.remoteService.pause();
			} catch (Exception e) {
			}
		}
		ArrayAdapter arrayadapter = new ArrayAdapter(activity.context,
				android.R.layout.simple_spinner_item, arraylist);
		arrayadapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		districtSpinner.setAdapter(arrayadapter);
		// Restore the previously saved district, if there is one
		if (!activity.pendingSelection && activity.areaReady
				&& !activity.districtCode.equals("0")) {
			activity.prepareDistrictSelection();
			// The selection moves only when districtCode equals one of the listed name strings
			// exactly; otherwise the spinner keeps its default row.
			int k = arraylist.indexOf(activity.districtCode);
			if (k >= 0)
				districtSpinner.setSelection(k, true);
		}
	}

	@Override
	public final void onNothingSelected(AdapterView adapterview) {
	}
}
