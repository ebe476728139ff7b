/*
 * Flips bit 2 of owner.findMode together with showAreaTab, then picks colorbb1 when the flag is on
 * and colorbb2 when off. For example, findMode 5 becomes 7.
 */
package app.pub;

import android.view.View;

import app.chat.R;

final class ToggleFlagTwoListener implements View.OnClickListener {
    final DialogManager owner;

    ToggleFlagTwoListener(DialogManager owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        this.owner.findMode ^= 2;
        this.owner.showAreaTab = !this.owner.showAreaTab;
        if (this.owner.showAreaTab) {
            view.setBackgroundResource(R.drawable.colorbb1);
        } else {
            view.setBackgroundResource(R.drawable.colorbb2);
        }
    }
}
