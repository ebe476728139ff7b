/*
 * Click handler that flips checkBox2 on each click, letting a separate view act as the checkbox's
 * toggle.
 */
package app.pub;

import android.view.View;
import android.widget.CheckBox;

final class ToggleCheckBox2Listener implements View.OnClickListener {
    private final CheckBox checkBox2;
    final DialogManager owner;

    ToggleCheckBox2Listener(DialogManager owner, CheckBox checkBox2) {
        this.owner = owner;
        this.checkBox2 = checkBox2;
    }

    @Override
    public void onClick(View arg0) {
        checkBox2.setChecked(!checkBox2.isChecked());
    }
}
