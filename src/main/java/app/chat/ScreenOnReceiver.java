/*
 * Writes true into the service's shared ready field from onReceive. The intent is never inspected,
 * so the registration decides which broadcasts arrive.
 */
package app.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Sets service.ready on any received broadcast; ScreenOffReceiver clears it.
 */
final class ScreenOnReceiver extends BroadcastReceiver {
    final mhdservice service;

    ScreenOnReceiver(mhdservice s) {
        service = s;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        service.ready = true;
    }
}
