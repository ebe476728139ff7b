/*
 * Ties a checkbox to the three location spinners. Checking it enables the province, city and
 * district spinners together, and unchecking disables them, so the location can only be edited
 * while the box is ticked.
 */
package app.pub;

import android.widget.CompoundButton;
import android.widget.Spinner;

final class EnableSpinnersListener implements CompoundButton.OnCheckedChangeListener {
    private final Spinner provinceSpinner;
    private final Spinner citySpinner;
    private final Spinner districtSpinner;
    final DialogManager owner;

    EnableSpinnersListener(DialogManager owner, Spinner provinceSpinner, Spinner citySpinner, Spinner districtSpinner) {
        this.owner = owner;
        this.provinceSpinner = provinceSpinner;
        this.citySpinner = citySpinner;
        this.districtSpinner = districtSpinner;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the enabled state changes; the current selections are kept.
        provinceSpinner.setEnabled(isChecked);
        citySpinner.setEnabled(isChecked);
        districtSpinner.setEnabled(isChecked);
    }
}
