/*
 * Flips bit 1 of owner.findMode together with showSexTab, then picks colorsel1 or colorsel2 to
 * match. For example, 2 becomes 3 and 3 becomes 2.
 */
package app.pub;

import android.view.View;

import app.chat.R;

final class ToggleFlagOneListener implements View.OnClickListener {
    final DialogManager owner;

    ToggleFlagOneListener(DialogManager owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        this.owner.findMode ^= 1;
        this.owner.showSexTab = !this.owner.showSexTab;
        if (this.owner.showSexTab) {
            view.setBackgroundResource(R.drawable.colorsel1);
        } else {
            view.setBackgroundResource(R.drawable.colorsel2);
        }
    }
}
