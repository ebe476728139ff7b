/*
 * Resets the service's connection when a broadcast arrives while the network is up. Broadcasts
 * that arrive while it is down change nothing.
 */
package app.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ConnectivityReceiver extends BroadcastReceiver {
    /**
     * Used both for the network check and for its connection field.
     */
    final mhdservice service;

    ConnectivityReceiver(mhdservice s) {
        service = s;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Only while a network is connected: the hosts are probed again before the next request,
        // and pause has the service start a new session.
        if (mhdservice.isNetworkConnected(service)) {
            service.connection.clearSession();
            service.connection.pause();
        }
    }
}
