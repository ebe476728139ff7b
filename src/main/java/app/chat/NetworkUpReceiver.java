package app.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Sets service.ready on any received broadcast; NetworkDownReceiver clears it.
 */
final class NetworkUpReceiver extends BroadcastReceiver {
    final mhdservice service;

    NetworkUpReceiver(mhdservice s) {
        service = s;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        service.ready = true;
    }
}
