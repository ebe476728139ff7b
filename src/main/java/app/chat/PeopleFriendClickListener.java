/*
 * Posts a FRIEND action for one people row to the adapter's handler through
 * PeopleAdapter.sendMessage, carrying the row index fixed when the listener was made.
 */
package app.chat;

import android.os.Message;
import android.view.View;

import app.pub.AppConstants;

/**
 * Builds the same message as PeopleSelectClickListener, with the mode read at click time. Only obj
 * differs, set to "FRIEND".
 */
final class PeopleFriendClickListener implements View.OnClickListener {
    final PeopleAdapter outer;
    /**
     * Row index into the adapter's list, fixed at construction and sent unchanged as arg2.
     */
    private final int n;

    PeopleFriendClickListener(PeopleAdapter comp, int n) {
        this.outer = comp;
        this.n = n;
    }

    @Override
    public final void onClick(View paramView) {
        Message localMessage = new Message();
        localMessage.what = AppConstants.mode08;
        localMessage.arg1 = this.outer.mode;
        localMessage.arg2 = this.n;
        localMessage.obj = "FRIEND";
        PeopleAdapter.sendMessage(this.outer, localMessage);
    }
}
