/*
 * Redraws the sjw_gg_more detail view from its stored detailMap whenever a 1002 or 1003 broadcast
 * arrives; every other code is ignored.
 */
package app.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.pub.AppConstants;

final class GgMoreReceiver extends BroadcastReceiver {
    final sjw_gg_more ggMore;

    GgMoreReceiver(sjw_gg_more ggMore) {
        super();
        this.ggMore = ggMore;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        int intExtra = intent.getIntExtra(AppConstants.actionType, 0);
        intent.getStringArrayExtra(AppConstants.actionId);
        if (intExtra == AppConstants.requestCode1002 || intExtra == AppConstants.requestCode1003) {
            this.ggMore.bindDetail(this.ggMore.detailMap);
        }
    }
}
