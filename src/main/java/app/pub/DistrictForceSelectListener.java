/*
 * Handles a city choice by recording the city position and loading that city's districts through
 * loadListWithAll with the flag set to true. It fills the district spinner from the district names
 * and changes no layout visibility. When the list is null it calls remoteService.pause and shows
 * an empty spinner. Otherwise a saved district may be reselected.
 */
package app.pub;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

final class DistrictForceSelectListener implements AdapterView.OnItemSelectedListener {
    private final Spinner distSpinner;
    final DialogManager owner;

    DistrictForceSelectListener(DialogManager owner, Spinner distSpinner) {
        this.owner = owner;
        this.distSpinner = distSpinner;
    }

    @Override
    public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        owner.cityPos = arg2;
        // Depends on owner.cities having been filled by a province listener first, because cityPos
        // indexes that list and its "sn" keys the lookup.
        owner.districts = ServiceProxy.loadListWithAll("qx", owner.cities.get(owner.cityPos).get("sn"), true);

        List<String> list = new ArrayList<>();
        if (owner.districts != null) {
            for (int i = 0; i < owner.districts.size(); i++) {
                list.add(owner.districts.get(i).get("name"));
            }
        } else {
            // With no district list, asks the service to start a session (pause) and leaves the
            // spinner empty. Failures are ignored.
            try {
                ServiceProxy.remoteService.pause();
            } catch (Exception ignored) {
            }
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(owner.context, android.R.layout.simple_spinner_item, list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        distSpinner.setAdapter(adapter);

        // The restore is skipped while pendingSelection is set, before areaReady, or when the code
        // is "0". The code is looked up among names, so no match leaves the spinner as it is.
        if (!owner.pendingSelection && owner.areaReady && !owner.districtCode.equals("0")) {
            owner.prepareDistrictSelection();

            int dpos = list.indexOf(owner.districtCode);
            if (dpos >= 0) {
                distSpinner.setSelection(dpos, true);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }
}
