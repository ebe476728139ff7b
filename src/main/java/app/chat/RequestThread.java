/*
 * Times out a manual location request on the service. It re-registers location updates, polls the
 * service's manualMode flag every half second, and broadcasts a NO reply on replyAction if the
 * flag is still set when the wait ends. If manualMode is cleared elsewhere, the wait ends early
 * and nothing is broadcast.
 */
package app.chat;

import android.content.Intent;

import app.pub.AppConstants;

/**
 * Waits up to type ms for the position fix that the caller asked for by setting manualMode.
 * Without one it clears manualMode and broadcasts 1052 with ids {data, "0"}, data being the tag of
 * the request (e.g. "ccc_local").
 */
final class RequestThread extends Thread {
    final mhdservice service;
    private final int type;
    private final String data;

    RequestThread(mhdservice s, int type, String data) {
        service = s;
        this.type = type;
        this.data = data;
    }

    @Override
    public final void run() {
        // Registering again makes the next fix reach the listener even if the device has not moved.
        service.startLocationUpdates();
        long start = System.currentTimeMillis();
        // Example: a type of 10000 allows about twenty 500 ms polls; because of the poll step, the
        // wait can run up to 500 ms past type.
        while (service.manualMode && System.currentTimeMillis() - start < type) {
            try {
                Thread.sleep(500L);
            } catch (InterruptedException e) {
            }
        }
        if (service.manualMode) {
            service.manualMode = false;
            // A count of "0" signals that no position was found.
            String[] ids = {data, "0"};
            Intent intent = new Intent(service.replyAction);
            intent.putExtra(AppConstants.actionType, AppConstants.requestCode1052);
            intent.putExtra(AppConstants.actionId, ids);
            intent.putExtra(AppConstants.actionResult, "NO");
            service.sendBroadcast(intent);
        }
    }
}
