/*
 * Flips bit 4 of owner.findMode together with showDdhTab, then shows colorsel1 when the flag is on
 * and colorsel2 when off. For example, findMode 1 becomes 5, and back again.
 */
package app.pub;

import android.view.View;

import app.chat.R;

final class ToggleFlagFourListener implements View.OnClickListener {
    final DialogManager owner;

    ToggleFlagFourListener(DialogManager owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        this.owner.findMode ^= 4;
        this.owner.showDdhTab = !this.owner.showDdhTab;
        if (this.owner.showDdhTab) {
            view.setBackgroundResource(R.drawable.colorsel1);
        } else {
            view.setBackgroundResource(R.drawable.colorsel2);
        }
    }
}
