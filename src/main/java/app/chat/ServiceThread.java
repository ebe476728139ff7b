/*
 * Calls the service's loadAssetData on a new thread once started, off the caller's thread.
 */
package app.chat;

/**
 * Started with each new session from the binder: loads the region data again if it is missing.
 */
final class ServiceThread extends Thread {
    final mhdservice service;

    ServiceThread(mhdservice s, byte mode) {
        service = s;
    }

    @Override
    public final void run() {
        service.loadAssetData();
    }
}
