/*
 * Click handler that inverts checkBox3's current checked state each time the attached view is
 * clicked.
 */
package app.pub;

import android.view.View;
import android.widget.CheckBox;

final class ToggleCheckBox3Listener implements View.OnClickListener {
    private final CheckBox checkBox3;
    final DialogManager owner;

    ToggleCheckBox3Listener(DialogManager owner, CheckBox checkBox3) {
        this.owner = owner;
        this.checkBox3 = checkBox3;
    }

    @Override
    public void onClick(View arg0) {
        checkBox3.setChecked(!checkBox3.isChecked());
    }
}
