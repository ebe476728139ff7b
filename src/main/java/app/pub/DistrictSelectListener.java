/*
 * Handles a city choice by recording the city position and deciding whether the district row is
 * shown. It then loads that city's districts with loadListWithAll's flag false, fills the district
 * spinner with their names and may restore a saved district. It is the non-force counterpart of
 * DistrictForceSelectListener, and it alone also toggles the district layout.
 */
package app.pub;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

final class DistrictSelectListener implements AdapterView.OnItemSelectedListener {
    private final Spinner distSpinner;
    private final LinearLayout distLayout;
    final DialogManager owner;

    DistrictSelectListener(DialogManager owner, LinearLayout distLayout, Spinner distSpinner) {
        this.owner = owner;
        this.distLayout = distLayout;
        this.distSpinner = distSpinner;
    }

    @Override
    public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        owner.cityPos = arg2;

        HashMap<String, String> city = owner.cities.get(owner.cityPos);
        String csText = city.get("name");
        if (csText != null) {
            // The district row is visible only when configFlag is "12" and the city name starts
            // with one of the four listed prefixes. A null name or any other flag hides it.
            if (ServiceProxy.configFlag.equals("12")) {
                if (csText.startsWith("北京") || csText.startsWith("天津") || csText.startsWith("上海") || csText.startsWith("重庆")) {
                    distLayout.setVisibility(View.VISIBLE);
                } else {
                    distLayout.setVisibility(View.GONE);
                }
            } else {
                distLayout.setVisibility(View.GONE);
            }
        } else {
            distLayout.setVisibility(View.GONE);
        }
        // The district lookup runs even when the row is hidden, keyed by the selected city's "sn"
        // value.
        owner.districts = ServiceProxy.loadListWithAll("qx", owner.cities.get(owner.cityPos).get("sn"), false);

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

        // Uses the same restore rule as for cities: it is skipped while pendingSelection is set,
        // before areaReady, or for district code "0". districtCode is matched against names, so a
        // result of -1 keeps the default.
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
