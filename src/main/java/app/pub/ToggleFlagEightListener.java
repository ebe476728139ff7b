/*
 * Flips bit 8 of owner.findMode and the showBqTab flag together, then sets the colorb1 background
 * when the flag is on and colorb2 when off. For example, findMode 1 becomes 9.
 */
package app.pub;

import android.view.View;

import app.chat.R;

final class ToggleFlagEightListener implements View.OnClickListener {
    final DialogManager owner;

    ToggleFlagEightListener(DialogManager owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        this.owner.findMode ^= 8;
        this.owner.showBqTab = !this.owner.showBqTab;
        if (this.owner.showBqTab) {
            view.setBackgroundResource(R.drawable.colorb1);
        } else {
            view.setBackgroundResource(R.drawable.colorb2);
        }
    }
}
