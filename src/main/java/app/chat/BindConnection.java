/*
 * When the service binds, stores its RPC interface in ServiceProxy, sends it the main action, the
 * config value (code 1) and the image directory (code 2), and starts a session. It then posts
 * message 10001 so that the activity's handler runs the network check and login. A disconnect does
 * nothing.
 */
package app.chat;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.pub.AppConstants;
import app.pub.ServiceProxy;

final class BindConnection implements ServiceConnection {
    final MainActivity activity;

    BindConnection(MainActivity a) {
        activity = a;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder localBinder) {
        ServiceProxy.remoteService = SevRpcStub.asInterface(localBinder);
        ServiceProxy.submit(AppConstants.actionMain);
        ServiceProxy.sendCode(1, ServiceProxy.configValue);
        ServiceProxy.sendCode(2, ServiceProxy.imageDir);
        ServiceProxy.startSession();
        activity.handler.sendEmptyMessage(10001);
        ServiceProxy.setMode(true);
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) { }
}
