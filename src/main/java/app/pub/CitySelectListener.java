/*
 * Runs the same province-to-city cascade as the forced listener but passes false to
 * loadListWithAll. It stores the province position, replaces owner.cities, fills the city spinner
 * with names and may reselect the saved city.
 */
package app.pub;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

final class CitySelectListener implements AdapterView.OnItemSelectedListener {
    private final Spinner citySpinner;
    final DialogManager owner;

    CitySelectListener(DialogManager owner, Spinner citySpinner) {
        this.owner = owner;
        this.citySpinner = citySpinner;
    }

    @Override
    public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        owner.provincePos = arg2;
        // Requires owner.provinces to hold an entry at the chosen position. A null result is
        // tolerated and leaves the spinner empty.
        owner.cities = ServiceProxy.loadListWithAll("cs", owner.provinces.get(owner.provincePos).get("sn"), false);

        List<String> list = new ArrayList<>();
        if (owner.cities != null) {
            for (int i = 0; i < owner.cities.size(); i++) {
                list.add(owner.cities.get(i).get("name"));
            }
        }

        ArrayAdapter<String> selectCsAdapter = new ArrayAdapter<String>(owner.context, android.R.layout.simple_spinner_item, list);
        selectCsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        citySpinner.setAdapter(selectCsAdapter);

        if (!owner.pendingSelection && owner.cityReady && !owner.cityCode.equals("0")) {
            owner.prepareCitySelection();

            // The adapter must be set before selecting, because indexOf searches the new list. A
            // cityCode absent from it gives -1, so nothing is selected.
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
