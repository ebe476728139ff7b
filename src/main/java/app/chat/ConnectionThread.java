/*
 * Runs a once-a-second loop that refreshes the service's connected flag. Assigning a new
 * deTimestamp or clearing enabled makes an older thread exit after its current sleep.
 */
package app.chat;

import app.pub.Utils;

/**
 * Keeps service.connected equal to the network state, once a second, while its timestamp is the
 * service's deTimestamp. deLastRun records each pass.
 */
final class ConnectionThread extends Thread {
    final mhdservice service;
    private final long timestamp;

    ConnectionThread(mhdservice s, long timestamp) {
        service = s;
        this.timestamp = timestamp;
    }

    @Override
    public final void run() {
        while (service.enabled && this.timestamp == service.deTimestamp) {
            service.deLastRun = Utils.nowSeconds();
            service.connected = mhdservice.isNetworkConnected(service);
            try {
                // An interrupt is ignored; only the two loop checks end the thread.
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
            }
        }
    }
}
