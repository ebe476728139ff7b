package app.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class RefreshReceiver extends BroadcastReceiver {
    final mhdservice service;

    RefreshReceiver(mhdservice s) {
        service = s;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Only while the alarm is active, the session is cleared and then pause starts a new sync
        // thread.
        if (mhdservice.isAlarmActive(service)) {
            service.connection.clearSession();
            service.connection.pause();
        }
    }
}
