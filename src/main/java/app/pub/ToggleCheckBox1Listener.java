/*
 * Click handler that inverts the given checkbox's checked state, so tapping another view toggles
 * the box.
 */
package app.pub;

import android.view.View;
import android.widget.CheckBox;

final class ToggleCheckBox1Listener implements View.OnClickListener {
    private final CheckBox checkBox1;
    final DialogManager owner;

    ToggleCheckBox1Listener(DialogManager owner, CheckBox checkBox1) {
        this.owner = owner;
        this.checkBox1 = checkBox1;
    }

    @Override
    public void onClick(View arg0) {
        checkBox1.setChecked(!checkBox1.isChecked());
    }
}
