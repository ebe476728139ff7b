/*
 * Marks the service as not ready whenever a broadcast arrives, pairing with ScreenOnReceiver,
 * which sets the same ready flag back to true.
 */
package app.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Clears service.ready; the intent's contents are not examined.
 */
final class ScreenOffReceiver extends BroadcastReceiver {
    final mhdservice service;

    ScreenOffReceiver(mhdservice s) {
        service = s;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        service.ready = false;
    }
}
