/*
 * Click handler that flips its checkBox1 field on every click, inverting whatever checked state it
 * currently has.
 */
package app.pub;

import android.view.View;
import android.widget.CheckBox;

final class ToggleCheckBox4Listener implements View.OnClickListener {
    private final CheckBox checkBox1;
    final DialogManager owner;

    ToggleCheckBox4Listener(DialogManager owner, CheckBox checkBox1) {
        this.owner = owner;
        this.checkBox1 = checkBox1;
    }

    @Override
    public void onClick(View arg0) {
        checkBox1.setChecked(!checkBox1.isChecked());
    }
}
