/*
 * Posts a SEL action for one people row to the adapter's handler, carrying the row index fixed
 * when the listener was made.
 */
package app.chat;

import android.os.Message;
import android.view.View;

import app.pub.AppConstants;

/**
 * Sends mode08 with the adapter's mode, read at click time rather than at construction. The
 * row n goes in arg2 and "SEL" in obj.
 */
final class PeopleSelectClickListener implements View.OnClickListener {
    final PeopleAdapter outer;
    private final int n;

    PeopleSelectClickListener(PeopleAdapter comp, int n) {
        this.outer = comp;
        this.n = n;
    }

    @Override
    public final void onClick(View paramView) {
        Message localMessage = new Message();
        localMessage.what = AppConstants.mode08;
        localMessage.arg1 = this.outer.mode;
        localMessage.arg2 = this.n;
        localMessage.obj = "SEL";
        // Delivery goes through the adapter's static sendMessage, with the adapter passed in
        // explicitly.
        PeopleAdapter.sendMessage(this.outer, localMessage);
    }
}
