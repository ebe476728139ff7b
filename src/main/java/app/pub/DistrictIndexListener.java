/*
 * Records the chosen district position on the owner and does nothing else. The submit handler
 * later reads that index to take the district's sn and name.
 */
package app.pub;

import android.view.View;
import android.widget.AdapterView;

final class DistrictIndexListener implements AdapterView.OnItemSelectedListener {
    final DialogManager owner;

    DistrictIndexListener(DialogManager owner) {
        this.owner = owner;
    }

    @Override
    public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        owner.districtPos = arg2;
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }
}
