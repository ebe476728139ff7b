/*
 * Handles a province choice by recording its position on the owner and loading that province's
 * cities through loadListWithAll with the flag set to true. It then rebuilds the city spinner from
 * the city names and may reselect a saved city. A null list gives an empty spinner.
 */
package app.pub;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

final class CityForceSelectListener implements AdapterView.OnItemSelectedListener {
    private final Spinner citySpinner;
    final DialogManager owner;

    CityForceSelectListener(DialogManager owner, Spinner citySpinner) {
        this.owner = owner;
        this.citySpinner = citySpinner;
    }

    @Override
    public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        owner.provincePos = arg2;
        // The province's "sn" value keys the lookup, and the result replaces owner.cities, which
        // the district listeners and the submit handler later index.
        owner.cities = ServiceProxy.loadListWithAll("cs", owner.provinces.get(owner.provincePos).get("sn"), true);

        List<String> list = new ArrayList<>();
        if (owner.cities != null) {
            for (int i = 0; i < owner.cities.size(); i++) {
                list.add(owner.cities.get(i).get("name"));
            }
        }

        ArrayAdapter<String> selectCsAdapter = new ArrayAdapter<>(owner.context, android.R.layout.simple_spinner_item, list);
        selectCsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        citySpinner.setAdapter(selectCsAdapter);

        // Restoring runs only when pendingSelection is false, cityReady is true and cityCode is
        // not "0". cityCode is matched against city names, not "sn" values.
        if (!owner.pendingSelection && owner.cityReady && !owner.cityCode.equals("0")) {
            owner.prepareCitySelection();

            int cpos = list.indexOf(owner.cityCode);
            if (cpos >= 0) {
                citySpinner.setSelection(cpos, true);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }
}
