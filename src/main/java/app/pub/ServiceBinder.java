/*
 * Publishes the bound service's RPC interface into ServiceProxy.remoteService on connect; a
 * disconnect leaves that static field unchanged.
 */
package app.pub;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.chat.SevRpcStub;

final class ServiceBinder implements ServiceConnection {

	@Override
	public final void onServiceConnected(ComponentName componentname,
			IBinder ibinder) {
		ServiceProxy.remoteService = SevRpcStub.asInterface(ibinder);
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentname) {
	}
}
