/*
 * Defines the in-process service interface as an abstract Binder. The constructor attaches the
 * stub under its descriptor, and asInterface looks that descriptor up on a binder to get the same
 * object back. The abstract methods cover session control, connection settings, authorization
 * checks and data queries, and all are declared to throw RemoteException as binder interfaces do.
 */
package app.chat;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The binder stub of mhdservice. ServiceCallbacks implements the calls; clients get the stub back
 * from the binder that bindService hands them. The binder is only used in-process.
 */
public abstract class SevRpcStub extends Binder implements IInterface
{
	/**
	 * Must be the same string for attachInterface and queryLocalInterface, or asInterface always
	 * returns null.
	 */
	private static final String DESCRIPTOR = "app.chat.SevRpcStub";

	public SevRpcStub()
	{
		// Registers this object as the binder's local interface, so queryLocalInterface returns it
		// within the same process.
		attachInterface(this, DESCRIPTOR);
	}

	/**
	 * Returns the stub behind the binder, or null when the binder is null or is not a local stub.
	 */
	public static SevRpcStub asInterface(IBinder binder)
	{
		if (binder == null)
		{
			return null;
		}
		IInterface local = binder.queryLocalInterface(DESCRIPTOR);
		// A binder from another process yields no local stub, so null is returned rather than a
		// proxy.
		if (local instanceof SevRpcStub)
		{
			return (SevRpcStub) local;
		}
		return null;
	}

	@Override
	public IBinder asBinder()
	{
		return this;
	}

	public abstract void restart() throws RemoteException;

	public abstract void notifyEvent(int eventId, String eventData) throws RemoteException;

	public abstract void setToken(String token) throws RemoteException;

	public abstract void setPortForHost(String host, int port) throws RemoteException;

	public abstract void setOption(String key, boolean enabled) throws RemoteException;

	public abstract void setEnabled(boolean enabled) throws RemoteException;

	public abstract boolean authorize(String opCode, int reqCode, String xml, String label) throws RemoteException;

	/**
	 * Takes the same four arguments as authorize plus arg4.
	 */
	public abstract boolean authorizeExtended(String opCode, int reqCode, String xml, String label, String arg4)
			throws RemoteException;

	public abstract byte[] fetchData(String key, String param) throws RemoteException;

	public abstract String queryString(String code) throws RemoteException;

	public abstract void reload() throws RemoteException;

	public abstract boolean checkAuth(String opCode, int reqCode, String xml, String label) throws RemoteException;

	public abstract void clearSession() throws RemoteException;

	public abstract void setAccount(String account) throws RemoteException;

	public abstract void pause() throws RemoteException;

	public abstract boolean isAllowed(String key) throws RemoteException;

	public abstract void shutdown() throws RemoteException;

	public abstract boolean isConnected() throws RemoteException;

	public abstract void stopService() throws RemoteException;
}
